#!/usr/bin/env bash
# Builds the app's resources as Android's build would, for Maven's generate-sources phase.
# Opens each AAR that copy-dependencies put in TARGET/aars, puts its classes on the class path,
# runs Debian's aapt over the app's res/ and the AARs' res/ (R sources into
# TARGET/generated-sources/r, resources and assets into TARGET/app.apk), and tells Robolectric
# where that apk and the manifest are.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."

res=()
packages=()
for scope_dir in "$target"/aars/*/; do
    scope=$(basename "$scope_dir")
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    mkdir -p "$classes"
    for aar in "$scope_dir"*.aar; do
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
        fi
        if [ "$scope" != test ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J "$target/generated-sources/r" -F "$target/app.apk"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.eltetra.selamatpuasa
EOF
