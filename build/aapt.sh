#!/usr/bin/env bash
# Generates R.java (app package + every AAR package that has resources), the
# resource apk used by Robolectric's binary resource mode, and puts the classes
# of all unpacked AARs on the class path (target/classes, target/test-classes).
set -euo pipefail
BASE="$1"; T="$2"
FW=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# --- unzip the AARs that maven-dependency-plugin copied (it has no 'aar' unarchiver)
for scope in main test; do
  for a in "$T/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    # aapt 1 knows <item type="id" name=".."/> but not the short <id name=".."/> form (aapt2)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
done

# --- AAR classes onto the class path --------------------------------------
unpack_classes() { # $1 = dir with one sub dir per AAR, $2 = classes dir
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack_classes "$T/aar/main" "$T/classes"
unpack_classes "$T/aar/test" "$T/test-classes"

# --- aapt -----------------------------------------------------------------
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aar/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    RES_ARGS+=(-S "${d}res")
    PKGS+=("$(manifest_pkg "${d}AndroidManifest.xml")")
  fi
done
PKGS+=(com.torrora.android.sdk)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$(manifest_pkg "$BASE/src/main/AndroidManifest.xml")" | paste -sd: - || true)

GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FW" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$T/resources.ap_"
echo "aapt: R for ${EXTRA}; apk $T/resources.ap_"
