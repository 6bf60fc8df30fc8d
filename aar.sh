#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (test-only ones into target/test-classes) and runs aapt over the app's and their
# resources: R classes into target/generated-sources/r, the resource table into target/resources.ap_.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=""
PACKAGES=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        monitor|espresso-idling-resource) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${PACKAGES#:}" \
    -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I "$FRAMEWORK_RES" -F $T/resources.ap_
