#!/bin/sh
# Starts the VR multiplayer server stand-in (vrserver.VrServer) on 127.0.0.1.
# usage: stubs/vrserver/run.sh [tcpPort=12345] [udpPort=12346] [players="PL-1,PL-2" | <book>/Player.dat]
# In the app's connection dialog enter 127.0.0.1 and the same two ports.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/vrserver
javac -encoding UTF-8 -d target/vrserver stubs/vrserver/*.java
exec java -cp target/vrserver vrserver.VrServer "${1:-12345}" "${2:-12346}" "${3:-PL-1,PL-2}"
