#!/bin/bash
# Environment stand-in script (not part of the product): as root, installs Debian's mariadb-server
# when it is missing, starts it with lower_case_table_names=1, creates the IMS database `ims` and
# the user of 002_cloud/src/main/dist/Config/Conf_MiviVik.properties, and loads db/ims-schema.sql.
# Then points management.azure.com and login.microsoftonline.com at this machine in /etc/hosts and
# starts the Azure stand-in (stubs/azure_stub.py) on 127.0.0.1:8080. Running it again does no harm.
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DB_USER=mivivik
DB_PASSWORD=mivivik-dev

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

cat > /etc/mysql/mariadb.conf.d/99-mivivik.cnf <<'CNF'
[mysqld]
lower_case_table_names=1
bind-address=127.0.0.1
CNF

if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe >/dev/null 2>&1 &)
    for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb -e "CREATE DATABASE IF NOT EXISTS ims;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON *.* TO '$DB_USER'@'localhost' WITH GRANT OPTION;
GRANT ALL ON *.* TO '$DB_USER'@'127.0.0.1' WITH GRANT OPTION;
SET GLOBAL log_bin_trust_function_creators=1;"
mariadb ims < "$ROOT/db/ims-schema.sql"
echo "MariaDB ready: database ims, user $DB_USER"

grep -q 'management.azure.com' /etc/hosts || echo "127.0.0.1 management.azure.com login.microsoftonline.com" >> /etc/hosts
# (Re)started from this checkout, so that it serves this checkout's data file
pkill -f 'stubs/azure_stub.py' && sleep 0.5 || true
setsid nohup python3 "$ROOT/stubs/azure_stub.py" >/tmp/azure-stub.log 2>&1 < /dev/null &
for i in $(seq 1 20); do (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && break; sleep 0.5; done
echo "Azure stand-in listening on 127.0.0.1:8080"
