#!/usr/bin/env python3
"""Recomputes pom.xml's exclude list: compiles every source (src/main/java, stubs/, the generated R) with javac, drops the
files with errors, and repeats until what is left compiles; the dropped files become the exclude list, so no included file
names an excluded class. Run `mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first."""
import subprocess, re, os, glob, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
cp=open('target/cp.txt').read().strip()+':'+':'.join(glob.glob('target/aar/*/classes.jar'))
files=[f for r in ('src/main/java','stubs','target/generated-sources/r') for f in glob.glob(r+'/**/*.java',recursive=True) if not re.search(r'\.\d+\.java$',f)]
os.makedirs('target/closure/out', exist_ok=True)
cur=set(files); rounds=0
while True:
    rounds+=1
    open('target/closure/files','w').write('\n'.join(sorted(cur)))
    r=subprocess.run(['javac','-J-Xmx6g','-nowarn','-encoding','UTF-8','-source','8','-target','8','-implicit:none','-XDshould-stop.ifError=FLOW','-Xmaxerrs','1000000','-cp',cp,'-d','target/closure/out','@target/closure/files'],capture_output=True,text=True)
    bad={m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error',r.stderr,re.M)}
    bad={os.path.relpath(b) for b in bad}
    print('round',rounds,'files',len(cur),'bad',len(bad),file=sys.stderr)
    if not bad: break
    if bad-cur:
        print('errors outside set', list(bad-cur)[:5],file=sys.stderr)
    cur-=bad
    if not (bad & cur) and not (bad - (bad-cur)): pass
excluded=sorted(set(files)-cur)
# write the exclude list into pom.xml
open('target/closure/excluded.txt','w').write('\n'.join(excluded)+'\n')
print(len(cur),'compile;',len(excluded),'excluded')

ex=excluded
rel=[]
for f in ex:
    for r in ('src/main/java/','stubs/','target/generated-sources/r/'):
        if f.startswith(r): rel.append(f[len(r):])
p=open('pom.xml').read()
block='            <!-- EXCLUDES BEGIN: files that don\'t compile yet; see README -->\n'+''.join(f'            <exclude>{x}</exclude>\n' for x in sorted(set(rel)))+'            <exclude>**/*.?.java</exclude>\n'+'            <!-- EXCLUDES END -->'
p=re.sub(r'            <!-- EXCLUDES BEGIN.*?<!-- EXCLUDES END -->',lambda m:block,p,flags=re.S)
open('pom.xml','w').write(p)
print(len(rel))
