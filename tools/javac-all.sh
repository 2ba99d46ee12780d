#!/usr/bin/env bash
# Dev helper: compile everything (app + stubs + generated R + apklib sources) with plain javac into $1 (default /tmp/jc-out); errors to stdout.
# Usage: tools/javac-all.sh [outdir] [extra source files/dirs...]
cd "$(dirname "$0")/.."
out=${1:-/tmp/jc-out}; shift || true
mkdir -p "$out"
cp=$(cat /tmp/cp.txt):target/classes
find src/main/java stubs/java target/generated-sources/r target/unpacked/pulltorefresh/src target/unpacked/viewpagerindicator/src -name '*.java' 2>/dev/null > "$out.list"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -cp "$cp" -d "$out" @"$out.list" 2>&1 | grep -v '^warning\|^Note:'
