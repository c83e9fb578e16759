#!/bin/bash
# Starts the stand-in server (see StubServer.java) on 127.0.0.1:PORT in the foreground.
# Usage: bash stubs/server/run.sh PORT
set -e
PORT="${1:?usage: run.sh PORT}"
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="$ROOT/target/stub-server"
mkdir -p "$OUT"
javac -encoding UTF-8 --release 17 -d "$OUT" "$HERE"/*.java
exec java -Dfile.encoding=UTF-8 -cp "$OUT" StubServer "$PORT" "$HERE/data"
