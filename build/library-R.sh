#!/bin/bash
# library-R.sh PKG1:PKG2:... GENDIR APPPKG: writes GENDIR/<pkg>/R.java for each library package,
# whose nested classes extend the app's R classes, so library code finds its resources in the app's R.
set -e; IFS=: read -ra pkgs <<< "$1"; app=$3
types=$(grep -oE 'public static class \w+' "$2/${app//.//}/R.java" | awk '{print $4}')
for p in "${pkgs[@]}"; do d="$2/${p//.//}"; mkdir -p "$d"
  { echo "package $p;"; echo "public final class R {"; for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done; echo "}"; } > "$d/R.java"; done
