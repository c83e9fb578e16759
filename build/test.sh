#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric, with the stand-in server (stubs/server) on 127.0.0.1.
# Extra arguments go to Maven, e.g. bash build/test.sh -Dtest=AdFlowTest
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${STUB_PORT:-18089}
mkdir -p target
bash stubs/server/run.sh "$PORT" > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; pkill -P $server 2>/dev/null || true' EXIT
for i in $(seq 1 360); do  # 3 min: on a clean machine run.sh first fetches fastjson
  (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat target/stub-server.log; exit 1; }
  sleep 0.5
done
mvn -B test -Dstub.port="$PORT" "$@"
