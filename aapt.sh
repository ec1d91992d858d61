#!/usr/bin/env bash
# Called by the Maven build with the path of each AAR: unpacks their classes into target/classes,
# then makes the R classes (target/generated-sources/r) and target/resources.ap_ with Debian's
# aapt from src/main/res and the AARs' resources.
set -e
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r
res=()
pkgs=()
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no <id name="x"/> of aapt2.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's#</id>#</item>#g' {} +
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
