#!/usr/bin/env bash
# Starts a real Eclipse workbench (Equinox launcher, org.eclipse.ui.ide.workbench) with the
# plug-in and the stand-in bundles, on a fresh workspace that holds the sample database project.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
eclipse=$here/runtime/target/eclipse
[ -d "$eclipse/plugins" ] || (cd "$here" && mvn -q -B -DskipTests package)
run=${1:-$(mktemp -d)}
mkdir -p "$run/configuration" "$run/workspace"
cp -r "$here/sample/workspace/." "$run/workspace/"
{
  echo "osgi.framework=file:$(ls "$eclipse"/plugins/org.eclipse.osgi-[0-9]*.jar)"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.bundles.defaultStartLevel=4"
  printf 'osgi.bundles='
  for jar in "$eclipse"/plugins/*.jar; do
    case $(basename "$jar") in
      org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) ;;
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) printf 'reference\\:file\\:%s@2\\:start,' "$jar" ;;
      org.eclipse.core.runtime-*) printf 'reference\\:file\\:%s@start,' "$jar" ;;
      *) printf 'reference\\:file\\:%s,' "$jar" ;;
    esac
  done
  echo
} > "$run/configuration/config.ini"
# Light tooltip colours: SWT takes the info background (the view's source pane) from them.
mkdir -p "$run/gtk-3.0"
echo 'tooltip, tooltip.background { background-color: #ffffe1; color: #000000; }' > "$run/gtk-3.0/gtk.css"
export PATH=$here/sample/bin:$PATH DESIGNER_LOG=$run/designer.log XDG_CONFIG_HOME=$run
cmd=(java -Dnotes.data.dir="$here/sample/data" -jar "$(ls "$eclipse"/plugins/org.eclipse.equinox.launcher-*.jar)"
  -configuration "$run/configuration" -data "$run/workspace" -application org.eclipse.ui.ide.workbench -consoleLog)
echo "workspace: $run/workspace   designer.exe log: $run/designer.log"
if [ -z "${DISPLAY:-}" ]; then exec xvfb-run -a -s "-screen 0 1600x1000x24" "${cmd[@]}"; else exec "${cmd[@]}"; fi
