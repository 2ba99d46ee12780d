#!/usr/bin/env python3
"""Dev helper: find the first-commit files that don't compile yet (and those that need them),
and write them as the pom's compiler <excludes>. New files (stubs, added classes) are never excluded:
their errors are printed instead."""
import os, re, subprocess, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', 'HEAD~0', 'src/main/java'],
                           capture_output=True, text=True).stdout.split())
first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only',
                            subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[0],
                            'src/main/java'], capture_output=True, text=True).stdout.split())
cp = open('/tmp/cp.txt').read().strip() + ':target/classes'
srcs = []
for d in ['src/main/java', 'stubs/java', 'target/generated-sources/r', 'target/unpacked/pulltorefresh/src', 'target/unpacked/viewpagerindicator/src']:
    for dp, dn, fn in os.walk(d):
        srcs += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
excluded = set()
while True:
    use = [s for s in srcs if s not in excluded]
    open('/tmp/ex.list', 'w').write('\n'.join(use))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                        '-proc:none', '-implicit:none', '-cp', cp, '-d', '/tmp/ex-out', '@/tmp/ex.list'], capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if not bad:
        break
    newbad = [b for b in bad if b not in first]
    if newbad:
        print('errors in new files (fix them):', *sorted(newbad), sep='\n  ')
        print('\n'.join(l for l in r.stderr.splitlines() if any(l.startswith(b) for b in newbad))[:5000])
    firstbad = bad & first
    if not firstbad:
        sys.exit(1)
    excluded |= firstbad
print(len(excluded), 'excluded')
pom = open('pom.xml').read()
lines = ''.join('            <exclude>%s</exclude>\n' % e[len('src/main/java/'):] for e in sorted(excluded))
pom = re.sub(r'(<!-- EXCLUDES:[^\n]*\n)(?:\s*<exclude>[^\n]*\n)*', lambda m: m.group(1) + lines, pom)
open('pom.xml', 'w').write(pom)
