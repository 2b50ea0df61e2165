#!/usr/bin/env bash
# Stand-in for ss-tunnel (libss-tunnel.so), the Android build of shadowsocks-libev's ss-tunnel that
# the engine starts. Hands on to Debian's ss-tunnel (package shadowsocks-libev) with the command
# line unchanged, less the Android-only option that its Linux build rejects: -V (VPN mode, sockets
# protected through protect_path).
args=()
for a in "$@"; do
  [ "$a" = -V ] || args+=("$a")
done
exec ss-tunnel "${args[@]}"
