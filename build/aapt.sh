#!/usr/bin/env bash
# Unpacks the AARs that the pom copies to target/aars: their classes go to target/classes, their res
# is mended where Debian's aapt (API 29) rejects it, then aapt links it with src/main/res into the
# resource apk that Robolectric reads and writes the R classes of the app and of the libraries.
set -euo pipefail
t=target; aars=$t/aars; out=$t/generated-sources/r
rm -rf "$aars"/x "$out"; mkdir -p "$t/classes" "$out"
res=(-S src/main/res); pkgs=()
for aar in "$aars"/*.aar; do
  d=$aars/x/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qq -o "$aar" -d "$d"
  unzip -qq -o "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # Only packages whose classes read their own R get one.
  [ "$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\\$")" = 0 ] || pkgs+=("$pkg")
done
rm -rf "$t/classes/META-INF"
# The AARs that Robolectric brings (androidx.test:monitor) go on the test class path only.
for aar in "$aars"/test/*.aar; do
  unzip -qq -o "$aar" classes.jar -d "$aars/x" && unzip -qq -o "$aars/x/classes.jar" -d "$aars/test/classes"
done
# Material's <macro> values stand in for their @macro/ references.
perl -0ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' "$aars"/x/material-*/res/values/values.xml > "$aars/macros"
# What aapt rejects: API 31+ folders and android:lStar (beyond its framework), <id> tags, formats on
# android: attrs, dimens in %, forward @id/ references in layouts, and <macro>.
find "$aars"/x -type d -regex '.*/res/[a-z0-9+-]*-v\(3[1-9]\|[4-9][0-9]\)' -prune -exec rm -rf {} +
find "$aars"/x -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  BEGIN { local $/ = "\n"; open M, "<", "'"$aars/macros"'"; %m = map { chomp; split /\t/ } <M> }
  s/<id name=/<item type="id" name=/g;
  s/<attr format="[^"]*" name="android:/<attr name="android:/g;
  s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;
  s/^\s*<[^>]*android:lStar[^>]*>\s*$//mg;
  s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};
  s/^[ \t]*<macro name=.*<\/macro>\n//mg; s/\@macro\/(\w+)/$m{$1}/g;
'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
