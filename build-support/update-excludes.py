#!/usr/bin/env python3
"""Run from a checkout of the app (any worktree). Finds the largest set of Java sources under
src/main/java that compiles (javac fixpoint, no source path, pieces X.N.java never), then rewrites the
<excludes> list of maven-compiler-plugin in pom.xml so that exactly the others are excluded.
Usage: build-support/update-excludes.py [--dry]   (prints the counts; --dry leaves pom.xml alone)"""
import subprocess, re, os, sys, shutil
top = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(top)
shutil.rmtree('target', ignore_errors=True)
subprocess.run('mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt', shell=True, check=True)
cp = open('target/cp.txt').read().strip() + ':target/classes'
files = subprocess.run("find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null", shell=True,
                       capture_output=True, text=True).stdout.split()
S = {f for f in files if not re.search(r'\.\d+\.java$', f)}
out = 'target/fixpoint-classes'
for it in range(60):
    shutil.rmtree(out, ignore_errors=True); os.makedirs(out)
    open('target/fixpoint-files.txt', 'w').write("\n".join(sorted(S)))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-d', out, '-cp', cp,
                        '-implicit:none', '@target/fixpoint-files.txt'], capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if r.returncode == 0: break
    if not bad: print(r.stderr[-3000:]); sys.exit(1)
    S -= bad
ok = {f for f in S if f.startswith('src/main/java/')}
allf = [f for f in files if f.startswith('src/main/java/')]
print(f"compiling: {len(ok)} of {len(allf)} Java files in src/main/java")
if '--dry' in sys.argv: sys.exit(0)
rel = lambda p: p[len('src/main/java/'):]
dirs = {}
for f in allf: dirs.setdefault(os.path.dirname(rel(f)), []).append(f)
ex = []
for d in sorted(dirs):
    fs = dirs[d]
    if all(f not in ok for f in fs): ex.append(d + '/*.java')
    else: ex += [rel(f) for f in sorted(fs) if f not in ok]
s = open('pom.xml').read()
s = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + "".join(
    f"            <exclude>{e}</exclude>\n" for e in ex).rstrip('\n') + m.group(3), s, count=1, flags=re.S)
open('pom.xml', 'w').write(s)
print(f"pom.xml: {len(ex)} exclude lines")
