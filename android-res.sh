#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars-main and target/aars-test, puts their classes on the class paths, then lets Debian's
# aapt make com.prirono.R, the libraries' R classes and the resource apk that Robolectric loads.
# Argument: the target SDK version.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"

unpack() { # $1 aar, $2 where its classes go
    local d="$T/aar/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        unzip -qo "$1" -d "$d"
        if [ -d "$d/res" ]; then
            # Debian's aapt1 rejects a few newer forms; rewrite them to older equivalents.
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        fi
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

# The fonts are copies of DejaVu Sans from Debian's fonts-dejavu-core, under the names the code uses.
mkdir -p "$T/res/font"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$T/res/font/calibri_normal.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$T/res/font/calibri_bold.ttf"

RES=(-S src/main/res -S "$T/res")
PACKAGES=()
for aar in "$T"/aars-main/*.aar; do
    unpack "$aar" "$T/classes"
    d="$T/aar/$(basename "$aar" .aar)"
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/aars-test/*.aar; do
    [ -f "$T/aars-main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
    --min-sdk-version 21 --target-sdk-version "$1" -F "$T/resources.ap_"
