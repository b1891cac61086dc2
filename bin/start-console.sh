#!/bin/bash
# Starts the web console (http://localhost:8088), building MiviVik.war when needed.
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
[ -f "$ROOT/001_com/target/MiviVik.war" ] || (cd "$ROOT" && mvn -q -pl 001_com package -DskipTests)
cd "$ROOT/001_com"
exec java -jar target/MiviVik.war "$@"
