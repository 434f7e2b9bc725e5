#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, after copy-dependencies:
#  1. unzip each AAR in target/aars/{main,test}; its classes.jar and libs/*.jar go to
#     target/classes (main) or target/test-classes (test-only AARs);
#  2. aapt v1 over src/main/res + the AARs' res (not com.android.support / android.arch: they
#     clash with AndroidX) -> R sources in target/generated-sources/r and target/ekalipitts.ap_.
set -euo pipefail
trap 'echo "ERROR: build/aapt.sh failed at line $LINENO: $BASH_COMMAND" >&2' ERR

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose R is hand-written in src/main/java.
NO_R="com.ralneza.speechrecognition pl.elsano.trialer com.ralrinex.logger"

for tool in unzip aapt; do
    command -v "$tool" >/dev/null || { echo "ERROR: '$tool' not found (apt-get install aapt unzip android-framework-res)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "ERROR: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

unpack() { # unpack <aar> <classes dir>
    local dir=$T/aars/x/$(basename "$1" .aar)
    rm -rf "$dir"; mkdir -p "$dir" "$2"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
}

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

APP_PKG=$(pkg_of src/main/AndroidManifest.xml)
declare -A seen=()
res_args=() ; pkgs=() ; asset_args=()
# Support-library AARs first, so AndroidX copies of shared classes win.
for aar in "$T"/aars/main/{com.android.support.,android.arch.}*.aar "$T"/aars/main/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$T/aars/x/$name
    if [ -n "${seen[$name]:-}" ]; then continue; fi; seen[$name]=1
    unpack "$aar" "$T/classes"
    p=$(pkg_of "$dir/AndroidManifest.xml")
    case "$name" in
        com.android.support.*|android.arch.*)
            # No res (clashes with AndroidX), but an R whose ids point at the AndroidX twins.
            if [ -s "$dir/R.txt" ]; then pkgs+=("$p"); fi; continue ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [[ " $NO_R " != *" $p "* ]]; then pkgs+=("$p"); fi
done
for aar in "$T"/aars/test/*.aar; do
    [ -e "$aar" ] || continue
    if [ -e "$T/aars/main/$(basename "$aar")" ]; then continue; fi
    unpack "$aar" "$T/test-classes"
done

if [ -d src/main/assets ]; then asset_args=(-A src/main/assets "${asset_args[@]}"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$T/generated-sources/r"
log=$T/aapt.log
rc=0
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/ekalipitts.ap_" >"$log" 2>&1 || rc=$?
if [ $rc -ne 0 ] || grep -qiE '(^|: )error' "$log"; then
    cat "$log" >&2
    echo "ERROR: aapt failed (exit $rc); see above" >&2
    exit 1
fi
# Hand-written R classes win: drop any generated copy.
for p in $NO_R; do rm -rf "$T/generated-sources/r/${p//.//}/R.java"; done
echo "aapt: R for $APP_PKG and $(tr : "\n" <<<"$extra" | grep -c .) library packages -> $T/generated-sources/r, $T/ekalipitts.ap_"
if [ -s "$log" ]; then echo "aapt: $(wc -l <"$log") warning lines in $log"; fi
