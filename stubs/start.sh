#!/usr/bin/env bash
# The start: builds the stand-in application into a jar with its .chk in the served folder,
# serves that folder on 127.0.0.1:8765 (Python's static web server stands in for the update
# server) and runs the launcher in target/start/install, which is kept between runs.
set -eu
cd "$(dirname "$0")/.."
CP="$PWD/target/classes:$PWD/target/lib/*"
RUN=target/start
rm -rf $RUN/server $RUN/app
mkdir -p $RUN && cp -r stubs/server $RUN/server
javac -nowarn --release 8 -cp "$CP" -d $RUN/app stubs/app/StandInApp.java
jar cf $RUN/server/App.jar -C $RUN/app .
python3 -c 'import hashlib, sys; open(sys.argv[1] + ".chk", "wb").write(hashlib.md5(open(sys.argv[1], "rb").read()).digest())' $RUN/server/App.jar
[ -d $RUN/install ] || cp -r stubs/install $RUN/install

python3 -m http.server 8765 --bind 127.0.0.1 --directory $RUN/server &
trap 'kill $!' EXIT
sleep 1
cd $RUN/install
java -cp "$CP" com.zalrilio.Bootstrap.Bootstrap \
	. com.zalrilio.AutoUpdate.AutoUpdate AutoUpdate.properties \
	. com.zalrilio.AutoUpdate.AutoUpdate AutoUpdate.properties \
	lib StandInApp app.properties
