#!/usr/bin/env bash
# A LAN of its own for the LAN search (whose UDP broadcast must never leave it): two network
# namespaces joined by a veth pair, 198.18.0.1 (printer) and 198.18.0.2 (app) in the test range
# 198.18.0.0/15. Starts the stand-in printer in the first, answering the search on UDP 22222, runs
# the given command in the second (no route out: run Maven offline), then removes both, also on
# failure or interrupt. Needs root.
#   stubs/netns-lan.sh mvn -B -o test -Dtest=LanSearchInNamespace -Dsurefire.failIfNoSpecifiedTests=false
set -u
cd "$(dirname "$0")/.."
[ $# -gt 0 ] || { echo "usage: $0 command [args]" >&2; exit 2; }
printer=mcpu-printer-$$ app=mcpu-app-$$ pid=
cleanup() {
    [ -n "$pid" ] && kill "$pid" 2>/dev/null && wait "$pid" 2>/dev/null
    ip netns del "$printer" 2>/dev/null
    ip netns del "$app" 2>/dev/null
}
trap cleanup EXIT
trap 'exit 130' INT TERM
set -e
ip netns add "$printer"
ip netns add "$app"
ip link add veth0 netns "$printer" type veth peer name veth0 netns "$app"
ip -n "$printer" addr add 198.18.0.1/24 dev veth0
ip -n "$app" addr add 198.18.0.2/24 dev veth0
for ns in "$printer" "$app"; do
    ip -n "$ns" link set lo up
    ip -n "$ns" link set veth0 up
done
# The search's 255.255.255.255 goes out the veth.
ip -n "$app" route add 255.255.255.255/32 dev veth0
ip netns exec "$printer" java stubs/printer/StandInPrinter.java 198.18.0.1 0.0.0.0 &
pid=$!
for i in $(seq 100); do
    ip netns exec "$printer" bash -c 'exec 3<>/dev/tcp/198.18.0.1/9100' 2>/dev/null && break
    kill -0 "$pid" || exit 1
    sleep 0.2
done
set +e
ip netns exec "$app" "$@"
