#!/bin/bash
# Builds the program and starts it in MicroEmulator's window (under Xvfb when there is no display).
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="$(cat target/cp.txt):target/classes:target/test-classes"
RUN=""
[ -z "$DISPLAY" ] && RUN="xvfb-run -a"
exec $RUN java -cp "$CP" org.microemu.app.Main --appclassloader system \
  --propertiesjad src/main/resources/phonemap.jad com.google.googlenav.GoogleNav
