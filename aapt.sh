#!/bin/sh
# Unpacks the AARs that Maven copied (target/aar; the test-only ones of target/aar-test go to the
# test classes) and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES="" PKGS=""
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$a" -d "$d"
  out=$T/classes
  case "$a" in $T/aar-test/*) out=$T/test-classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
