#!/usr/bin/env python3
"""Keeps the resources in step with the code. (1) Adds to the seven hand-written R classes the fields their packages' code
names and they lack, with the id another hand-written class gives the same name, else a free id of the type. (2) Writes
res/values/public.xml pinning every id of those classes, and adds a plain placeholder for each resource that the code names
and res lacks (strings read their name, colours follow their name, drawables are small solid PNGs, layouts plain
FrameLayouts, raw files short silent WAVs). Existing resources are left as they are."""
import os
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
import re
def _blank(t):
    return re.sub(r'/\*.*?\*/|//[^\n]*',lambda m: re.sub(r'[^\n]',' ',m.group(0)),t,flags=re.S)
def _ival(s):
    s=s.strip(); return int(s,16) if s.lower().startswith('0x') else int(s)
def parse_r(path):
    t=_blank(open(path).read()); out={}
    for cm in re.finditer(r'class\s+(\w+)\s*\{',t):
        name=cm.group(1)
        if name=='R': continue
        i=cm.end(); d=1
        while d: 
            d+= {'{':1,'}':-1}.get(t[i],0); i+=1
        body=t[cm.end():i-1]; ent=out.setdefault(name,{})
        for sm in re.finditer(r'static\s*\{(.*?)\}',body,re.S):
            for am in re.finditer(r'(\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+)\s*;',sm.group(1)): ent[am.group(1)]=_ival(am.group(2))
        body2=re.sub(r'static\s*\{.*?\}','',body,flags=re.S)
        for dm in re.finditer(r'int\s*(\[\])?\s*(\w+)\s*(?:=\s*([^;]*))?;',body2,re.S):
            if dm.group(1): ent[dm.group(2)]=[_ival(x) for x in re.findall(r'0x[0-9a-fA-F]+|-?\d+',dm.group(3).replace('new int[]',''))]
            elif dm.group(3) is not None: ent[dm.group(2)]=_ival(dm.group(3))
            else: ent.setdefault(dm.group(2),None)
    return out

# ---- (1) hand-written R fields
import re, os, glob, collections, json
ROOT='src/main/java/com/galmeto'
PKGS={'kkcommon':'com.galmeto.kkcommon','kkpush':'com.galmeto.kkpush','kkfillmoney':'com.galmeto.kkfillmoney','bangim':'com.galmeto.bangim',
      'game/room':'com.galmeto.game.room','meshow/push':'com.galmeto.meshow.push','nativegame':'com.galmeto.nativegame'}
TB={'anim':0xe,'array':2,'attr':3,'color':5,'dimen':6,'drawable':7,'id':8,'integer':9,'layout':0xa,'raw':0xb,'string':0xc,'style':0xd}
vals={}   # (pkg,type,name)->value
used=collections.defaultdict(set)
for p in PKGS:
    for t,ent in parse_r(f'{ROOT}/{p}/R.java').items():
        for n,v in ent.items():
            vals[(p,t,n)]=v
            if isinstance(v,int): used[t].add(v)
byname={}
for (p,t,n),v in vals.items():
    if isinstance(v,int): byname.setdefault((t,n),v)
# generated-R names already pinned? not needed: fresh ids avoid all used values
refs=collections.defaultdict(set)
for f in glob.glob('src/main/java/**/*.java',recursive=True):
    txt=open(f,errors='replace').read()
    pkg=(re.search(r'^package\s+([\w.]+);',txt,re.M) or [None,''])[1]
    imp=re.findall(r'^import\s+([\w.]+)\.R;',txt,re.M)
    target=None
    for p,full in PKGS.items():
        if full in imp or (pkg==full and not imp): target=p
    if not target: continue
    for m in re.finditer(r'(?<![A-Za-z0-9_.])R\s*\.\s*([a-z]+)\s*\.\s*([A-Za-z0-9_]+)',txt):
        refs[target].add((m.group(1),m.group(2)))
    for m in re.finditer(re.escape(PKGS[target])+r'\.R\s*\.\s*([a-z]+)\s*\.\s*([A-Za-z0-9_]+)',txt):
        refs[target].add((m.group(1),m.group(2)))
def fresh(t):
    base=0x7f000000|(TB[t]<<16); k=0x0f00
    while base|k in used[t]: k+=1
    used[t].add(base|k); return base|k
