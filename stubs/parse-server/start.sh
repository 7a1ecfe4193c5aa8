#!/usr/bin/env bash
# Starts MiParte's backend: a PostgreSQL cluster of its own (run as the postgres user, port 54329)
# with a fresh "miparte" database, then parse-server on 127.0.0.1:1337 with the sample data.
# Returns once the server answers; it keeps running in the background (log: $DATA/parse.log).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
DATA=${MIPARTE_DATA:-/tmp/miparte-backend}
PGPORT=54329
mkdir -p "$DATA" && chown postgres "$DATA"
[ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund)
pg() { su postgres -s /bin/bash -c "$*"; }
[ -f "$DATA/pg/PG_VERSION" ] || pg "initdb -D $DATA/pg -A trust -U postgres >/dev/null"
pg "pg_ctl -D $DATA/pg status >/dev/null" || pg "pg_ctl -D $DATA/pg -o '-p $PGPORT -k $DATA -c listen_addresses=127.0.0.1' -l $DATA/pg.log -w start >/dev/null"
[ -f "$DATA/parse.pid" ] && kill "$(cat "$DATA/parse.pid")" 2>/dev/null && sleep 1 || true
pg "dropdb -h 127.0.0.1 -p $PGPORT --if-exists --force miparte && createdb -h 127.0.0.1 -p $PGPORT miparte"
rm -rf "$DATA/files"
(cd "$DATA"; nohup node "$here/index.js" > "$DATA/parse.log" 2>&1 & echo $! > "$DATA/parse.pid")
for _ in $(seq 120); do
  grep -q READY "$DATA/parse.log" 2>/dev/null && { echo "parse-server up at http://127.0.0.1:1337/parse"; exit 0; }
  grep -q "Error" "$DATA/parse.log" 2>/dev/null && break
  sleep 1
done
cat "$DATA/parse.log" >&2; exit 1
