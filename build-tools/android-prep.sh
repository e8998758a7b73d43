#!/bin/bash
# Usage: android-prep.sh <basedir> <app-package> [<build directory>]
# Needs: target/aars/*.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar), Debian aapt + android-framework-res, unzip.
set -euo pipefail
B=$1; APP_PKG=$2
T=${3:-$B/target}; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/resources.ap_" && mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# 1. explode every AAR; put its classes (classes.jar + libs/*.jar) into target/classes
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
done
# 2. aapt2-only syntax that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
grep -rlE '<id name=' "$T"/aar/*/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
#    android: attrs re-declared with a format inside <declare-styleable> -> plain reference
grep -rlE '<attr format="[^"]*" name="android:' "$T"/aar/*/res 2>/dev/null | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
#    fraction values in <dimen> (aapt2 accepts "30%") -> an item of type dimen with format fraction
grep -rlE '<dimen name="[^"]+">[0-9.]+%</dimen>' "$T"/aar/*/res 2>/dev/null | xargs -r sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
#    forward references @id/x to ids declared later in the same file -> @+id/x (layouts, menus, drawables...)
find "$T"/aar/*/res -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
# 3. public framework attrs/colors newer than API 29 (android:lStar, windowSplashScreen*, system_* colors), with their real ids, as an extra package 0x01
X="$T/android-extra"; mkdir -p "$X/res/values"
cp "$B/build-tools/android-extra-public.xml" "$X/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X.apk"
# 4. one aapt run: app res first (wins), then every AAR's res; R.java for the app and every AAR package, same ids
S=(); P=()
for d in "$T"/aar/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
  pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class only for AARs that have resources (empty R.txt: its classes use no R);
  # a package that ships its own hand-written R in src/main/java keeps it (else: duplicate class)
  if [ -s "$d/R.txt" ] && [ ! -f "$B/src/main/java/${pk//.//}/R.java" ]; then P+=("$pk"); fi
done
P+=(${EXTRA_APP_PACKAGES:-})
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" \
  -I "$FW" -I "$X.apk" --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v 'ResourceType W' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
# 5. Robolectric binary-resources config
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P
