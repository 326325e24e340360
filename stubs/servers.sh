#!/bin/bash
# Starts (or stops) the two stand-in servers the app talks to, on this machine only (see README):
#  - Debian's prosody as the XMPP server im.example on 127.0.0.1:5222, TLS with a certificate made here
#    (trusted by the JVM through stubs/run/truststore.jks), with stubs/xmpp/mod_carcar.lua for the app's own IQs;
#  - stubserver.WebServiceServer (stubs/server) as the web service on 127.0.0.1:8085.
# Each start begins with empty stores. Usage: stubs/servers.sh start CLASSPATH | stop
set -e
cd "$(dirname "$0")/.."
RUN=stubs/run
XMPP_PORT=5222
WEB_PORT=8085

stop() {
    for p in "$RUN/prosody.pid" "$RUN/web.pid"; do
        if [ -f "$p" ]; then
            pid=$(cat "$p"); kill "$pid" 2>/dev/null || true; rm -f "$p"
            # the old server must let go of its port before a new one starts
            for _ in $(seq 1 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        fi
    done
}

wait_port() {
    for _ in $(seq 1 100); do
        if (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; then return 0; fi
        sleep 0.2
    done
    echo "servers.sh: nothing listens on port $1" >&2; return 1
}

if [ "$1" = "stop" ]; then stop; exit 0; fi
[ "$1" = "start" ] || { echo "usage: $0 start CLASSPATH | stop" >&2; exit 2; }
CP="$2"
stop
# a prosody that Debian's package started for its own config would hold the port
if (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then service prosody stop >/dev/null 2>&1 || true; sleep 1; fi

mkdir -p "$RUN"
rm -rf "$RUN/prosody-data" "$RUN/web"
mkdir -p "$RUN/prosody-data" "$RUN/web"
if [ ! -f "$RUN/truststore.jks" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -keyout "$RUN/im.key" -out "$RUN/im.crt" -days 3650 \
        -subj /CN=im.example -addext subjectAltName=DNS:im.example 2>/dev/null
    keytool -importcert -noprompt -alias im.example -file "$RUN/im.crt" -keystore "$RUN/truststore.jks" \
        -storepass changeit >/dev/null 2>&1
fi
ABS=$(pwd)
cat > "$RUN/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$ABS/$RUN/prosody.lua.pid"
data_path = "$ABS/$RUN/prosody-data"
plugin_paths = { "$ABS/stubs/xmpp" }
interfaces = { "127.0.0.1" }
c2s_ports = { $XMPP_PORT }
s2s_ports = { }
allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
log = { info = "$ABS/$RUN/prosody.log" }
ssl = { key = "$ABS/$RUN/im.key", certificate = "$ABS/$RUN/im.crt" }
modules_enabled = { "roster", "saslauth", "tls", "register", "disco", "presence", "offline", "blocklist", "ping", "posix", "carcar" }
modules_disabled = { "s2s" }
carcar_web_url = "http://127.0.0.1:$WEB_PORT/"
VirtualHost "im.example"
CFG
prosody --config "$RUN/prosody.cfg.lua" >> "$RUN/prosody.out" 2>&1 &
echo $! > "$RUN/prosody.pid"
java -cp "$CP" -Djavax.net.ssl.trustStore="$ABS/$RUN/truststore.jks" -Djavax.net.ssl.trustStorePassword=changeit \
    stubserver.WebServiceServer "$WEB_PORT" "$RUN/web" >> "$RUN/web.out" 2>&1 &
echo $! > "$RUN/web.pid"
wait_port "$XMPP_PORT"
wait_port "$WEB_PORT"
echo "servers.sh: XMPP on 127.0.0.1:$XMPP_PORT, web service on 127.0.0.1:$WEB_PORT"
