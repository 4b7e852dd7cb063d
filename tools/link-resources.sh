#!/usr/bin/env bash
# Links the app's res/ with the unpacked AARs' res/ through Debian's aapt: writes the R classes of
# the libraries (the app keeps its own R.java, whose ids res/values/public.xml pins), the resource
# package that Robolectric loads, its test_config.properties, and puts each AAR's classes.jar on
# the class path by unpacking it into target/classes (test AARs into target/test-classes).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }

# unpack each AAR (main ones to target/aars, test ones to target/test-aars) and its jars to the class path
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
        # Debian's aapt knows <item type="id"> but not the shorter <id> tag that newer AARs use, and
        # its framework-res.apk has no android:lStar (API 31)
        find "$dir" -path '*/res/values*/*.xml' -exec sed -i -E '/name="android:lStar"/d; s#<id name="([^"]*)"( */>|></id>|>[^<]*</id>)#<item type="id" name="\1"/>#g' {} +
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" 2>/dev/null || true; fi
        done
    done
}
mkdir -p "$target/generated-sources/r"
unpack "$aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$aars"/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

# the framework-res.apk that Debian ships predates android:dataExtractionRules; link without it
mkdir -p "$target/aapt"; sed '/android:dataExtractionRules/d' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$target/aapt/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
rm -f "$target/generated-sources/r/com/bramevio/app/R.java"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bramevio.app
PROPS
