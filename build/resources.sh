#!/usr/bin/env bash
# Build helper run by Maven (generate-sources): unpacks the AAR dependencies onto the class paths,
# links the app's and the libraries' resources with Debian's aapt, and writes R classes and the
# Robolectric test config. Usage: resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=$1
T=${2:-target}
U=$T/aar
GEN=$T/generated-sources/r
mkdir -p $U $GEN $T/classes $T/test-classes/com/android/tools $T/res-out

# 1. Unpack each AAR once; its jars go to the main or test class folder.
res_dirs=()
libs=()
for scope in main test; do
  [ "$scope" = main ] && dest=$T/classes || dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$U/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*'
      done
      if [ -d "$dir/res" ]; then
        # aapt v1 can't read some forms that aapt2 wrote: rewrite them.
        rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v[4-9][0-9]*
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
          s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
          s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;'
        find "$dir/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
          s{(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)}{
            my ($o,$b,$c)=($1,$2,$3); my %seen;
            $b =~ s{<attr\b[^>]*?name="(android:[^"]+)"[^>]*?(?:/>|>.*?</attr>)}{ $seen{$1}++ ? "" : "<attr name=\"$1\"/>" }gse;
            "$o$b$c" }gse;'
        find "$dir/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
      fi
      touch "$dir/.done"
    fi
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_dirs+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -f "$dir/R.txt" ] && [ -n "$pkg" ] && libs+=("$pkg:$dir/R.txt")
    fi
  done
done

# 2. One aapt pass over the app's res and every library's res; the app's res wins.
rm -rf $GEN/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -J $GEN --output-text-symbols $T/res-out \
  -F $T/res-out/resources.ap_

# 3. One R per library package, holding that library's symbols with the app's final values.
for entry in "${libs[@]}"; do
  pkg=${entry%%:*}; rtxt=${entry#*:}
  [ "$pkg" = xyz.garlario.srfnt ] && continue
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; line[key] = $0; next }
    { key = $2 " " $3; if (key in line && !(key in done)) { done[key] = 1; want[$2] = want[$2] "\n" line[key] } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in want) {
        print "  public static final class " t " {"
        n = split(substr(want[t], 2), ls, "\n")
        for (i = 1; i <= n; i++) {
          split(ls[i], f, " "); v = ls[i]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
          if (f[1] == "int[]") print "    public static final int[] " f[3] " = " v ";"
          else print "    public static final int " f[3] " = " v ";"
        }
        print "  }"
      }
      print "}"
    }' $T/res-out/R.txt "$rtxt" > "$out"
done

# 4. Robolectric reads the linked resources through this file on the test class path.
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/res-out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=xyz.garlario.srfnt
PROPS
