#!/bin/sh
# Rebuilds src/main/assets/permission.txt, the permission guide the app ships: the JSON list in
# src/build/permission.txt (one entry per phone maker the code names: phonemodel, the brands it
# matches, and help, the steps for auto-start, floating window, white list and contacts, in that
# order), gzipped as PermissionTools.getPhonePermissionInfo reads it.
# Usage: sh src/build/permission.sh [output file]
set -e
dir=$(dirname "$0")
out=${1:-$dir/../main/assets/permission.txt}
gzip -9 -n -c "$dir/permission.txt" > "$out"
