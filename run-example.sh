#!/bin/bash
# Builds the example (tests skipped) and runs it on the throwaway PostgreSQL that postgres.sh
# starts and stops. Arguments are passed on to mvn.
set -e
cd "$(dirname "$0")"
. ./postgres.sh
mvn -B -q -pl example -am package -DskipTests -Dexample -Dstatus.jdbc.url="$URL" "$@"
