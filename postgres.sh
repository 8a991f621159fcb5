# Sourced by run-tests.sh and run-example.sh: starts a throwaway PostgreSQL 15 on 127.0.0.1, port
# $STATUS_PGPORT (default 55432), run as the postgres user from a fresh data directory, with a
# database status whose JDBC URL it puts in $URL; the server stops when the sourcing script exits.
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
URL="jdbc:postgresql://127.0.0.1:$PORT/status?user=postgres"
