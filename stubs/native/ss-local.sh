#!/usr/bin/env bash
# Stand-in for ss-local (libss-local.so), the Android build of shadowsocks-libev's ss-local that the
# engine starts. Hands on to Debian's ss-local (package shadowsocks-libev) with the command line
# unchanged, less the Android-only options that its Linux build rejects: -V (VPN mode, sockets
# protected through protect_path) and -S <stat_path> (traffic totals sent to the app).
args=()
while [ $# -gt 0 ]; do
  case $1 in
    -V) shift ;;
    -S) shift; [ $# -gt 0 ] && shift ;;
    *) args+=("$1"); shift ;;
  esac
done
exec ss-local "${args[@]}"
