#!/usr/bin/env bash
# Android part of the build, run by Maven (exec-maven-plugin) in generate-sources:
# 1. stages src/main/java into target/staged-src, leaving out every path or pattern in pending.txt;
# 2. puts each AAR's classes (target/aars, copied there by maven-dependency-plugin) on the class path
#    by unpacking them into target/classes (androidx.test's into target/test-classes);
# 3. links src/main/res with the AARs' res/ through Debian's aapt into target/android/resources.ap_,
#    makes R for the app, for every package that imports it and for every AAR, and compiles those R classes;
# 4. writes com/android/tools/test_config.properties, by which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.salesforce.dreamforce

# 1. sources
rm -rf "$T/staged-src"
mkdir -p "$T/staged-src"
cp -r src/main/java/. "$T/staged-src/"
shopt -s globstar nullglob
while IFS= read -r line; do
  line="${line%%#*}"
  line="${line%"${line##*[![:space:]]}"}"
  [ -n "$line" ] || continue
  for f in "$T"/staged-src/$line; do rm -rf "$f"; done
done < pending.txt

# 2. AAR classes
A="$T/android"
mkdir -p "$A/aar" "$T/classes" "$T/test-classes"
res_dirs=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$A/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" "$dir.part"
    unzip -q -o "$aar" -d "$dir.part"
    out="$T/classes"
    case "$name" in monitor-*|espresso-*) out="$T/test-classes" ;; esac  # androidx.test, brought by Robolectric
    for jar in "$dir.part"/classes.jar "$dir.part"/libs/*.jar; do
      unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
      unzip -q -o "$jar" -d "$out" 'META-INF/*.kotlin_module' 2>/dev/null || true  # Kotlin finds top-level functions by it
    done
    if [ -d "$dir.part/res" ]; then
      # aapt 0.2 reads none of: <id name/>, android:lStar, formats given to android: attrs, fractions in <dimen>,
      # aapt2's macros (put in where they are used), forward @id references, resources past API 29
      for v in "$dir.part"/res/values*/*.xml; do
        sed -n 's#^\s*<macro name="\([^"]*\)">\(.*\)</macro>#s|@macro/\1\\b|\2|g#p' "$v"
      done > "$dir.part/macros.sed"
      for v in "$dir.part"/res/values*/*.xml; do
        sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' -e '/<macro /d' \
          -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#' "$v"
      done
      find "$dir.part/res" -name '*.xml' -exec sed -i -f "$dir.part/macros.sed" {} +
      find "$dir.part/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      rm -rf "$dir.part"/res/*-v3[0-9] "$dir.part"/res/*-v3[0-9]-*
    fi
    mv "$dir.part" "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# 3. resources and R
# the packages that the code imports R from, beside the app's own
# and the packages of the files that name R in their own package
code_packages=$( { grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?\s*$' "$T/staged-src" | sed -E 's/^import //; s/\.R;?\s*$//'
  grep -rlE '(^|[^.[:alnum:]_])R\.(anim|animator|array|attr|bool|color|dimen|drawable|font|id|integer|interpolator|layout|menu|mipmap|plurals|raw|string|style|styleable|xml)\b' "$T/staged-src" |
    xargs -r grep -hoE '^package [a-zA-Z0-9_.]+' | sed -E 's/^package //'; } | sort -u || true)
extra=$(printf '%s\n' "${packages[@]}" $code_packages | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)
stamp="$A/stamp"
if [ ! -f "$stamp" ] || [ "$extra" != "$(cat "$A/extra" 2>/dev/null)" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml src/main/assets src/main/sql "$T/aars" pending.txt build -newer "$stamp" 2>/dev/null | head -1)" ]; then
  rm -rf "$A/gen" "$A/r-classes" "$A/assets"
  mkdir -p "$A/gen" "$A/r-classes" "$A/assets/databases"
  # the assets: src/main/assets, and the event database that the app ships (assets/databases/<event code>.db,
  # which app.scheduledb copies), loaded from src/main/sql/event.sql into a plain SQLite file
  [ -d src/main/assets ] && cp -r src/main/assets/. "$A/assets/"
  python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1], encoding="utf-8").read())' \
    src/main/sql/event.sql "$A/assets/databases/event.db"
  assets=(-A "$A/assets")
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$A/gen" -F "$A/resources.ap_"
  find "$A/gen" -name R.java > "$A/r-sources"
  # android:lStar is past API 29 and left out above: androidx.core reads its styleable index, the lStar one stands in
  xargs sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' < "$A/r-sources"
  javac -nowarn -encoding UTF-8 -d "$A/r-classes" @"$A/r-sources"
  echo "$extra" > "$A/extra"
  touch "$stamp"
fi
cp -r "$A/r-classes/." "$T/classes/"

# 4. Robolectric's view of the app
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(pwd)/$A/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
EOF
