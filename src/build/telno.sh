#!/bin/sh
# Rebuilds src/main/res/raw/telno, the number-location database the app ships: a 7z archive holding
# TelNo.db, the SQLite table TelNo (id, telNo, telCity, telType) that PhoneNumberLocManager.initTelNoDB
# unpacks and TelNoDB.findCity reads (telNo = the first 7 digits of a number; telType 1 China Mobile,
# 2 China Telecom, 3 China Unicom). The number ranges below are the project's own small sample.
# Needs sqlite3 and 7z. Usage: sh src/build/telno.sh [output file]
set -e
out=${1:-$(dirname "$0")/../main/res/raw/telno}
tmp=$(mktemp -d)
sqlite3 "$tmp/TelNo.db" <<'SQL'
CREATE TABLE TelNo (id INTEGER PRIMARY KEY AUTOINCREMENT, telNo TEXT, telCity TEXT, telType INTEGER);
INSERT INTO TelNo (telNo, telCity, telType) VALUES
 ('1380000', '北京', 1), ('1380001', '北京', 1), ('1391000', '北京', 1), ('1391001', '北京', 1),
 ('1381600', '上海', 1), ('1381700', '上海', 1),
 ('1330100', '北京', 2), ('1891000', '北京', 2),
 ('1860100', '北京', 3), ('1862100', '上海', 3);
SQL
(cd "$tmp" && 7z a -t7z -m0=LZMA2 -bd telno.7z TelNo.db >/dev/null)
cp "$tmp/telno.7z" "$out"
rm -rf "$tmp"
