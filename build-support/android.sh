#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars), puts their classes on the class path, patches
# what aapt 10 can't read in their resources, and runs aapt to make R (app + every library package)
# and target/resources.ap_.
set -u
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar "$GEN"

unpack() { # aar dir, class destination
  local aar=$1 dest=$2 name out
  name=$(basename "$aar" .aar); out=$T/aar/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest"
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
    if [ -d "$out/res" ]; then
      # aapt 10: <id name=".."/> is not known to it
      grep -rl '<id name=' "$out/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
      # aapt 10: no format= on android: attrs inside declare-styleable
      grep -rl 'name="android:' "$out/res" | xargs -r sed -i -E 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
      # aapt 10: forward @id references: declare every @+id of the dir first
      ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$out/res" | sed 's#@+id/##' | sort -u || true)
      declared=$(grep -rhoE '<item (type="id" name|name="[^"]+" type)="[^"]+"' "$out/res/values"* 2>/dev/null | grep -oE 'name="[^"]+"' | sed -E 's/name="(.*)"/\1/' | sort -u || true)
      mkdir -p "$out/res/values"
      { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
        comm -23 <(echo "$ids") <(echo "$declared") | grep . | sed 's#.*#  <item type="id" name="&"/>#' || true
        echo '</resources>'; } > "$out/res/values/zz_forward_ids.xml"
    fi
  fi
}

for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

args=(-S src/main/res)
pkgs=()
for aar in $T/aars/main/*.aar; do
  out=$T/aar/$(basename "$aar" .aar)
  [ -d "$out/res" ] && args+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    pkgs+=("$(grep -oE 'package="[^"]+"' "$out/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/')")
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
exec aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${args[@]}" --extra-packages "$extra" -J "$GEN" -F $T/resources.ap_
