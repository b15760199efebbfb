#!/usr/bin/env python3
"""Lists in the manifest (between the COMPONENTS markers) every activity and service that is in the build; run after mvn compile."""
import subprocess, re, os
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
cp='target/classes:'+open('target/cp.txt').read().strip()
subprocess.run(['javac','-d','target/tools','tools/FindComponents.java'],check=True)
out=subprocess.run(['java','-cp','target/tools','FindComponents',cp,'target/classes'],capture_output=True,text=True).stdout.split('\n')
m=open('src/main/AndroidManifest.xml').read()
entries=[]
for line in sorted(out):
    if not line.strip(): continue
    kind,name=line.split()
    if name in ('com.galmeto.meshow.main.Loading',): continue
    if kind=='receiver' or name.rsplit('.',1)[1].startswith('Base'): continue
    if f'"{name}" android:' in m: continue  # kept below the block with its process or launch mode
    entries.append(f'        <{kind} android:name="{name}" />\n')
block='        <!-- COMPONENTS BEGIN: the activities and services in the build -->\n'+''.join(entries)+'        <!-- COMPONENTS END -->\n'
if '<!-- COMPONENTS BEGIN' in m:
    m=re.sub(r'        <!-- COMPONENTS BEGIN.*?<!-- COMPONENTS END -->\n',lambda x:block,m,flags=re.S)
else:
    m=m.replace('        <activity android:name="com.galmeto.meshow.main.MainActivity" />\n',block)
open('src/main/AndroidManifest.xml','w').write(m)
print(len(entries))
