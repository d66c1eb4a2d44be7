#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class path, patches their resources
# for Debian's aapt 1 and runs aapt: R.java for the app and each library package, and the resource
# APK that Robolectric loads. Called by the pom at generate-sources and process-test-resources.
set -eu
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if [ "${1:-}" = test ]; then
    for aar in $T/aar/test/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar/test/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && { unzip -qn "$j" -x 'META-INF/*' -d $T/test-classes || true; }; done
    done
    mkdir -p $T/test-classes/com/android/tools
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=cn.elnedor.bottle\n' \
        "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
    exit 0
fi
rm -rf $T/generated-sources/r; mkdir -p $T/classes $T/generated-sources/r
pkgs=""; sdirs=""
for aar in $T/aar/main/*.aar; do
    d=$T/aar/main/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && { unzip -qn "$j" -x 'META-INF/*' -d $T/classes || true; }; done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id[[:space:]]+name=/<item type="id" name=/g' \
            -e 's/<attr[[:space:]]+format="[^"]*"[[:space:]]+name="android:/<attr name="android:/g' \
            -e 's/<attr[[:space:]]+name="(android:[^"]*)"[[:space:]]+format="[^"]*"/<attr name="\1"/g' {} +
        sdirs="$sdirs -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        case "$p" in androidx.cardview) ;; *) pkgs="$pkgs:$p";; esac
    fi
done
# Framework stub: android:attr/lStar (API 31), which androidx.core declares and API 29's framework-res lacks.
mkdir -p $T/fwstub/res/values
echo '<manifest package="android"/>' > $T/fwstub/AndroidManifest.xml
cat > $T/fwstub/res/values/attrs.xml <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M $T/fwstub/AndroidManifest.xml -S $T/fwstub/res -F $T/fwstub/fwstub.apk
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $assets \
    -I $FW -I $T/fwstub/fwstub.apk -S src/main/res $sdirs \
    --extra-packages "cn.elnedor.appcommon$pkgs" -J $T/generated-sources/r -F $T/resources.ap_ > $T/aapt.log 2>&1 && rc=0 || rc=$?
grep -Ev '^ResourceType W .*(is beyond type entryCount|entry count inconsistent)|Package not found for resource #01010647' $T/aapt.log || true
exit $rc
