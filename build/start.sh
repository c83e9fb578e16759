#!/usr/bin/env bash
# Starts the app: the stand-in server on 127.0.0.1, then the app from its launcher activity inside Robolectric;
# prints the texts of the screen it settles on and writes a screenshot to target/start/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/test.sh -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
cat target/start/screen.txt
echo "screenshot: $(pwd)/target/start/screen.png"
