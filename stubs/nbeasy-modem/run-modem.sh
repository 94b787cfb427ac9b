#!/bin/bash
# Stands in for the modem device of 003_nbeasy: starts the modem simulator (nbeasy.modem.ModemSim)
# behind a pseudo-terminal made by socat, linked as a serial device name, e.g. /dev/ttyUSB0.
# When the simulator restarts (AT+CFUN=15, AT+CFUN=x,1, AT+NRB, AT+UFWINSTALL) socat ends, the link
# vanishes, and this script starts both again after the delay the simulator asked for.
#   usage: run-modem.sh <R410|N2|BG77|EASY> <link> [simulator options]
#   options: --baud 9600|115200 (N2 only), --no-sim, --cloud 127.0.0.1:PORT, --cell MCC,MNC,TAC,CI,
#            --imei N, --imsi N, --plmns 26201,26202,26203, --position LAT,LON,ALT, --easy-type desk|devkit,
#            --echo 0|1, --attach-delay MS, --restart-delay S, --install-delay S, --applet-key HEX48
set -u
[ $# -ge 2 ] || { sed -n '2,11p' "$0"; exit 2; }
model=$1; link=$2; shift 2
dir=$(cd "$(dirname "$0")" && pwd)
classes=$dir/target/classes
if [ ! -f "$classes/nbeasy/modem/ModemSim.class" ] || [ -n "$(find "$dir/src/main/java" -newer "$classes/nbeasy/modem/ModemSim.class" -name '*.java')" ]; then
    mkdir -p "$classes" && javac -d "$classes" "$dir"/src/main/java/nbeasy/modem/*.java || exit 1
fi
state=/tmp/nbeasy-modem-$(basename "$link")-$$.properties
argfile=/tmp/nbeasy-modem-$(basename "$link")-$$.args
rm -f "$state"
# the simulator's arguments go through a java @file, so that commas and colons do not reach socat's address parser
printf '%s\n' -cp "$classes" nbeasy.modem.ModemSim "$model" --link "$link" --state "$state" "$@" > "$argfile"
trap 'kill $socat 2>/dev/null; rm -f "$state" "$argfile"; exit 0' INT TERM
while true; do
    socat pty,raw,echo=0,link="$link" EXEC:"java @$argfile" &
    socat=$!
    wait $socat
    delay=$(sed -n 's/^restart=//p' "$state" 2>/dev/null)
    [ -n "$delay" ] || break
    echo "[run-modem] port $link away for $delay s" >&2
    sleep "$delay"
done
rm -f "$state" "$argfile"