added=collections.Counter()
for p,rs in refs.items():
    path=f'{ROOT}/{p}/R.java'; text=open(path).read()
    for t,n in sorted(rs):
        if t=='styleable' or (p,t,n) in vals or t not in TB: continue
        v=byname.get((t,n)) or fresh(t); byname[(t,n)]=v; vals[(p,t,n)]=v
        line=f'        public static final int {n} = 0x{v:08x};\n'
        m=re.search(r'public static final class '+t+r' \{\n',text)
        if m: text=text[:m.end()]+line+text[m.end():]
        else:
            i=text.rstrip().rfind('}')
            text=text[:i]+f'\n    public static final class {t} {{\n'+line+'    }\n'+text[i:]
        added[(p,t)]+=1
    open(path,'w').write(text)
print(dict(added))

# ---- (2) public ids and placeholders
import re, json, os, glob, collections, zlib, struct, hashlib
RES='src/main/res'
final={}
for _p in ['kkcommon','kkpush','kkfillmoney','bangim','game/room','meshow/push','nativegame']:
    final[_p]=[[t,n,v] for t,ent in parse_r(f'src/main/java/com/galmeto/{_p}/R.java').items() if t!='styleable' for n,v in ent.items() if isinstance(v,int)]
TYPES=['anim','array','attr','color','dimen','drawable','id','integer','layout','raw','string','style']
pins={}   # (t,n)->id
conflict=[]
# majority packages first; meshow/push attrs last
order=['kkcommon','kkpush','kkfillmoney','bangim','game/room','nativegame','meshow/push']
idowner={}
for p in order:
    for t,n,v in final[p]:
        if t=='styleable': continue
        k=(t,n)
        if k in pins:
            if pins[k]!=v: conflict.append((p,t,n,hex(v)))
            continue
        if v in idowner:
            conflict.append((p,t,n,hex(v),'id-taken-by',idowner[v])); continue
        pins[k]=v; idowner[v]=k
print('conflicts skipped',len(conflict), collections.Counter(c[1] for c in conflict))
# styleables from hand-written R: arrays and index fields
sty=collections.OrderedDict()
for f in glob.glob('src/main/java/com/galmeto/**/R.java',recursive=True):
    t=open(f).read()
    m=re.search(r'class styleable \{(.*?)\n    \}',t,re.S)
    if not m: continue
    for a in re.finditer(r'int\[\]\s*(\w+)\s*=',m.group(1)):
        sty.setdefault(a.group(1),{})
    for a in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;',m.group(1)):
        n=a.group(1)
        for s in sorted(sty,key=len,reverse=True):
            if n.startswith(s+'_'):
                sty[s].setdefault(n[len(s)+1:],int(a.group(2),0)); break
# code references
refs=collections.defaultdict(set)
for f in glob.glob('src/main/java/**/*.java',recursive=True):
    for m in re.finditer(r'(?<![A-Za-z0-9_.])(?:com\.galmeto\.[a-z0-9_.]+\.)?R\s*\.\s*([a-z]+)\s*\.\s*([A-Za-z0-9_]+)',open(f,errors='replace').read()):
        refs[m.group(1)].add(m.group(2))
for n in refs.pop('styleable',()):
    if n in sty: continue
    if any(n.startswith(k+'_') for k in sty): continue
    # index field X_attr or array X
    parts=n.split('_',1)
    if len(parts)==2 and parts[0][:1].isupper(): sty.setdefault(parts[0],{}).setdefault(parts[1],None)
    else: sty.setdefault(n,{})
allres=collections.defaultdict(set)
for (t,n) in pins: allres[t].add(n)
for t,ns in refs.items():
    if t in TYPES: allres[t]|=ns
    else: print('unknown type',t,ns)
for s,attrs in sty.items():
    for a in attrs:
        if not a.startswith('android_'): allres['attr'].add(a)
aar_attrs=set()
for f in glob.glob('target/aar/*/res/values/*.xml'):
    aar_attrs|=set(re.findall(r'<attr (?:format="[^"]*" )?name="(\w+)"',open(f).read()))
aar_sty=set()
for f in glob.glob('target/aar/*/res/values/*.xml'):
    aar_sty|=set(re.findall(r'<declare-styleable name="(\w+)"',open(f).read()))
def h(n): return int(hashlib.md5(n.encode()).hexdigest()[:6],16)
NAMED={'white':'#FFFFFF','black':'#000000','gray':'#888888','grey':'#888888','red':'#E53935','green':'#43A047','blue':'#1E88E5',
 'yellow':'#FDD835','yelow':'#FDD835','orange':'#FB8C00','pink':'#EC407A','purple':'#8E24AA','transparent':'#00000000','gold':'#FFC107','brown':'#795548'}
def color(n):
    for k,v in NAMED.items():
        if k in n.lower(): return v
    x=h(n); return '#%02X%02X%02X'%(0x30+(x>>16)%0xa0,0x30+(x>>8&0xff)%0xa0,0x30+(x&0xff)%0xa0)
