#!/usr/bin/env bash
# Starts the server replacement from stubs/ on this machine (port 8009, or $1), then runs the app
# in Robolectric from the manifest's launcher activity against it and prints what that screen shows.
set -eu
cd "$(dirname "$0")"
port="${1:-8009}"
mkdir -p target/server
javac -nowarn -d target/server $(find stubs/server/src -name '*.java')
java -cp target/server zyserver.Server "$port" &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B -q test -Dtest='StartTest#launcherShowsLoginAndFetchesKey' -Dzyhome.server.external="http://127.0.0.1:$port"
