#!/usr/bin/env bash
# Makes R for the app and its libraries with Debian's aapt, and takes in the AARs that Maven copied:
# each AAR's classes.jar goes into target/classes (test AARs into target/test-aar-classes, which
# surefire adds to the class path), its res/ to aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-aar-classes"
res=(-S src/main/res)
pkgs="com.caltetix.mars:com.caltetix.marsbase:cn.sharesdk"
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=classes
    if [ "$(dirname "$aar")" = "$t/test-aars" ]; then
        [ -e "$t/aars/$name.aar" ] && continue
        dest=test-aar-classes
    fi
    x="$t/aar-x/$name"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$t/$dest" -x 'META-INF/*' || true
    if [ "$dest" = classes ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        res+=(-S "$x/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$pkgs" -F "$t/resources.ap_"
