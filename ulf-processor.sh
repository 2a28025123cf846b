#!/bin/sh
# Runs the ULF log processor on the classpath that "mvn -B package" leaves in target/.
# UlfProcessor drops its first argument, so the script's name goes first.
dir=$(dirname "$0")
exec java -cp "$dir/target/classes:$dir/target/lib/*" com.ixvoza.application.logging.script.UlfProcessor "$0" "$@"
