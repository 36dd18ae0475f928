#!/usr/bin/env bash
# Installs Debian's MariaDB server and client (and unzip, which the taxonomy load runs) when they
# are missing, starts the server on 127.0.0.1 unless it already runs, and creates the databases
# and the user that 001_briveren/Config/server.properties and the Hibernate settings name.
set -e
if ! command -v mariadbd >/dev/null || ! command -v mysqlimport >/dev/null || ! command -v unzip >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client unzip >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (setsid mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS briveren;
CREATE DATABASE IF NOT EXISTS geneconnect;
CREATE USER IF NOT EXISTS 'briveren'@'localhost' IDENTIFIED BY 'briveren';
CREATE USER IF NOT EXISTS 'briveren'@'%' IDENTIFIED BY 'briveren';
GRANT ALL ON briveren.* TO 'briveren'@'localhost', 'briveren'@'%';
GRANT ALL ON geneconnect.* TO 'briveren'@'localhost', 'briveren'@'%';
SQL
echo "MariaDB ready on 127.0.0.1:3306"
