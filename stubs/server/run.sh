#!/bin/bash
# Starts the stand-in server (see StubServer.java) on 127.0.0.1:PORT in the foreground.
# Usage: bash stubs/server/run.sh PORT
# Its one library, fastjson (the version pom.xml names), is fetched by Maven into target/stub-server/lib.
set -e
PORT="${1:?usage: run.sh PORT}"
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="$ROOT/target/stub-server"
VER="$(sed -n '/<artifactId>fastjson</{n;s/.*<version>\(.*\)<\/version>.*/\1/p}' "$ROOT/pom.xml")"
JAR="$OUT/lib/fastjson-${VER:?fastjson version not found in pom.xml}.jar"
mkdir -p "$OUT"
[ -f "$JAR" ] || mvn -q -B -f "$ROOT/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact="com.alibaba:fastjson:$VER" -DoutputDirectory="$OUT/lib"
javac -encoding UTF-8 --release 17 -cp "$JAR" -d "$OUT" "$HERE"/*.java
exec java -Dfile.encoding=UTF-8 -cp "$OUT:$JAR" StubServer "$PORT" "$HERE/data"
