#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each library AAR's classes on the class path
# and compiles the app's res/ together with every AAR's res/ through Debian's aapt (v1) into
# target/resources.apk, writing the libraries' R classes to target/gen. The committed R.java stays
# the app's R class (res/values/public.xml pins its ids). Robolectric finds the manifest and that
# APK through com/android/tools/test_config.properties.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/test-aar" "$T/gen"
mkdir -p "$T/aar" "$T/test-aar" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"

# $1: folder of AARs, $2: where their classes go, $3: where they are unpacked
unpack() {
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir="$3/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$T/aars" "$T/classes" "$T/aar"
unpack "$T/test-aars" "$T/test-classes" "$T/test-aar"

# aapt v1 reads only part of what newer library resources say: rewrite the copies (never the AARs).
res_args=()
packages=()
for dir in "$T"/aar/*/; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    res="$dir/res"
    [ -d "$res" ] || continue
    mkdir -p "$res/values"
    find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g;
        s{<attr format="[^"]*" (name="android:[^"]*")}{<attr $1}g;' {} +
    { echo '<resources>'
      { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$res" || true; } | sed 's/.*id\///' | sort -u |
          sed 's/.*/    <item type="id" name="&"\/>/'
      echo '</resources>'; } > "$res/values/aapt_ids.xml"
    res_args+=(-S "$res")
done

aapt package -f -m --auto-add-overlay -J "$T/gen" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.apk"
rm "$T/gen/com/talvotia/aprsgo/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.talvotia.aprsgo
PROPS
