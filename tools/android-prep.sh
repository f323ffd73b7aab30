#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources).
# Usage: android-prep.sh <basedir> <project.build.directory> <framework-res.apk>
#  1. unzips classes.jar (+ libs/*.jar) of every AAR that maven-dependency-plugin copied into
#     target/aar/<scope>/*.aar : compile/runtime AARs -> target/classes, test AARs -> target/test-classes
#  2. runs aapt once over app res + every AAR's res: R.java for the app and each AAR package,
#     plus target/android/resources.ap_ for Robolectric (binary resources)
#  3. writes target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1; T=$2; FW=$3
AAR=$T/aar; GEN=$T/generated-sources/aapt; RESW=$T/aapt-res; OUT=$T/android
rm -rf "$GEN" "$RESW"
mkdir -p "$GEN" "$RESW" "$OUT/assets" "$T/classes" "$T/test-classes/com/android/tools"
S_ARGS=(); PKGS=()
for scope_dir in "$AAR"/*/; do
  scope=$(basename "$scope_dir")
  case $scope in test) dest=$T/test-classes ;; provided|system) continue ;; *) dest=$T/classes ;; esac
  for aar in "$scope_dir"*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qqo "$aar" -d "$d" -x 'jni/*' 'proguard.txt' 'lint.jar' 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true; fi
    done
    [ "$scope" = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      rm -rf "${RESW:?}/$pkg"; cp -r "$d/res" "$RESW/$pkg"
      S_ARGS+=(-S "$RESW/$pkg"); PKGS+=("$pkg")
    fi
  done
done
# aapt2-era AAR res -> aapt1 (Debian aapt, API 29) dialect; drop android: attrs newer than framework-res
aapt dump resources "$FW" | grep -o 'android:attr/[A-Za-z0-9_]*' | sed 's#android:attr/##' | sort -u > "$OUT/fw-attrs.txt"
find "$RESW" -path '*/values*' -name '*.xml' -print0 | FWATTRS="$OUT/fw-attrs.txt" xargs -0 -r perl -pi -e '
  BEGIN { open(F, $ENV{FWATTRS}) or die; while (<F>) { chomp; $ok{$_} = 1 } close F }
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
  s{<attr\s+name="android:([^"]+)"\s*/>}{$ok{$1} ? $& : "<!-- dropped android:$1 -->"}ge;
  s{<item\s+name="android:([^"]+)"[^>]*>[^<]*</item>}{$ok{$1} ? $& : "<!-- dropped android:$1 -->"}ge;'
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -A "$OUT/assets" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.elbebex.whitelabel
PROPS
