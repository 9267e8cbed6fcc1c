#!/bin/sh
# Run by the pom (generate-sources) after maven-dependency-plugin has copied every AAR to target/aar:
# - puts each AAR's classes into target/classes (Maven puts no AAR on a class path);
# - links src/main/res and every AAR's res with aapt against Debian's API-29 framework-res.apk into
#   target/resources.ap_ (Robolectric reads it, see src/test/resources/com/android/tools/test_config.properties)
#   and R.java for the app and for each library that has resources (target/generated-sources/r).
set -eu
cd "$(dirname "$0")"
u=target/aar-unpacked
rm -rf $u target/generated-sources/r
mkdir -p $u target/generated-sources/r target/classes
cp -r src/main/res $u/app-res
res="-S $u/app-res"
pkgs=""
for aar in target/aar/*.aar; do
  d=$u/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d target/classes; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"; fi
done
# Resources are written for aapt2; aapt (v1) rejects <id name=..>, a format on an android: attr,
# and an @id/ used before the @+id/ that declares it.
find $u -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
find $u -path '*res/*/*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)" \
  -J target/generated-sources/r -F target/resources.ap_
