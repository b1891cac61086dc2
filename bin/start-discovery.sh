#!/bin/bash
# Starts the cloud discovery service in simulation mode (-p 5028 -s 1) from the install tree that
# the build lays out under 002_cloud/target/install, with the az CLI stand-in first on its PATH.
# Extra arguments replace "-p 5028 -s 1".
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
TARGET="$ROOT/002_cloud/target"
[ -f "$TARGET/cloud-discovery.jar" ] && [ -d "$TARGET/install/CloudDiscovery/Config" ] \
    || (cd "$ROOT" && mvn -q -pl 002_cloud package -DskipTests)
mkdir -p "$TARGET/install/CloudDiscovery/bin"
cd "$TARGET/install/CloudDiscovery/bin"
export PATH="$ROOT/stubs/bin:$PATH"
ARGS=("$@"); [ ${#ARGS[@]} -eq 0 ] && ARGS=(-p 5028 -s 1)
exec java -jar "$TARGET/cloud-discovery.jar" "${ARGS[@]}"
