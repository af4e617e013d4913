#!/usr/bin/env bash
set -euo pipefail
shopt -s nullglob
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    apt-get install -y -q aapt android-framework-res >/dev/null 2>&1 \
      || { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
  else
    echo "android-prep: need 'apt-get install aapt android-framework-res'" >&2; exit 1
  fi
fi

GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes"

extract() {
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  return 0
}

for a in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
  [ -f "$a" ] || continue
  case $a in */test/*) [ -f "$T/aars/main/${a##*/}" ] && { rm -f "$a"; continue; } ;; esac
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  for v in "$d"/res/values*/*.xml; do
    [ -f "$v" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$v"
  done
  for v in "$d"/res/*/*.xml; do
    case $v in */values*) continue ;; esac
    sed -i -e 's#"@id/#"@+id/#g' "$v"
  done
done

resargs=(); pkgs=()
for d in "$T"/aars/main/*/; do
  d=${d%/}
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  extract "$d" "$T/classes"
done
for d in "$T"/aars/test/*/; do
  [ -d "$d" ] && extract "${d%/}" "$T/test-classes"
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" "${resargs[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/resources.ap_"
echo "android-prep: ${#pkgs[@]} AARs, R.java for $(find "$GEN" -name R.java | wc -l) packages, $(stat -c %s "$T/resources.ap_") byte resource apk"