def words(n):
    w=re.sub(r'^(kk_|kk)','',n).replace('_',' ').strip()
    return w[:1].upper()+w[1:] if w else n
def esc(s): return s.replace('&','&amp;').replace('<','&lt;').replace("'","\\'").replace('"','\\"')
def png(n,w=8,hh=8):
    c=color(n); r,g,b=int(c[1:3],16),int(c[3:5],16),int(c[5:7],16)
    raw=b''.join(b'\x00'+bytes([r,g,b])*w for _ in range(hh))
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    return b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',w,hh,8,2,0,0,0))+chunk(b'IDAT',zlib.compress(raw))+chunk(b'IEND',b'')
def wav():
    n=800; return b'RIFF'+struct.pack('<I',36+n)+b'WAVEfmt '+struct.pack('<IHHIIHH',16,1,1,8000,8000,1,8)+b'data'+struct.pack('<I',n)+b'\x80'*n
os.makedirs(RES+'/values',exist_ok=True)
ANDROID='xmlns:android="http://schemas.android.com/apk/res/android"'
def values(fname,items):
    path=f'{RES}/values/{fname}'
    if fname=='public.xml' or not os.path.exists(path):
        open(path,'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'+''.join('    '+i+'\n' for i in items)+'</resources>\n'); return
    cur=open(path).read()
    have=set(re.findall(r'<(?:declare-styleable|[a-z-]+) (?:type="\w+" )?name="([^"]+)"',cur))
    new=[i for i in items if re.search(r'name="([^"]+)"',i).group(1) not in have]
    if new: open(path,'w').write(cur.replace('</resources>',''.join('    '+i+'\n' for i in new)+'</resources>'))
values('strings.xml',[f'<string name="{n}">{esc(words(n))}</string>' for n in sorted(allres['string'])])
values('colors.xml',[f'<color name="{n}">{color(n)}</color>' for n in sorted(allres['color'])])
def dim(n):
    m=re.search(r'(\d+)(?:dp|dip|px|sp)?$',n); return (m.group(1) if m and int(m.group(1))<1000 else '8')+('sp' if 'sp' in n.split('_')[-1] or 'text' in n else 'dp')
values('dimens.xml',[f'<dimen name="{n}">{dim(n)}</dimen>' for n in sorted(allres['dimen'])])
values('ids.xml',[f'<item type="id" name="{n}"/>' for n in sorted(allres['id'])])
values('integers.xml',[f'<integer name="{n}">0</integer>' for n in sorted(allres['integer'])])
values('arrays.xml',[f'<array name="{n}"/>' for n in sorted(allres['array'])])
values('attrs.xml',[f'<attr name="{n}" format="reference|color|dimension|boolean|integer|float|string|fraction"/>' for n in sorted(allres['attr']-aar_attrs)]+
       [f'<declare-styleable name="{s}">'+''.join(f'<attr name="{"android:"+a[8:] if a.startswith("android_") else a}"/>' for a in attrs)+'</declare-styleable>' for s,attrs in sty.items() if s not in aar_sty])
values('styles.xml',[f'<style name="{n}"/>' for n in sorted(allres['style'])])
for d in ('anim','layout','drawable','raw'): os.makedirs(f'{RES}/{d}',exist_ok=True)
for n in allres['anim']:
    p=f'{RES}/anim/{n}.xml'
    if not os.path.exists(p): open(p,'w').write(f'<?xml version="1.0" encoding="utf-8"?>\n<alpha {ANDROID}\n    android:duration="300"\n    android:fromAlpha="1.0"\n    android:toAlpha="1.0" />\n')
for n in allres['layout']:
    p=f'{RES}/layout/{n}.xml'
    if not os.path.exists(p): open(p,'w').write(f'<?xml version="1.0" encoding="utf-8"?>\n<FrameLayout {ANDROID}\n    android:layout_width="match_parent"\n    android:layout_height="match_parent" />\n')
values('drawables.xml',[f'<drawable name="{n}">{color(n)}</drawable>' for n in sorted(allres['drawable']) if n!=n.lower()])
for n in allres['drawable']:
    if n==n.lower() and not glob.glob(f'{RES}/drawable/{n}.*'): open(f'{RES}/drawable/{n}.png','wb').write(png(n))
for n in allres['raw']:
    if not glob.glob(f'{RES}/raw/{n}.*') and not glob.glob(f'target/aar/*/res/raw/{n}.*'): open(f'{RES}/raw/{n}.wav','wb').write(wav())
values('public.xml',[f'<public type="{t}" name="{n}" id="0x{v:08x}"/>' for (t,n),v in sorted(pins.items(),key=lambda x:x[1])])
print({t:len(v) for t,v in allres.items()}, 'pinned',len(pins))
