#!/bin/sh
# Starts the stub web/SOAP server (stubserver.StubServer) on 127.0.0.1.
# usage: stubs/stubserver/run.sh [port=18080] [dataDir=target/stubdata]
# A new data folder starts as a copy of stubs/stubserver/sample-data; put book files (and
# <file>.properties with id/name/author/cover) into <dataDir>/books to list them in the bookstore.
# Speech to text (magicvr SpeechToText) answers with <dataDir>/speech/transcripts/<sha-256 of the
# posted audio, hex>.txt, else NoMatch; Drive/YouTube uploads land in <dataDir>/drive and /youtube.
set -e
cd "$(dirname "$0")/../.."
PORT=${1:-18080}
DATA=${2:-target/stubdata}
mkdir -p target/stubserver
javac -encoding UTF-8 -d target/stubserver stubs/stubserver/*.java
[ -d "$DATA" ] || { mkdir -p "$DATA"; cp -r stubs/stubserver/sample-data/. "$DATA"/; }
exec java -cp target/stubserver stubserver.StubServer "$PORT" "$DATA"
