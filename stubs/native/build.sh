#!/usr/bin/env bash
# Builds the native stand-ins into <build dir>/native with the machine's gcc: the JNI libraries
# libsystem.so, libss-init.so, libgojni.so (java.library.path of the tests) and the executables
# libtun2socks.so and libpdnsd.so, beside the ss-local and ss-tunnel scripts under the app's names.
set -euo pipefail
cd "$(dirname "$0")"
OUT=${1:-../../target}/native
mkdir -p "$OUT"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libsystem.so" system.c
gcc -shared -fPIC -O2 -o "$OUT/libss-init.so" empty.c
gcc -shared -fPIC -O2 -o "$OUT/libgojni.so" empty.c
gcc -O2 -o "$OUT/libtun2socks.so" tun2socks.c
gcc -O2 -o "$OUT/libpdnsd.so" pdnsd.c
install -m 755 ss-local.sh "$OUT/libss-local.so"
install -m 755 ss-tunnel.sh "$OUT/libss-tunnel.so"
