#!/usr/bin/env bash
# Does the Android part of the build that Maven can't: puts the classes of the AARs that Maven
# copied to target/aar on the class path, and makes R and target/resources.ap_ with Debian's aapt
# from src/main/res and the libraries' resources.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar")
  x=$t/aar/x/${name%.aar}
  [ -d "$x" ] && continue
  mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  dest=$t/classes
  [ "$aar" = "$t/aar/test/$name" ] && dest=$t/test-classes
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  [ "$dest" = $t/classes ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt v1 reads no <id name="x"/>, which aapt2 writes into some libraries' values.
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$x/res")
  fi
done
aapt package -f -x -M buildtools/fwext/AndroidManifest.xml -S buildtools/fwext/res -I "$framework" -F $t/fwext.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -I $t/fwext.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_ > $t/aapt.log 2>&1 \
  || { cat $t/aapt.log >&2; exit 1; }
