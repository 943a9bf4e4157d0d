#!/usr/bin/env bash
# Pins every resource that the Java code names through com.taltetia.R to the id in the committed R.java:
# writes values/public.xml (and values/ids_pinned.xml for ids made only by @+id/) into the build's copy of res/.
# Usage: pin-resources.sh <build res dir> [library res dir ...]
set -eu
out=$1; shift
R=src/main/java/com/taltetia/R.java
dirs=("$out" "$@")
used=$(grep -rhoE '\bR\.[a-z]+\.[A-Za-z0-9_]+' src/main/java stubs/android/java --include=*.java 2>/dev/null \
       | grep -v '^R\.styleable\.' | sort -u)
valuenames=$(cat $(for d in "${dirs[@]}"; do ls "$d"/values*/*.xml 2>/dev/null; done) 2>/dev/null | grep -oE '<[a-z-]+( type="[a-z]+")? name="[^"]+"' \
       | sed -E 's/<item type="([a-z]+)"/<\1/; s/<string-array/<array/; s/<integer-array/<array/; s/<declare-styleable/<styleable/' \
       | sed -E 's/<([a-z-]+) name="([^"]+)"/\1 \2/' | tr '.' '_' | sort -u)
ids=$(awk '/^    public static final class/ {t=$5} /public static final int / && NF == 7 {sub(";","",$7); print t, $5, $7}' "$R")
plusids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$out" 2>/dev/null | sed 's|@+id/||' | sort -u)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ref in $used; do
    type=${ref#R.}; type=${type%%.*}; name=${ref##*.}
    id=$(grep -m1 "^$type $name " <<<"$ids" | cut -d' ' -f3)
    [ -n "$id" ] || continue
    defined=
    case $type in
      id) if grep -qx "id $name" <<<"$valuenames" || grep -qx "$name" <<<"$plusids"; then defined=1; fi;;
      *) if grep -qx "$type $name" <<<"$valuenames"; then defined=1;
         elif for d in "${dirs[@]}"; do ls "$d/$type"*/"$name".* 2>/dev/null; done | grep -q .; then defined=1; fi;;
    esac
    [ -n "$defined" ] || continue
    [ "$type" = style ] && name=$(grep -ohE "<style name=\"${name//_/[._]}\"" $(for d in "${dirs[@]}"; do ls "$d"/values*/*.xml 2>/dev/null; done) | head -1 | cut -d'"' -f2)
    echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
  done
  echo '</resources>'
} > "$out/values/public.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for name in $plusids; do
    grep -qx "id $name" <<<"$valuenames" || echo "  <item type=\"id\" name=\"$name\"/>"
  done
  echo '</resources>'
} > "$out/values/ids_pinned.xml"
