#!/usr/bin/env bash
# Finds the main source files that compile together (A.N.java slices left out) and rewrites the
# <excludes> of maven-compiler-plugin in pom.xml with the rest, one a line.
# The doubled classes named in build/left-out.txt stay out whether they compile or not.
# Usage: build/fixpoint.sh [--dry]   (run after `mvn generate-sources`; --dry only prints)
set -u
cd "$(git rev-parse --show-toplevel)" || exit 2
W=target/fixpoint; mkdir -p $W
mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null 2>&1 ||
  mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null 2>&1
find src/main/java -name '*.java' | grep -vE '\.[0-9]+\.java$' | sort > $W/all.txt
grep -vxF -f build/left-out.txt $W/all.txt > $W/cand.txt
extra=$(find stubs/main/java target/generated-sources/r -name '*.java' 2>/dev/null)
for i in $(seq 1 40); do
  rm -rf $W/out; mkdir -p $W/out
  javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -implicit:none -sourcepath /nonexistent \
    -d $W/out -cp "target/classes:$(cat target/cp.txt)" @$W/cand.txt $extra > $W/err.txt 2>&1
  bad=$(grep -oE '^[^ ]+\.java:[0-9]+: error' $W/err.txt | sed -E 's/:[0-9]+: error//' | sort -u)
  [ -z "$bad" ] && break
  if echo "$bad" | grep -qE '^(stubs|target)'; then
    echo "errors outside src/main/java:"; echo "$bad" | grep -E '^(stubs|target)'; exit 1
  fi
  grep -vxF -f <(echo "$bad") $W/cand.txt > $W/c2.txt; mv $W/c2.txt $W/cand.txt
done
grep -vxF -f $W/cand.txt $W/all.txt > $W/excluded.txt
echo "compiling: $(wc -l < $W/cand.txt)  excluded: $(wc -l < $W/excluded.txt)"
[ "${1:-}" = "--dry" ] && exit 0
python3 - "$W/excluded.txt" <<'PY'
import re, sys
ex = [l.strip().replace('src/main/java/', '') for l in open(sys.argv[1]) if l.strip()]
s = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % e for e in ex)
s = re.sub(r'(<exclude>\*\*/\*\.\?\.java</exclude>\n)(.*?)(\s*</excludes>)',
           lambda m: m.group(1) + body.rstrip('\n') + m.group(3), s, flags=re.S)
open('pom.xml', 'w').write(s)
PY
