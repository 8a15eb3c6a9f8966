#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt: unpacks each aar that Maven copied into
# TARGET/aars, puts its classes into TARGET/classes and compiles the app's res before the aars' res.
# Usage: android-res.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
packages=()
res=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt refuses <id name="x"/> in values; the same id as an item passes.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$2" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
