#!/usr/bin/env bash
# Builds the web application and (re)starts it in Tomcat 9: http://127.0.0.1:8080/receiver and https://127.0.0.1:443/receiver.
# Installs Tomcat 9.0.98 (from Maven Central) into $CATALINA_HOME (default /opt/tomcat9) when it is absent, with a
# self-signed key for HTTPS made there and then. Puts the login realm, log4j and the JDBC driver into Tomcat's lib/.
# Re-running it rebuilds, redeploys and restarts. Needs MariaDB on 127.0.0.1:3306 with the catcherng schema.
set -euo pipefail
cd "$(dirname "$0")/.."
CATALINA_HOME=${CATALINA_HOME:-/opt/tomcat9}
TOMCAT_VERSION=9.0.98
exec 9>/tmp/receiver-tomcat.lock
flock 9

mvn -B -q install -pl 007_realm,002_receiver -am -DskipTests

if [ ! -x "$CATALINA_HOME/bin/catalina.sh" ]; then
  tmp=$(mktemp -d)
  mvn -B -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz -DoutputDirectory="$tmp"
  tar xzf "$tmp/tomcat-$TOMCAT_VERSION.tar.gz" -C "$tmp"
  mkdir -p "$(dirname "$CATALINA_HOME")"
  mv "$tmp/apache-tomcat-$TOMCAT_VERSION" "$CATALINA_HOME"
  rm -rf "$tmp" "$CATALINA_HOME"/webapps/{docs,examples,host-manager,manager}
  keytool -genkeypair -alias tomcat -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -storetype PKCS12 -keystore "$CATALINA_HOME/conf/receiver.p12" -storepass changeit -keypass changeit
  # HTTPS on 443 (the other receivers call https://<ip>/receiver/MCAgent)
  python3 - "$CATALINA_HOME/conf/server.xml" <<'PY'
import sys
p = sys.argv[1]; s = open(p).read()
https = '''
    <Connector port="443" protocol="org.apache.coyote.http11.Http11NioProtocol" SSLEnabled="true" maxThreads="150">
      <SSLHostConfig>
        <Certificate certificateKeystoreFile="conf/receiver.p12" certificateKeystorePassword="changeit" type="RSA"/>
      </SSLHostConfig>
    </Connector>
'''
i = s.index('<Connector port="8080"'); j = s.index('/>', i) + 2
s = s[:j].replace('redirectPort="8443"', 'redirectPort="443"') + https + s[j:]
open(p, 'w').write(s)
PY
  echo 'CATALINA_PID="$CATALINA_BASE/temp/catalina.pid"' > "$CATALINA_HOME/bin/setenv.sh"
fi
# JDOM 1's DOMOutputter (multi-receiver screens) reaches the JDK's DocumentBuilder by reflection
grep -q add-exports "$CATALINA_HOME/bin/setenv.sh" || echo 'JAVA_OPTS="$JAVA_OPTS --add-exports=java.xml/com.sun.org.apache.xerces.internal.jaxp=ALL-UNNAMED"' >> "$CATALINA_HOME/bin/setenv.sh"

if [ -f "$CATALINA_HOME/temp/catalina.pid" ]; then
  "$CATALINA_HOME/bin/catalina.sh" stop 20 -force >/dev/null 2>&1 || true
  rm -f "$CATALINA_HOME/temp/catalina.pid"
fi
for a in log4j:log4j:1.2.17 mysql:mysql-connector-java:5.1.49; do
  IFS=: read -r g n v <<< "$a"
  [ -f "$CATALINA_HOME/lib/$n-$v.jar" ] || mvn -B -q dependency:copy -Dartifact="$a" -DoutputDirectory="$CATALINA_HOME/lib"
done
cp 007_realm/target/realm-1.0.jar 002_receiver/src/main/resources/log4j.properties "$CATALINA_HOME/lib/"
rm -rf "$CATALINA_HOME/webapps/receiver" "$CATALINA_HOME/webapps/receiver.war" "$CATALINA_HOME/work/Catalina/localhost/receiver"
cp 002_receiver/target/receiver-1.0.war "$CATALINA_HOME/webapps/receiver.war"
"$CATALINA_HOME/bin/catalina.sh" start >/dev/null 9>&-   # the server must not hold the lock
for i in $(seq 1 120); do
  code=$(curl -s -o /dev/null -w '%{http_code}' http://127.0.0.1:8080/receiver/login.do || true)
  [ "$code" = 200 ] && { echo "Tomcat is up: http://127.0.0.1:8080/receiver (https on 443)"; exit 0; }
  sleep 1
done
echo "Tomcat did not answer on http://127.0.0.1:8080/receiver; see $CATALINA_HOME/logs" >&2
exit 1
