#!/usr/bin/env bash
# Takes the classes and resources out of the AAR dependencies and makes R with Debian's aapt.
# Run by Maven in generate-sources (see pom.xml); works from the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/classes/com/android/tools
RES_ARGS=()
PKGS=(com.belmemex.mobile com.brivotra.shadowsocks com.tordevio.core)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
    done
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  case "$pkg" in
    android.support.*|android.arch.*) continue ;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx com.belmemex.normal | paste -sd: -)
# The app's assets and those of the AARs (e.g. the device-name database), merged into one folder.
rm -rf $T/assets && mkdir -p $T/assets
for a in $T/aar-x/*/assets src/main/assets; do
  [ -d "$a" ] && cp -r "$a"/. $T/assets/
done
ASSETS=(-A $T/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.belmemex.normal
PROPS
