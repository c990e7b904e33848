#!/usr/bin/env bash
# Builds the project, assembles the Eclipse host (shared/eclipse-host.md) with the project's bundles and the
# stand-ins, and runs it.
#   ./host.sh start [WORKSPACE]   starts the Eclipse IDE workbench on WORKSPACE (default: ./workspace)
#   ./host.sh test                runs the JUnit 5 tests inside the same host; prints "N passed, N failed" and
#                                 exits non-zero on a failure
# Without a DISPLAY it starts Xvfb. Extra arguments after the workspace go to Eclipse.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
mode=${1:-start}
case $mode in start|test) ;; *) echo "usage: $0 start [WORKSPACE] | test" >&2; exit 2 ;; esac

mvn -q -B -f "$root/pom.xml" package

jars=$root/host/target/jars
home=$root/host/target/$mode
plugins=$home/plugins
rm -rf "$home"
mkdir -p "$plugins" "$home/configuration"

# The host's jars. Left out of the framework: the launcher, bnd, and what no bundle needs; JUnit only for tests.
for jar in "$jars"/*.jar; do
  case $(basename "$jar") in
    org.eclipse.equinox.launcher-*|biz.aQute.bnd-*|batik-shared-resources-*|animal-sniffer-annotations-*|osgi.annotation-*) ;;
    junit-*|opentest4j-*|apiguardian-api-*) [ "$mode" = test ] && cp "$jar" "$plugins/" ;;
    batik-*|xmlgraphics-commons-*|xml-apis-ext-*|antlr-*) ;;
    *) cp "$jar" "$plugins/" ;;
  esac
done

# Jars that are no OSGi bundles on Maven Central, wrapped with bnd.
wrap() { # JAR BSN VERSION EXPORTS
  printf 'Import-Package: *;resolution:=optional\nExport-Package: %s\n' "$4" > "$home/wrap.bnd"
  java -jar "$jars"/biz.aQute.bnd-*.jar wrap -b "$2" -v "$3" -p "$home/wrap.bnd" -o "$plugins/$2-$3.jar" "$jars/$1" 2>&1 \
    | grep -v '^Warning' || true
}
for part in css util i18n constants; do
  wrap batik-$part-1.19.jar org.apache.batik.$part 1.19.0 'org.apache.batik.*'
done
wrap xmlgraphics-commons-2.11.jar org.apache.xmlgraphics 2.11.0 'org.apache.xmlgraphics.*'
wrap antlr-2.7.7.jar antlr 2.7.7 'antlr.*'
wrap xml-apis-ext-1.3.04.jar org.w3c.css.sac 1.3.0 \
  'org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0,org.w3c.dom.svg,org.w3c.dom.smil'

# The project's bundles: every module jar with a Bundle-SymbolicName; the test bundle only for tests.
for jar in "$root"/*/target/*.jar; do
  case $jar in */host/target/*) continue ;; */tests/target/*) [ "$mode" = test ] || continue ;; esac
  unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' && cp "$jar" "$plugins/"
done

framework=$(ls "$plugins"/org.eclipse.osgi-*.jar)
{
  printf 'osgi.bundles='
  first=1
  for jar in "$plugins"/*.jar; do
    [ "$jar" = "$framework" ] && continue
    start=
    case $(basename "$jar") in
      org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
      org.eclipse.core.runtime-*) start=@start ;;
    esac
    [ $first = 1 ] || printf ','
    printf 'reference:file:%s%s' "$jar" "$start"
    first=0
  done
  printf '\nosgi.bundles.defaultStartLevel=4\neclipse.ignoreApp=false\nosgi.configuration.cascaded=false\n'
} > "$home/configuration/config.ini"

if [ -z "${DISPLAY:-}" ]; then
  for n in $(seq 90 120); do [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ] || break; done
  Xvfb :$n -screen 0 1400x900x24 -nolisten tcp >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb 2>/dev/null || true' EXIT
  export DISPLAY=:$n
  for _ in $(seq 50); do [ -e /tmp/.X11-unix/X$n ] && break; sleep 0.1; done
fi

# The stand-ins' settings: the help client's configurations, and where the help client, the licence
# service, the BridgeTalk bridge and the player, browser and adl stand-ins record what they were asked. Below,
# the native libraries' folder goes on the library path, the SDK folders of the project model (FLEXIDE_SDKS)
# into flexide.sdks, and the browser and player programs (FLEXIDE_BROWSER, FLEXIDE_PLAYER) into flexide.*.
export AHCLIENT_CONFIG_DIR=${AHCLIENT_CONFIG_DIR:-$root/stubs/help}
export AHCLIENT_LOG=${AHCLIENT_LOG:-$home/ahclient.log}
export AMT_LOG=${AMT_LOG:-$home/amt.log}
export BRIDGETALK_LOG=${BRIDGETALK_LOG:-$home/bridgetalk.log}
export FLEXIDE_PROGRAMS_LOG=${FLEXIDE_PROGRAMS_LOG:-$home/programs.log}

if [ "$mode" = test ]; then
  workspace=$home/workspace
  shift
else
  workspace=$(realpath -m "${2:-$root/workspace}")
  shift $(( $# < 2 ? $# : 2 ))
fi
mkdir -p "$workspace"

set +e
java -Djava.library.path="$root/stubs/target/native" -Dflexide.sdks="${FLEXIDE_SDKS:-$root/stubs/sdks/flex_sdk_4.6}" \
  -Dflexide.browser="${FLEXIDE_BROWSER:-$root/stubs/programs/browser}" -Dflexide.player="${FLEXIDE_PLAYER:-$root/stubs/programs/player}" \
  -Dosgi.framework="file:$framework" \
  -jar "$jars"/org.eclipse.equinox.launcher-*.jar \
  -install "file:$home/" -configuration "file:$home/configuration/" -clean -consoleLog -nosplash \
  -application org.eclipse.ui.ide.workbench -data "$workspace" "$@" 2>&1 | tee "$home/output.log"
code=${PIPESTATUS[0]}
set -e
if [ "$mode" = test ]; then
  # The test bundle runs the tests once the workbench is up, prints the closing line and closes the workbench.
  line=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$home/output.log" | tail -n 1)
  [ -n "$line" ] || { echo "The tests did not run to the end." >&2; exit 1; }
  [ "${line#* passed, }" = "0 failed" ] || exit 1
fi
exit $code
