#!/bin/bash
# Builds the program, starts the server stand-in (stubs/) on 127.0.0.1:8765, the ServerAddress of
# src/main/resources/phonemap.jad, and opens the program in MicroEmulator's window (under Xvfb when
# there is no display). MicroEmulator has no cell radio: the cell System properties stand in.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="$(cat target/cp.txt):target/classes:target/test-classes"
java -cp "$CP" server.StubServer 8765 &
SERVER=$!
trap 'kill $SERVER' EXIT
RUN=""
[ -z "$DISPLAY" ] && RUN="xvfb-run -a"
$RUN java -DCellID=4021 -DLocAreaCode=310 -DIMSI=262011234567890 -cp "$CP" org.microemu.app.Main \
  --appclassloader system --propertiesjad src/main/resources/phonemap.jad com.google.googlenav.GoogleNav
