#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aars/<scope>/.
# Unpacks each AAR, puts its classes on the class paths (compile scope: target/classes, test scope:
# target/test-classes) and runs Debian's aapt once: the R classes of cn.arfa.flashlight, mobi.melvono
# and every library package, and target/resources.ap_ (resources and assets) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 scope folder, $2 class output
    local aar dir
    for aar in "$target/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        echo "$dir"
    done
}

mapfile -t main_aars < <(unpack compile "$target/classes")
unpack test "$target/test-classes" > /dev/null

res_args=(-S src/main/res)
packages=mobi.melvono
for dir in "${main_aars[@]}"; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
