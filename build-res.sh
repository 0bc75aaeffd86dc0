#!/bin/sh
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar/{main,all}.
# Unpacks each AAR's classes (app AARs into target/classes, test-only ones into target/test-classes),
# runs Debian's aapt on the app's and the app AARs' res to make R and the resource apk, and writes
# the test_config.properties that tells Robolectric where they are.
# Arguments: project dir, app package, AARs whose res clash with a support twin (left out of aapt).
set -eu
B="$1"
PKG="$2"
SKIP_RES="${3:-}"
T="$B/target"
GEN="$T/generated-sources/r"
X="$T/aar/x"
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

RES=""
EXTRA=""
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  if [ -e "$T/aar/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  d="$X/$name"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue
  case " $SKIP_RES " in *" $name "*) ;; *)
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES="$RES -S $d/res" ;;
  esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && EXTRA="${EXTRA:+$EXTRA:}$p"
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$EXTRA" -J "$GEN" -F "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$PKG
PROPS
