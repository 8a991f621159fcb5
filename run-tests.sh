#!/bin/bash
# Builds every module and runs all tests against a throwaway PostgreSQL 15 on 127.0.0.1, port
# $STATUS_PGPORT (default 55432), run as the postgres user from a fresh data directory and stopped
# at the end. The tests get its JDBC URL as system property status.jdbc.url.
# Arguments are passed on to mvn, e.g. -pl 007_project -am -Dtest=SomeTest.
set -e
cd "$(dirname "$0")"
PORT=${STATUS_PGPORT:-55432}
PGBIN=/usr/lib/postgresql/15/bin
if [ ! -x $PGBIN/postgres ]; then
    apt-get update && apt-get install -y postgresql
fi
DATA=$(mktemp -d /tmp/status-pg.XXXXXX)
chown postgres "$DATA"
pg() { runuser -u postgres -- "$@"; }
trap 'pg $PGBIN/pg_ctl -D "$DATA" -m fast stop >/dev/null; rm -rf "$DATA"' EXIT
pg $PGBIN/initdb -D "$DATA" -U postgres -A trust >/dev/null
pg $PGBIN/pg_ctl -D "$DATA" -w -l "$DATA/log" \
    -o "-h 127.0.0.1 -p $PORT -k $DATA" start >/dev/null
pg $PGBIN/createdb -h 127.0.0.1 -p $PORT status
mvn -B -q verify -Dstatus.jdbc.url="jdbc:postgresql://127.0.0.1:$PORT/status?user=postgres" "$@"
