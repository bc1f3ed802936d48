#!/usr/bin/env bash
# Builds the library and runs every test on a clean checkout: installs what the tests need
# (MariaDB for the MySQL provider, ping, aapt), starts it on this machine, creates the test database.
set -e
cd "$(dirname "$0")"

# MariaDB plays MySQL; ping serves Network.isReachable; aapt packages the Android resources
# for Robolectric against Debian's framework-res.apk.
if ! command -v mariadbd >/dev/null || ! command -v ping >/dev/null || ! command -v aapt >/dev/null \
		|| [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server iputils-ping aapt android-framework-res >/dev/null
fi

# A private MariaDB on 127.0.0.1:13306, kept in /tmp between runs.
DB_DIR=/tmp/calrefen-mariadb
DB_SOCKET=$DB_DIR/mysqld.sock
if ! mariadb-admin --socket=$DB_SOCKET -uroot ping >/dev/null 2>&1; then
	if [ ! -d $DB_DIR/mysql ]; then
		mkdir -p $DB_DIR
		mariadb-install-db --user=root --datadir=$DB_DIR --auth-root-authentication-method=normal >/dev/null
	fi
	(mariadbd --user=root --datadir=$DB_DIR --socket=$DB_SOCKET --port=13306 --bind-address=127.0.0.1 \
		--pid-file=$DB_DIR/mysqld.pid --log-error=$DB_DIR/error.log >/dev/null 2>&1 &)
	for i in $(seq 1 60); do
		mariadb-admin --socket=$DB_SOCKET -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb --socket=$DB_SOCKET -uroot <<'SQL'
DROP DATABASE IF EXISTS calrefen_test;
CREATE DATABASE calrefen_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'calrefen'@'localhost' IDENTIFIED BY 'calrefen';
CREATE USER IF NOT EXISTS 'calrefen'@'127.0.0.1' IDENTIFIED BY 'calrefen';
GRANT ALL ON calrefen_test.* TO 'calrefen'@'localhost';
GRANT ALL ON calrefen_test.* TO 'calrefen'@'127.0.0.1';
SQL

mvn -B clean test
