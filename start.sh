#!/usr/bin/env bash
# The start: the stand-in feed and shortener server, then the app in Robolectric pointed at it.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8089}
mkdir -p target
java stubs/server/StandInServer.java "$PORT" stubs/data > target/stand-in-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
until grep -q '^stand-in server on' target/stand-in-server.log; do kill -0 $SERVER; sleep 0.2; done
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.logging=stdout -Dstart.seconds="${START_SECONDS:-20}" \
  -Dwhattowear.feed.url="http://127.0.0.1:$PORT/api/weathersuggestions" \
  -Dwhattowear.shortener.url="http://127.0.0.1:$PORT/v3/shorten?longUrl="
