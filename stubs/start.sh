#!/usr/bin/env bash
# Starts the stand-in servers of stubs/ (StubServers, ports 80 and 12508) unless they already
# answer, then runs the given command in the project folder; the stand-ins it started itself are
# stopped when the command ends, and it exits with the command's status.
cd "$(dirname "$0")/.." || exit 1
answers() { (exec 3<>/dev/tcp/127.0.0.1/"$1") 2>/dev/null; }
if ! answers 80 || ! answers 12508; then
  mkdir -p target/stubs
  javac -encoding UTF-8 -d target/stubs stubs/*.java || exit 1
  nohup java -Dfile.encoding=UTF-8 -cp target/stubs StubServers stubs > target/stubs.log 2>&1 &
  stubs=$!
  trap 'kill "$stubs" 2>/dev/null; wait "$stubs" 2>/dev/null' EXIT
  for i in $(seq 1 50); do answers 80 && answers 12508 && break; sleep 0.2; done
  answers 80 && answers 12508 || { cat target/stubs.log; exit 1; }
fi
"$@"
