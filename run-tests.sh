#!/bin/bash
# Builds every module and runs all tests against the throwaway PostgreSQL that postgres.sh starts
# and stops. The tests get its JDBC URL as system property status.jdbc.url.
# Arguments are passed on to mvn, e.g. -pl project -am -Dtest=SomeTest.
set -e
cd "$(dirname "$0")"
. ./postgres.sh
mvn -B -q verify -Dstatus.jdbc.url="$URL" "$@"
