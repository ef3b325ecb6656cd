#!/bin/bash
# Build step run by Maven (generate-sources): takes each Android library's classes out of its AAR
# into target/classes (androidx.test's monitor, which Robolectric needs, into target/test-classes),
# links src/main/res with the libraries' res/ through Debian's aapt into the resource package that
# Robolectric loads, writes the libraries' R classes, and points Robolectric at the package.
# The app's own R stays the committed src/main/java/ir/mivitia/R.java; public.xml pins its ids.
set -e
T=target
A=$T/aar
rm -rf $A/x $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/test-config/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $A/*.aar; do
    n=$(basename "$f" .aar)
    d=$A/x/$n
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    out=$T/classes
    [[ $n == monitor-* ]] && out=$T/test-classes
    unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
rm $T/generated-sources/r/ir/mivitia/R.java
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ir.mivitia
PROPS
