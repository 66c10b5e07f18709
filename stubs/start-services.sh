#!/usr/bin/env bash
# Brings up what the service needs, where it is not up yet, and waits until both answer:
# MariaDB on 127.0.0.1:3306 with the database and user of application.properties, and S3Proxy,
# the stand-in for the MinIO server, on 127.0.0.1:9000. Safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

wait_for() { # what, command
    for _ in $(seq 60); do
        if eval "$2" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    echo "$1 did not come up" >&2
    exit 1
}

if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    install -d -o mysql -g mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
fi
wait_for MariaDB "mariadb-admin ping"
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS dmp CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dmp'@'localhost' IDENTIFIED BY 'dmp';
CREATE USER IF NOT EXISTS 'dmp'@'127.0.0.1' IDENTIFIED BY 'dmp';
GRANT ALL ON dmp.* TO 'dmp'@'localhost';
GRANT ALL ON dmp.* TO 'dmp'@'127.0.0.1';
SQL

s3proxy_up="curl -s -o /dev/null http://127.0.0.1:9000/"
if ! eval "$s3proxy_up"; then
    jar=~/.m2/repository/org/gaul/s3proxy/2.1.0/s3proxy-2.1.0-jar-with-dependencies.jar
    [ -f "$jar" ] || mvn -B -q dependency:get -Dartifact=org.gaul:s3proxy:2.1.0:jar:jar-with-dependencies
    setsid nohup java -jar "$jar" --properties "$here/s3proxy.properties" >/tmp/s3proxy.log 2>&1 < /dev/null &
fi
wait_for S3Proxy "$s3proxy_up"
echo "MariaDB and S3Proxy are up"
