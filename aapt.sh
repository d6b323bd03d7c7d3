# Run by Maven (generate-sources): unpacks the AARs that target/aar holds, links every resource with
# Debian's aapt into R classes and the resources table, and tells Robolectric where they are.
set -euo pipefail
shopt -s nullglob
t=$PWD/target
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    case $aar in "$t"/aar/main/*) classes=$t/classes ;; *) classes=$t/test-classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        unzip -qo "$jar" -d "$classes"
    done
    if [ "$classes" = "$t/classes" ] && [ -d "$d/res" ]; then
        # aapt v1 takes an id only as <item type="id" .../>.
        [ ! -f "$d/res/values/values.xml" ] ||
            sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$d/res/values/values.xml"
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.elroto.browser
EOF
