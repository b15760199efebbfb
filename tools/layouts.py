#!/usr/bin/env python3
"""Writes the real content of the placeholder layouts: every file in res/layout that is exactly the empty FrameLayout that
tools/resources.py writes, or that this script wrote before (MARK comment on its second line), gets the views the code
looks up in it; a placeholder that a served AAR also has gets the AAR's layout. Hand-written layouts stay as they are.
- Look-ups: findViewById / findView / findRoomView / findChildView / findChild (R.id.x of any R; android.R.id.x as
  @android:id/x, android.R.id.content aside), a FragmentTransaction's replace/add(R.id.x, ..) (a FrameLayout), and the
  views a ListActivity / ExpandableListActivity / TabActivity finds itself (@android:id/list, tabhost, tabs, tabcontent).
- Where a look-up in a file that inflates or sets a layout (R.layout.<name>) goes, first rule that applies:
  on a variable that only ever holds one inflated layout: that layout; an Activity's or Dialog's own findViewById: the
  layout of its setContentView; on a view the class is given (its constructor's parameter, or a field set only from one,
  or a parameter that its calls pass such a view in the same place, a nested class's constructor's too): as in a helper
  (below); the layout named nearest before it in its method
  (or a method around it; after an if/else, each layout its branches assign to the same variable); in a nested class
  that names none: where the file makes that class (new Holder(..)); if the file inflates getLayoutId() and sets none
  itself: its subclasses' layouts; else the file's main layout (setContentView, returned, in onCreateView or inflated
  into `this`), else the first it names.
- A helper (a file that names no layout, or only hands one to a library: setLoadMoreFooterView) takes the layouts where
  its classes are made (new X(..), placed as above; a helper made by a helper, recursively) or extended (the subclass's
  main layout). Ids from the files that name the layout come first; a helper's id is added when missing.
- Nesting: a look-up chained on another (findViewById(a).findViewById(b)), or made on a variable or a parameter that
  holds look-up a, or in the view passed to a helper's constructor (new X(ctx, findViewById(a))), sits inside a (which
  becomes a FrameLayout unless it is a ViewGroup; an argument cast to a view that holds none, a ViewStub, is passed over). A view class (no layout of its own) that looks up ids on itself gets
  them inside its element. A pull-to-refresh view (its code lays out getChildAt(1) as content) holds the layout's first
  list or ScrollView. A view whose LayoutParams the code casts to RelativeLayout/LinearLayout/FrameLayout.LayoutParams
  makes its parent (or the root) that layout.
- Type of a look-up: the cast before the call (or before a call of a getter that returns it), else the declared type of the variable or field it is assigned to, else
  View. The same id cast to several types: the most specific of them, else their nearest common superclass; abstract
  framework types get a plain subclass (ViewGroup: FrameLayout).
- A type is written as is when it can be inflated: a public, not abstract View class (top level or static nested) with a
  public (Context, AttributeSet) constructor, from the served jars (android-all, the AARs' classes.jar) or a source file
  in the build (in target/closure/files if present, and not under pom.xml's <excludes>); else its nearest such superclass
  (extends clauses of the sources, super classes of the jars); types that are no View (interfaces, unknown) become View.
  android.widget/view/webkit classes go by short name, nested classes as <view class="a.B$C">.
- Root: the type the code casts the inflated layout to (AdapterViews and non-ViewGroups get no children), else a vertical
  LinearLayout; a ScrollView holds one LinearLayout; all views are wrap_content, but a plain View (which wrap_content
  stretches to all its parent gives): a line across a LinearLayout (match_parent by 1dp in a vertical one), else
  match_parent (a cover), and an ImageView (which Glide sizes, when wrap_content, to the screen): 40dp square; sizes
  other than these (a hand's) stay.
- Also followed: a variable given a list item (pageViews.get(i)) or an array item (items[i]) holds the layouts inflated
  into that list (its items in order) or the ids looked up into that array (a look-up on it goes into each); a call
  of a method that returns a layout (inflate(getSendLayoutId()), setContentView(getLayout()), a subclass's
  createSignInHeaderView) names the layouts that method, its overrides and the methods it overrides return; a nested
  holder made of a subclass's new; a finder the class inherits (GoldTaskViewBase.findViewById) made on the view its
  constructor is given; a helper made in a file that names no layout takes its subclasses' or superclass's, made
  through a static factory (BottomBar.createDefault) as through new, given a view its superclass sets (rootView) or
  what a ViewStub inflates; an activity whose superclass sets its content view looks up in that layout.
- Types and parents: a cast on a variable that holds a look-up (((TextView) sendBtn).setText) types it, as does one on
  a variable the superclasses' files assign; the LayoutParams the code sets (setLayoutParams(new FrameLayout.LayoutParams))
  or casts, per class, make the parent that layout, or wrap the view in a plain one of those where the root is fixed;
  the type a helper casts the root it is given to (keyboardLayout = (KeyboardLayout) contentView) is the root's.
- Attributes: each ViewStub the code inflates names a layout (one no code names whose name holds the stub's words,
  the nearest the host's name where several do, else <stub id>_layout, written here with the views looked up on what
  it inflates); a view whose drawable or background the code reads as an AnimationDrawable gets the plain
  kk_loading_animation_list; a TextView whose text the code parses as a number holds 1; an android:onClick handler (an
  activity's public method taking one View that its file never calls and no other file calls on it) goes on the
  views its body tells apart by v.getId(), else the free view its name names (all its words, or all but one of three
  or more), else the screen's one Button with no listener, else a plain Button of its own.
- A layout this script wrote keeps the ids it holds (another hand may have added them), their attributes, parents and
  order; the code's types win unless the written one is more specific, and the root stays unless the code casts it.
- /tmp/layouts_needed.md (if present; lines `layout: id (Type), id2, id3 (Type2)` or `layout: id is a plain Type`, where
  a short Type not in android.widget/view is the source class of that name, near a `a/b` path named in the brackets)
  adds or sets those ids with exactly the type given.
Run from anywhere: python3 tools/layouts.py"""
import os, re, glob, zipfile, struct, fnmatch, collections
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
LAYOUT = 'src/main/res/layout'
MARK = '<!-- written by tools/layouts.py -->'
PLACEHOLDER = '''<?xml version="1.0" encoding="utf-8"?>
<FrameLayout xmlns:android="http://schemas.android.com/apk/res/android"
    android:layout_width="match_parent"
    android:layout_height="match_parent" />'''
VIEW = 'android.view.View'
IMPLIED = {'android.app.ListActivity': [('android:list', 'android.widget.ListView', None)],
           'android.app.ExpandableListActivity': [('android:list', 'android.widget.ExpandableListView', None)],
           'android.app.TabActivity': [('android:tabhost', 'android.widget.TabHost', None), ('android:tabs', 'android.widget.TabWidget', 'android:tabhost'),
                                       ('android:tabcontent', 'android.widget.FrameLayout', 'android:tabhost')]}
LOOKUP = re.compile(r'\b(?:findViewById|findView|findRoomView|findChildView|findChild)\s*\(\s*([\w.]*?)R\.id\.(\w+)\s*\)')
CHAINED = re.compile(r'\s*\.\s*' + LOOKUP.pattern)
CHAIN = r'(?:\w+\s*(?:\([^()]*\)|\[[^\[\]]*\])?\s*\.\s*)*'
MOD = r'(?:(?:final|@[\w.]+)\s+)*'
TYPE = r'(?:[a-z]\w*\.)*[A-Z]\w*(?:\.[A-Z]\w*)*'

def blank(t):   # comments, strings and chars to spaces (positions kept)
    return re.sub(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])+\'',
                  lambda m: re.sub(r'[^\n]', ' ', m.group(0)), t, flags=re.S)

def close(t, i):   # index after the bracket matching t[i]
    o, c = t[i], {'{': '}', '(': ')'}[t[i]]; d = 0
    for j in range(i, len(t)):
        d += (t[j] == o) - (t[j] == c)
        if not d: return j + 1
    return len(t)

# ---- sources: every class of src/main/java and stubs
built = set(open('target/closure/files').read().split()) if os.path.exists('target/closure/files') else None
pom = open('pom.xml').read()
excl = re.findall(r'<exclude>([^<]+)</exclude>', pom[pom.find('<excludes>'):pom.find('</excludes>')])
files, classes = {}, {}   # path -> info; binary name -> info
for path in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True):
    t = blank(open(path, encoding='utf-8', errors='replace').read())
    m = re.search(r'\bpackage\s+([\w.]+)\s*;', t); pkg = m.group(1) if m else ''
    rel = path.split('/', 3)[3] if path.startswith('src/') else path.split('/', 1)[1]
    f = files[path] = dict(t=t, pkg=pkg, imports=re.findall(r'\bimport\s+([\w.]+(?:\.\*)?)\s*;', t), cls={},
                           built=(built is None or path in built) and not any(fnmatch.fnmatch(rel, e) for e in excl))
    decls = []
    for m in re.finditer(r'((?:\b(?:public|protected|private|abstract|static|final|strictfp)\s+)*)\b(class|interface|enum)\s+(\w+)([^{;]*)\{', t):
        b, e = m.end() - 1, close(t, m.end() - 1)
        outer = [d for d in decls if d['b'] < b < d['e']]
        head = m.group(4)
        while re.search(r'<[^<>]*>', head): head = re.sub(r'<[^<>]*>', '', head)
        sup = re.search(r'\bextends\s+([\w.]+)', head) if m.group(2) == 'class' else None
        name = (outer[-1]['bin'] + '$' if outer else (pkg + '.' if pkg else '')) + m.group(3)
        mods = m.group(1).split()
        d = dict(b=b, e=e, bin=name, file=path, sup=sup and sup.group(1), kind=m.group(2),
                 ok=f['built'] and 'public' in mods and 'abstract' not in mods and m.group(2) == 'class'
                 and (not outer or 'static' in mods)
                 and bool(re.search(r'\bpublic\s+%s\s*\(\s*%s[\w.]*\bContext\s+\w+\s*,\s*%s[\w.]*\bAttributeSet\s+\w+\s*\)' % (m.group(3), MOD, MOD), t[b:e])))
        decls.append(d); classes[name] = d; f['cls'].setdefault(m.group(3), name)

# ---- jars: android-all, the build's class path, the AARs' classes.jar
cp = open('target/cp.txt').read().strip().split(':') if os.path.exists('target/cp.txt') else \
    glob.glob(os.path.expanduser('~/.m2/repository/org/robolectric/android-all/*/android-all-*.jar'))
jar = {}
for p in cp + sorted(glob.glob('target/aar/*/classes.jar')):
    if p.endswith('.jar') and os.path.exists(p):
        for n in zipfile.ZipFile(p).namelist():
            if n.endswith('.class'): jar.setdefault(n[:-6].replace('/', '.'), p)

zips = {}
def classfile(name):   # (super, usable) read off the class file
    zf = zips.get(jar[name]) or zips.setdefault(jar[name], zipfile.ZipFile(jar[name]))
    data = zf.read(name.replace('.', '/') + '.class')
    n, i, cp_ = struct.unpack('>H', data[8:10])[0], 10, {}
    k = 1
    while k < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i + 1:i + 3])[0]; cp_[k] = data[i + 3:i + 3 + ln].decode('utf-8', 'replace'); i += 3 + ln
        else:
            if tag == 7: cp_[k] = ('C', struct.unpack('>H', data[i + 1:i + 3])[0])
            i += {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4}.get(tag, 5)
            k += tag in (5, 6)
        k += 1
    acc, _, sup = struct.unpack('>HHH', data[i:i + 6]); i += 6
    i += 2 + 2 * struct.unpack('>H', data[i:i + 2])[0]
    ctor = False
    for part in ('fields', 'methods'):
        cnt = struct.unpack('>H', data[i:i + 2])[0]; i += 2
        for _ in range(cnt):
            a, nm, ds, na = struct.unpack('>HHHH', data[i:i + 8]); i += 8
            ctor |= part == 'methods' and a & 1 and cp_[nm] == '<init>' and cp_[ds] == '(Landroid/content/Context;Landroid/util/AttributeSet;)V'
            for _ in range(na): i += 6 + struct.unpack('>I', data[i + 2:i + 6])[0]
    return (cp_[cp_[sup][1]].replace('/', '.') if sup else None), bool(acc & 1 and not acc & 0x600 and ctor)

def exists(n):   # binary name for a dotted name (a.B.C -> a.B$C) or None
    parts = n.split('.')
    for k in range(len(parts), 0, -1):
        b = '.'.join(parts[:k]) + ''.join('$' + p for p in parts[k:])
        if b in classes or b in jar: return b

def resolve(name, path):   # a type name as written in a file -> binary name or None
    f = files[path]; name = re.sub(r'<.*', '', name).strip(); first, _, rest = name.partition('.')
    if first[:1].islower(): return exists(name)
    cands = [f['cls'][first]] if first in f['cls'] else []
    cands += [i for i in f['imports'] if i.endswith('.' + first)] + [f['pkg'] + '.' + first]
    cands += [i[:-1] + first for i in f['imports'] if i.endswith('.*')] + ['java.lang.' + first]
    for c in cands:
        b = exists(c.replace('$', '.') + ('.' + rest if rest else ''))
        if b: return b

info = {}
def chain(b):   # [b, its super, ...] as far as known
    out = []
    while b and b not in out:
        out.append(b)
        if b not in info:
            if b in classes:
                d = classes[b]; info[b] = ((resolve(d['sup'], d['file']) if d['sup'] else 'java.lang.Object'), d['ok'])
            elif b in jar: info[b] = classfile(b)
            else: info[b] = (None, False)
        b = info[b][0]
    return out

CONCRETE = {'android.view.ViewGroup': 'android.widget.FrameLayout', 'android.widget.AbsListView': 'android.widget.ListView',
            'android.widget.AdapterView': 'android.widget.ListView', 'android.widget.CompoundButton': 'android.widget.CheckBox',
            'android.widget.AbsSeekBar': 'android.widget.SeekBar'}
def usable(b):   # the declared type -> the type to write
    b = CONCRETE.get(b, b); c = chain(b) if b else []
    return next((x for x in c if info[x][1]), VIEW) if VIEW in c else VIEW

def merge(types):   # most specific common type
    ts = [t if t and VIEW in chain(t) else VIEW for t in types]
    ts = list(dict.fromkeys(t for t in ts if t != VIEW)) or [VIEW]
    for t in ts:
        if all(u in chain(t) for u in ts): return t
    return next(x for x in chain(ts[0]) if all(x in chain(u) for u in ts))

def tag(b):
    if '$' in b: return 'view class="%s"' % b
    return b.rsplit('.', 1)[1] if re.match(r'android\.(widget|view|webkit)\.\w+$', b) else b

# ---- the code: look-ups, and the layout each goes to
def typeof(t, s, path):   # declared type of the look-up at s (binary name or None)
    pre = t[max(0, s - 300):s]
    c = re.search(r'\(\s*(%s)\s*\)\s*%s$' % (TYPE, CHAIN), pre)
    if c: return resolve(c.group(1), path)
    a = re.search(r'(?:(%s)(?:<[^;=(){}]*>)?\s+)?([\w.]+)\s*=\s*%s$' % (TYPE, CHAIN), pre)
    if a and a.group(1): return resolve(a.group(1), path)
    if a:
        d = re.search(r'(?<![\w.])(%s)(?:<[^;=(){}]*>)?\s+(?:\w+\s*,\s*)*%s\s*[;=,)]' % (TYPE, re.escape(a.group(2).split('.')[-1])), t)
        return d and resolve(d.group(1), path)

def methods(t):   # (start, end, name) of method bodies
    out, stack = [], []
    for m in re.finditer(r'[{}]', t):
        if m.group(0) == '{':
            pre = t[max(0, m.start() - 3000):m.start()].rstrip(); mm = re.search(r'\)\s*(?:throws\s+[\w.,\s]+)?$', pre); w = None
            if mm:
                p, d = mm.start(), 0
                while p >= 0:
                    d += (pre[p] == ')') - (pre[p] == '('); p -= 1
                    if not d: break
                w = re.search(r'(\bnew\s+)?\b(\w+)\s*$', pre[:p + 1])
                w = w and not w.group(1) and w.group(2) not in ('if', 'for', 'while', 'switch', 'catch', 'synchronized', 'try') and \
                    (w.group(2), set(re.findall(r'(\w+)\s*(?:,|$)', pre[p + 2:mm.start()])))
            stack.append((m.start(), w))
        elif stack:
            b, w = stack.pop()
            if w: out.append((b, m.end()) + w)
    return sorted(out, key=lambda x: -x[0])

def nearest(f, s):   # the layouts named nearest before s in its method(s): the last, and those the if/else before it
                     # assigns to the same variable
    for b, e, _, _ in f['methods']:
        before = [(p, n) for p, n in f['refs'] if b < p < s] if b < s < e else None
        if before:
            out = [before.pop()]
            while before and before[-1][0] == out[0][0]: out.append(before.pop())   # a call that returns several layouts
            to = lambda p: (lambda v: v and v.group(1))(re.search(r'(\w+)\s*=[^=;{}]*$', f['t'][max(0, p - 200):p]))
            seg = f['t'][out[0][0]:s]   # s stands after the if/else (the last one's branch is closed)
            while before and seg.count('}') > seg.count('{') and to(out[0][0]) and to(before[-1][0]) == to(out[0][0]) and \
                    re.search(r'\belse\b|[?:]', f['t'][before[-1][0]:out[-1][0]]): out.append(before.pop())
            return {n for _, n in out}

def place(f, s, seen=()):   # layouts for position s of a file that names layouts
    if nearest(f, s): return nearest(f, s)
    for d in f['nested']:   # in a nested class that names none: where the file makes that class
        if d['b'] < s < d['e'] and not any(d['b'] < p < d['e'] for p, _ in f['refs']):
            made = '|'.join(x['bin'].rsplit('$', 1)[1] for x in f['nested'] if d['bin'] in chain(x['bin']))   # it or its subclasses
            sites = [close(f['t'], f['t'].index('(', m.start())) for m in re.finditer(r'\bnew\s+(?:%s)\s*[(<]' % made, f['t'])
                     if not d['b'] < m.start() < d['e'] and m.start() not in seen]
            out = set().union(*[place(f, p, seen + tuple(sites)) for p in sites])
            if out: return out
            break
    if f['delegate'] and f['path'] not in busy:   # it inflates a layout its subclasses give (getLayoutId())
        busy.add(f['path']); out = {lay for lay, _ in hosts(f['path'], set())}; busy.discard(f['path'])
        if out: return out
    return set(f['mains'])
busy = set()

ids = collections.defaultdict(lambda: collections.defaultdict(list))   # layout -> id -> [declared types]
ids2 = collections.defaultdict(lambda: collections.defaultdict(list))  # the same, from helper classes
roots, uses = collections.defaultdict(list), collections.defaultdict(list)
parents = collections.defaultdict(lambda: collections.defaultdict(set))   # layout -> id -> ids it is looked up in
selfs = collections.defaultdict(list)   # view class -> [(id, type, parent id, params)] it looks up in itself
lps = collections.defaultdict(lambda: collections.defaultdict(list))   # layout -> id -> layouts its params are cast to
def add(to, lay, look, p):
    i, ty, par, lp, _ = look; to[lay][i].append(ty); lp and lps[lay][i].append(lp)
    for q in (par or p,) if not isinstance(par or p, tuple) else par or p:   # in each item of an array: a tuple
        if q and q != i: parents[lay][i].add(q)
finders = collections.defaultdict(set)   # class -> its finder methods (View findViewById(int id) { return rootView.findViewById(id); })
for path, f in files.items():
    for m in re.finditer(r'\b(\w+)\s*\(\s*(?:final\s+)?int\s+\w+\s*\)\s*\{', f['t']):
        if re.search(r'\breturn\s+(?:\([^()]*\)\s*)?(\w+)\s*\.\s*findViewById', f['t'][m.end():close(f['t'], m.end() - 1)]):
            c = [d for d in classes.values() if d['file'] == path and d['b'] < m.start() < d['e']]
            if c: finders[max(c, key=lambda d: d['b'])['bin']].add(m.group(1))
factories = {(m.group(2), m.group(1)) for f in files.values()   # (class, static method that returns new class(..))
             for m in re.finditer(r'\bstatic\s+[\w.<>]+\s+(\w+)\s*\([^()]*\)\s*\{\s*return\s+new\s+(\w+)\s*\(', f['t'])}
every = ''.join(f['t'] for p, f in files.items() if p.startswith('src/main/java/'))
unnamed = {os.path.basename(x)[:-4] for x in glob.glob(LAYOUT + '/*.xml')} - set(re.findall(r'R\s*\.\s*layout\s*\.\s*(\w+)', every))
def stubpick(host, i):   # a ViewStub's layout: one no code names whose name holds the stub's words (the one nearest the host's
    ws = [x for x in i.split('_') if x not in ('stub', 'view', 'layout', 'ly', 'vs')]   # name, where several do)
    near = lambda u: next((n for n, (a, b) in enumerate(zip(host.split('_'), u.split('_'))) if a != b), 0)
    c = sorted((-near(u), u) for u in unnamed if ws and all(x in u.split('_') for x in ws))
    if len(c) == 1 or len(c) > 1 and -c[0][0] >= 3 and c[0][0] != c[1][0]: return c[0][1]
inflated = set()   # the ViewStubs the code inflates
def stublay(host, i):   # the layout a ViewStub inflates: the one its element names, else one picked by name, else one of
    el = re.search(r'<ViewStub\b[^>]*android:id="@\+id/%s"[^>]*>' % i, open(os.path.join(LAYOUT, host + '.xml')).read())   # its own
    el = el and re.search(r'android:layout="@layout/(\w+)"', el.group(0))   # (<stub id>_layout)
    x = el.group(1) if el else stubpick(host, i) or i + '_layout'
    if not os.path.exists(os.path.join(LAYOUT, x + '.xml')): open(os.path.join(LAYOUT, x + '.xml'), 'w').write(PLACEHOLDER + '\n')
    return x
handlers = collections.defaultdict(list)   # layout -> [(handler, the ids its body compares v.getId() with, ids given listeners)]
idattrs = collections.defaultdict(dict)   # id -> attributes the code implies for it wherever it is (a number as its text)
anims = {}   # id -> the attribute (src, background) that the code reads as an AnimationDrawable (kk_loading_animation_list)
rets = collections.defaultdict(set)   # (class, method) -> the layouts the method returns (return R.layout.x / inflate(R.layout.x))
for path, f in files.items():
    if not path.startswith('src/main/java/') or not re.search(r'\breturn\b[^;]*R\s*\.\s*layout\b', f['t']): continue
    for m in re.finditer(r'\breturn\s+(?:[^;]*?\binflate\s*\(\s*)?[\w.]*?R\s*\.\s*layout\s*\.\s*(\w+)', f['t']):
        w = next((w for b, e, w, _ in sorted(methods(f['t']), key=lambda x: -x[0]) if b < m.start() < e), None)
        c = [d for d in classes.values() if d['file'] == path and d['b'] < m.start() < d['e']]
        if w and c: rets[(max(c, key=lambda d: d['b'])['bin'], w)].add(m.group(1))
subs = collections.defaultdict(set)   # class -> its subclasses in the sources
for b in list(classes):
    for a in chain(b)[1:]: subs[a].add(b)
def given(path, w):   # the layouts that calls of method w in a file get: its class's, its superclasses' or subclasses' w
    fam = set()
    for d in classes.values():
        if d['file'] == path: fam |= set(chain(d['bin'])) | subs[d['bin']]
    return sorted(set().union(*[rets.get((c, w), set()) for c in fam]))
for path, f in files.items():
    if not path.startswith('src/main/java/'): continue
    t = f['t']; f['refs'] = [(m.start(), m.group(1)) for m in re.finditer(r'\bR\s*\.\s*layout\s*\.\s*(\w+)', t)]
    for w in {w for _, w in rets}:   # a call of a method that returns a layout (inflate(getSendLayoutId())): its layouts
        for c in re.finditer(r'(?<![\w.])%s\s*\(\s*[^()]*\)(?!\s*(?:\{|throws\b))' % w, t):
            f['refs'] += [(c.start(), x) for x in given(path, w)]
    f['refs'].sort()
    if not any(re.search(r'(\binflate\s*\(\s*(?:[\w.()]+\s*,\s*)?|setContentView\s*\(\s*|\breturn\s+|=\s*)[\w.]*$', t[max(0, p - 80):p]) for p, _ in f['refs']):
        f['refs'] = []   # named only for a library to use (setLoadMoreFooterView): not the file's layout
    f['path'] = path; f['holder'] = bool(re.search(r'\bcontent\s*=\s*getChildAt\s*\(\s*1\s*\)', t))
    lists = collections.defaultdict(list)   # a list of views -> the layouts inflated into it, in order (pageViews.add(inflate(..)))
    for m in re.finditer(r'\b(\w+)\s*\.\s*add\s*\(\s*[^;]*?\binflate\s*\([^;]*?R\s*\.\s*layout\s*\.\s*(\w+)', t):
        lists[m.group(1)].append(m.group(2))
    def item(l, n):   # list l's item n (a number, else any): ('lay', x) or ('lays', {x, ..})
        x = lists[l][int(n)] if n.isdigit() and int(n) < len(lists[l]) else lists[l][0] if len(set(lists[l])) == 1 else None
        return ('lay', x) if x or len(set(lists[l])) == 1 else ('lays', frozenset(lists[l]))
    asg = collections.defaultdict(set)   # what each variable is assigned: ('id', x) a look-up, ('lay', x) an inflated layout
    at = collections.defaultdict(list)   # the same with the place of each assignment
    for m in re.finditer(r'\b(\w+)\s*=(?!=)\s*([^;]*);', t):
        l = list(LOOKUP.finditer(m.group(2))); i = re.search(r'\binflate\s*\([^;]*?R\s*\.\s*layout\s*\.\s*(\w+)', m.group(2))
        if re.match(r'\s*null\s*$', m.group(2)): continue
        st = re.match(r'\s*(?:\(\s*\w+\s*\)\s*)?\(?\s*(?:\(\s*ViewStub\s*\)\s*)?(.*?)\)?\s*\.\s*inflate\s*\(\s*\)\s*$', m.group(2))
        st = st and (list(LOOKUP.finditer(st.group(1))) or re.match(r'\s*(\w+)\s*$', st.group(1)))
        if st:   # what a ViewStub inflates (v = stub.inflate()): ('stub', its id)
            st = st[-1].group(2) if isinstance(st, list) else ([x for q, x in at.get(st.group(1), ()) if x[0] == 'id'][-1:] or [(0, None)])[0][1]
            if st: asg[m.group(1)].add(('stub', st)); at[m.group(1)].append((m.start(), ('stub', st))); inflated.add(st); continue
        g = re.match(r'\s*(?:\(\s*\w+\s*\)\s*)?(\w+)\s*\.\s*get\s*\(\s*(\w*)[^;]*\)\s*$', m.group(2))
        if g and g.group(1) in lists: asg[m.group(1)].add(item(g.group(1), g.group(2))); at[m.group(1)].append((m.start(), item(g.group(1), g.group(2)))); continue
        bare = re.match(r'\s*(?:\(\s*\w+\s*\)\s*)?\w+\s*$', m.group(2))   # a name: the argument it was given
        asg[m.group(1)].add(('id', l[-1].group(2)) if l else ('lay', i.group(1)) if i else ('', None) if bare else ('x', None))
        at[m.group(1)].append((m.start(), ('id', l[-1].group(2)) if l else ('lay', i.group(1)) if i else ('', None) if bare else ('x', None)))
    for m in re.finditer(r'(?:(\w+)|R\s*\.\s*id\s*\.\s*(\w+)\s*\)\s*\))\s*\.\s*inflate\s*\(\s*\)', t):   # stub.inflate() on its own
        x = m.group(2) or ([x for q, x in at.get(m.group(1), ()) if q < m.start() and x[0] == 'id'][-1:] or [(0, None)])[0][1]
        if x: inflated.add(x)
    arrs = collections.defaultdict(set)   # an array of views -> the ids looked up into it (items[0] = findViewById(R.id.item_1))
    for m in re.finditer(r'\b(\w+)\s*\[[^\[\]=;]*\]\s*=(?!=)\s*([^;]*);', t):
        l = list(LOOKUP.finditer(m.group(2)))
        if l: arrs[m.group(1)].add(l[-1].group(2))
    f['at'] = at; f['var'] = var = {k: v[0][1] for k, v in ((k, list(v)) for k, v in asg.items()) if len(v) == 1 and v[0][0] == 'id'}
    finder = {}   # the file's own finder methods (View findView(int id) { return root.findViewById(id); }) -> receiver
    for m in re.finditer(r'\b(\w+)\s*\(\s*(?:final\s+)?int\s+\w+\s*\)\s*\{', t):
        r = re.search(r'\breturn\s+(?:\([^()]*\)\s*)?(\w+)\s*\.\s*findViewById', t[m.end():close(t, m.end() - 1)])
        if r: finder[m.group(1)] = r.group(1)
    f['methods'] = ms = methods(t) if f['refs'] or LOOKUP.search(t) else []
    def recv(m, given=False):   # the variable a look-up is made on (a parameter of its method hides the file's variable;
        pre = t[max(0, m.start() - 80):m.start()]   # one of the class's constructor is a view the class is given)
        v = re.search(r'(?<![\w.])(this\s*\.\s*)?(\w+)\s*\.\s*$', pre)
        w = m.group(0).split('(')[0].strip(); top = classes.get(f['pkg'] + '.' + os.path.basename(path)[:-5])
        if not v and not finder.get(w) and given and top and any(w in finders.get(c, ()) for c in chain(top['bin'])[1:]):
            return '<given>'   # a finder it inherits (GoldTaskViewBase.findViewById): on the view its constructor is given
        if not v: return None if re.search(r'\.\s*$', pre) else finder.get(w)
        ps = [w for b, e, w, ps in ms if b < m.start() < e and v.group(2) in ps]
        if ps and not v.group(1): return '<given>' if given and ps[0] == os.path.basename(path)[:-5] else None
        return v.group(2)
    def calls(w):   # (place, argument list) of the file's calls of method w (not its declaration)
        for c in re.finditer(r'(?<![\w.])%s\s*\(' % w, t):
            e = close(t, c.end() - 1)
            if not re.match(r'\s*(?:\{|throws\b)', t[e:]): yield c.start(), t[c.end() - 1:e]
    param = lambda q, x, w=None: any(b < q < e and x in ps and w in (None, n) for b, e, n, ps in ms)   # x: a parameter around q
    def passed(m, v, w):   # a parameter v of method w that a call of it passes the view the class is given (its constructor's)
        b = next(b for b, e, n, ps in ms if b < m.start() < e and n == w); p = t.rindex(')', 0, b)
        ns = re.findall(r'(\w+)\s*(?:,|$)', t[t.rindex('(', 0, p) + 1:p]); n = ns.index(v) if v in ns else -1
        for q, args in calls(w) if n >= 0 else []:
            a = [x.strip() for x in re.split(r',(?![^()]*\))', args[1:-1])]
            if n < len(a) and param(q, a[n], os.path.basename(path)[:-5]): return True
    def inside(m):   # the id a look-up is made in: a look-up chained before it, or a variable holding one, or a parameter
        c = re.search(r'%s\s*\.\s*$' % LOOKUP.pattern, t[max(0, m.start() - 200):m.start()])   # that calls pass one
        a = re.search(r'(?<![\w.])(\w+)\s*\[[^\[\]]*\]\s*\.\s*$', t[max(0, m.start() - 80):m.start()])
        if a and arrs.get(a.group(1)): return tuple(sorted(arrs[a.group(1)]))   # on an item of an array of look-ups: in each
        v = re.search(r'(?<![\w.])(\w+)\s*\.\s*$', t[max(0, m.start() - 80):m.start()])
        w = [w for b, e, w, ps in ms if v and b < m.start() < e and v.group(1) in ps]
        for q, args in calls(w[0]) if w and not c else []:
            l = list(LOOKUP.finditer(args))
            x = l[-1].group(2) if l else next((var[a] for a in re.findall(r'\w+', args) if a in var and not param(q, a)), None)
            if x: return x
        return c.group(2) if c else var.get(recv(m))
    def held(m):   # ('lay', x): made on a variable that only holds layout x; ('', None): on one only given a view by name
        g = re.search(r'(?<![\w.])(\w+)\s*\.\s*get\s*\(\s*(\w*)\s*\)\s*\.\s*$', t[max(0, m.start() - 80):m.start()])
        if g and g.group(1) in lists: return item(g.group(1), g.group(2))   # on an item of a list of inflated layouts
        r = recv(m, True); a = {('', None)} if r == '<given>' else asg.get(r, ())
        for b, e, _, _ in [z for z in ms if z[0] < m.start() < z[1]]:   # the last assignment before it in its method
            near = [x for p, x in at.get(r, ()) if b < p < m.start()]
            if near:
                if near[-1][0] in ('lay', 'lays', 'stub'): return near[-1]
                break
        if r is None:   # a parameter: what the file's calls of its method pass (bindViews(this.rootView))
            v = re.search(r'(?<![\w.])(\w+)\s*\.\s*$', t[max(0, m.start() - 80):m.start()])
            w = [w for b, e, w, ps in ms if v and b < m.start() < e and v.group(1) in ps]
            if w and passed(m, v.group(1), w[0]): return ('given', None)   # passed the view the class is given
            for _, call in calls(w[0]) if w else []:
                for x in re.findall(r'\w+', call):
                    if len(asg.get(x, ())) == 1 and next(iter(asg[x]))[0] in ('lay', ''): return next(iter(asg[x]))
        return a.copy().pop() if len(a) == 1 and next(iter(a))[0] in ('lay', 'lays', 'stub', '') else None
    inner = lambda q: max([d['bin'] for d in classes.values() if d['file'] == path and d['b'] < q < d['e']] or [None], key=lambda b: b and classes[b]['b'])
    lp = {}   # (id, class) -> the layout whose LayoutParams the code casts its params to (in that class: a holder of its own)
    for m in re.finditer(r'\(\s*(RelativeLayout|LinearLayout|FrameLayout)\s*\.\s*LayoutParams\s*\)\s*\(?\s*([^;]*?)\.\s*getLayoutParams\s*\(', t):
        l = list(LOOKUP.finditer(m.group(2))); v = re.search(r'(\w+)\s*\)?\s*$', m.group(2))
        i = l[-1].group(2) if l else v and var.get(v.group(1))
        if i: lp[(i, inner(m.start()))] = 'android.widget.' + m.group(1)
    for m in re.finditer(r'(?<![\w.])(\w+)\s*\.\s*setLayoutParams\s*\(\s*(?:new\s+([\w.]+)\s*\(|(\w+)\s*\))', t):   # params it sets
        ty = m.group(2) or (lambda d: d and d.group(1))(re.search(r'([\w.]+)\s+%s\s*=' % m.group(3), t))
        ty = ty and ty.split('.')[-2:] if ty and '.' in ty else ty and [(lambda i: i and i.group(1))(
            re.search(r'\bimport\s+android\.widget\.(\w+)\.%s\s*;' % ty, t)), ty]
        if ty and ty[0] in ('RelativeLayout', 'LinearLayout', 'FrameLayout') and ty[1] == 'LayoutParams' and var.get(m.group(1)):
            lp.setdefault((var[m.group(1)], inner(m.start())), 'android.widget.' + ty[0])
    for m in re.finditer(r'\b(?:Integer\.parseInt|Integer\.valueOf|Long\.parseLong)\s*\(\s*(\w+)\s*\.\s*getText\s*\(', t):
        if var.get(m.group(1)): idattrs[var[m.group(1)]]['text'] = '1'   # a text the code reads as a number holds one
    for m in re.finditer(r'\(\s*AnimationDrawable\s*\)\s*\(?\s*(\w+)\s*\.\s*get(Drawable|Background)\s*\(', t):
        if var.get(m.group(1)): anims[var[m.group(1)]] = 'src' if m.group(2) == 'Drawable' else 'background'
    top0 = classes.get(f['pkg'] + '.' + os.path.basename(path)[:-5])
    ctor = [ps for b, e, w, ps in ms if w == os.path.basename(path)[:-5]]   # the root a helper is given, cast: the layout's root
    f['rootcast'] = [resolve(m.group(1), path) for m in re.finditer(r'=\s*\(\s*(%s)\s*\)\s*(\w+)\s*;' % TYPE, t) if any(m.group(2) in ps for ps in ctor)]
    upvar = {}   # the look-ups that the superclasses' files assign to their variables (sendBtn in BaseImDetailView)
    for c in (chain(top0['bin'])[1:] if top0 else [])[::-1]:
        if c in classes: upvar.update(files[classes[c]['file']].get('var', {}))
    casts = [(m.group(1), var.get(m.group(2)) or upvar[m.group(2)], m.start()) for m in re.finditer(r'\(\s*\(\s*(%s)\s*\)\s*(\w+)\s*\)' % TYPE, t)
             if var.get(m.group(2)) or upvar.get(m.group(2))]
    if f['rootcast'] and re.search(r'\bthis\s*\(\s*[^;]*?\binflate\s*\(\s*[\w.]*?R\s*\.\s*layout\s*\.\s*(\w+)', t):   # this(inflate(R.layout.x), ..)
        roots[re.search(r'\bthis\s*\(\s*[^;]*?\binflate\s*\(\s*[\w.]*?R\s*\.\s*layout\s*\.\s*(\w+)', t).group(1)] += f['rootcast']
    aid = lambda m: ('android:' if m.group(1).endswith('android.') else '') + m.group(2)   # android.R.id.x: @android:id/x
    lpof = lambda i, q: lp.get((i, inner(q))) or next((v for (j, c), v in sorted(lp.items(), key=str) if j == i), None)
    f['looks'] = [(m.start(), aid(m), None if CHAINED.match(t, m.end()) else typeof(t, m.start(), path), inside(m), lpof(m.group(2), m.start()), held(m))
                  for m in LOOKUP.finditer(t) if aid(m) != 'android:content']   # the window's own
    getters = {m.group(1): m.group(3) for m in re.finditer(r'\b(\w+)\s*\(\s*\)\s*\{\s*return\s+%s\s*;\s*\}' % LOOKUP.pattern, t)}
    casts += [(m.group(1), i, m.start()) for w, i in getters.items()   # ((TextView) getHornView()), the getter returning a look-up
              for m in re.finditer(r'\(\s*(%s)\s*\)\s*%s\s*\(\s*\)' % (TYPE, w), t)]
    first = {}
    for l in f['looks']: first.setdefault(l[1], l)
    f['looks'] += [(first[i][0], i, resolve(c, path)) + first[i][3:] if i in first else (q, i, resolve(c, path), None, None, None)
                   for c, i, q in casts]   # ((TextView) sendBtn).setText(..)
    f['looks'] += [(m.start(), aid(m), 'android.widget.FrameLayout', None, None, None)   # a fragment's container
                   for m in re.finditer(r'\.\s*(?:replace|add)\s*\(\s*([\w.]*?)R\.id\.(\w+)\s*,', t)]
    top = classes.get(f['pkg'] + '.' + os.path.basename(path)[:-5]); sc = re.search(r'\bsetContentView\s*\(\s*(?:[\w.]*R\s*\.\s*layout|(%s)\s*\(\s*\))' % '|'.join({w for _, w in rets}), t)
    for base, look in IMPLIED.items():   # the views that a ListActivity / TabActivity looks up itself
        if top and sc and base in chain(top['bin']): f['looks'] += [(sc.end(), i, ty, p, None, None) for i, ty, p in look]
    f['looks'] = [l if l[3] != l[1] else l[:3] + (None,) + l[4:] for l in f['looks']]
    for m in re.finditer(r'\b(?:(new)\s+(%s)\s*[(<]|(extends)\s+(%s))' % (TYPE, TYPE), t):
        uses[(m.group(2) or m.group(4)).split('.')[-1]].append((path, m.start(), m.group(1) or m.group(3), m.group(2) or m.group(4)))
    for m in re.finditer(r'(?<![\w.])([A-Z]\w*)\s*\.\s*(\w+)\s*\(', t):   # a static factory (BottomBar.createDefault(..)): as new
        if (m.group(1), m.group(2)) in factories: uses[m.group(1)].append((path, m.start(), 'new', m.group(1)))
    fills = re.search(r'R\s*\.\s*layout\s*\.\s*(\w+)\s*,\s*this\s*[,)]', t)   # a view that inflates its layout into itself
    f['self'] = top and f['looks'] and not fills and VIEW in chain(top['bin']) and top['bin']
    if f['self']:   # a view's look-ups in itself (no receiver, no layout named before): inside its element
        mine = [l for l in f['looks'] if re.search(r'(?:^|[^.\s]|\bthis\s*\.)\s*$', t[max(0, l[0] - 40):l[0]]) and not nearest(f, l[0])]
        selfs[f['self']] += [l[1:] for l in mine]; f['looks'] = [l for l in f['looks'] if l not in mine]
    if not f['refs']: continue
    f['nested'] = sorted((d for d in classes.values() if d['file'] == path and '$' in d['bin']), key=lambda d: -d['b'])
    mains = [n for p, n in f['refs'] if re.search(r'(setContentView\s*\(|\breturn)\s*[\w.]*$', t[max(0, p - 60):p])
             or any(b < p < e and w == 'onCreateView' for b, e, w, _ in f['methods'])]
    f['main'] = fills.group(1) if fills else (mains or [f['refs'][0][1]])[0]
    mp = next(p for p, n in f['refs'] if n == f['main']) if not fills else None   # setContentView(getLayout()): each layout it gives
    f['mains'] = sorted({n for p, n in f['refs'] if p == mp} | {f['main']})
    f['window'] = bool(sc) and top and bool({'android.app.Activity', 'android.app.Dialog'} & set(chain(top['bin'])))
    if f['window'] and 'android.app.Activity' in chain(top['bin']):   # android:onClick handlers: public, one View, called nowhere
        for m in re.finditer(r'(@Override\s+)?\bpublic\s+void\s+(\w+)\s*\(\s*(?:final\s+)?View\s+\w+\s*\)\s*\{', t):
            w = m.group(2); body = t[m.end() - 1:close(t, m.end() - 1)]
            if m.group(1) or len(re.findall(r'(?<![\w.])%s\s*\(' % w, t)) > 1 or any(re.search(r'\.\s*%s\s*\(' % w, g['t'])
                    and re.search(r'\b%s\b' % top['bin'].split('.')[-1], g['t']) for g in files.values()): continue
            heard = set(re.findall(r'R\s*\.\s*id\s*\.\s*(\w+)\s*\)\s*\)?\s*\.\s*setOn\w*ClickListener', t))
            heard |= {var[v] for v in re.findall(r'(?<![\w.])(\w+)\s*\.\s*setOn\w*ClickListener', t) if v in var}
            handlers[f['main']].append((w, re.findall(r'getId\s*\(\s*\)\s*==\s*[\w.]*R\s*\.\s*id\s*\.\s*(\w+)', body), heard))
    f['delegate'] = not mains and not fills and re.search(r'\b(?:inflate|setContentView)\s*\(\s*(?:[\w.()]+\s*,\s*)?get\w*\(\s*\)', t)
    for m in re.finditer(r'\(\s*(%s)\s*\)\s*%s\binflate\s*\(\s*[\w.]*?R\s*\.\s*layout\s*\.\s*(\w+)' % (TYPE, CHAIN), t):
        end = close(t, t.index('(', t.rfind('inflate', 0, m.start(2))))
        if not t[end:].lstrip().startswith('.'): roots[m.group(2)].append(resolve(m.group(1), path))

def hosts(path, seen):   # (layout, id) a helper file's look-ups go to: where its classes are made (in the view
    out = set()            # passed to the constructor, if it is a look-up or a variable holding one) or extended
    for c, b in files[path]['cls'].items():
        for g, s, kind, written in uses[c] if '$' not in b else []:
            if (g, s) in seen or resolve(written, g) != b: continue
            seen.add((g, s)); f = files[g]; p = None
            if kind == 'new':
                a = f['t'].index('(', s); args = f['t'][a:close(f['t'], a)]
                l = [x for x in LOOKUP.finditer(args) if not (lambda c: c and 'android.view.ViewGroup' not in chain(resolve(c.group(1), g)))(
                    re.search(r'\(\s*(%s)\s*\)\s*$' % TYPE, args[:x.start()]))]   # not one cast to a view that holds none (ViewStub)
                p = l[-1].group(2) if l else next((f['var'][w] for w in re.findall(r'\w+', args) if w in f['var']), None)
                st = re.search(r'(\w+)\s*\)?\s*\.\s*inflate\s*\(\s*\)', args)   # given what a ViewStub inflates: the stub's layout
                st = st and ([x for q, x in f.get('at', {}).get(st.group(1), ()) if q < s and x[0] == 'id'][-1:] or [('id', st.group(1))])[0][1]
                if st and f['refs'] and any(stubpick(lay, st) for lay in place(f, s)):
                    out |= {(stubpick(lay, st), None) for lay in place(f, s) if stubpick(lay, st)}; continue
            top = max([d for d in classes.values() if d['file'] == g and d['b'] < s < d['e']] or [None], key=lambda d: d and d['b'])
            ups = [files[classes[c]['file']] for c in (chain(top['bin'])[1:] if top else []) if c in classes and files[classes[c]['file']].get('refs')]
            inh = [(u, w) for w in (re.findall(r'\w+', args) if kind == 'new' else []) for u in ups[:1]
                   if not re.search(r'\b%s\s*=[^=]' % w, f['t']) and re.search(r'\b%s\s*=[^=]' % w, u['t'])]
            up = ups[0] if ups and not f['refs'] else None
            down = {files[classes[c]['file']]['main'] for c in (subs[top['bin']] if top and not f['refs'] else ())
                    if files[classes[c]['file']].get('refs')}
            if down: out |= {(x, None) for x in down}   # made in a file that names no layout: its subclasses'
            elif inh: out |= {(inh[0][0]['main'], inh[0][0]['var'].get(inh[0][1]))}   # given a view its superclass sets (rootView)
            elif up: out |= {(up['main'], None)}   # made in a file that names no layout: its superclass's
            elif not f['refs']: out |= {(lay, p or q) for lay, q in hosts(g, seen)}   # in the view it is given there, if any
            else: out |= {(lay, p) for lay in (place(f, s) if kind == 'new' else {f['main']})}
    return out
for path, f in files.items():
    hs = hosts(path, set()) if f.get('looks') else ()
    top = classes.get(f['pkg'] + '.' + os.path.basename(path)[:-5])   # the window whose content view it has (a superclass's)
    win = f if f.get('window') else None if f.get('refs') and re.search(r'(?<![\w.])setContentView\s*\(', f['t']) or not top else next(
        (files[classes[c]['file']] for c in chain(top['bin'])[1:] if c in classes and files[classes[c]['file']].get('window')), None)
    for lay, p in hs if f.get('rootcast') else ():
        if not p: roots[lay] += f['rootcast']
    for l in f.get('looks', []) if f.get('refs') else []:
        if l[5] and l[5][0] == 'lay': add(ids, l[5][1], l[1:], None)   # made on a variable holding an inflated layout
        elif l[5] and l[5][0] == 'lays':
            for lay in l[5][1]: add(ids, lay, l[1:], None)
        elif l[5] and l[5][0] == 'stub':   # made on what a ViewStub inflates: in the stub's layout
            for lay in place(f, l[0]): add(ids, stublay(lay, l[5][1]), l[1:], None)
        elif win and re.search(r'(?:^|[^.\s]|\bthis\s*\.)\s*$', f['t'][max(0, l[0] - 40):l[0]]):
            for lay in win['mains']: add(ids, lay, l[1:], None)   # an activity's or dialog's own findViewById: its content view
        elif l[5] and hs and not nearest(f, l[0]) and (l[5][0] == 'given' or not any(d['b'] < l[0] < d['e'] for d in f['nested'])) and not re.search(r'\b(?:this|super)\s*\([^;]*R\s*\.\s*layout\b', f['t']):   # made on a view the file is given (a constructor's argument)
            for lay, p in hs: add(ids2, lay, l[1:], p)
        else:
            for lay in place(f, l[0]): add(ids, lay, l[1:], None)
    if f.get('looks') and not f['refs']:
        for lay, p in hs:
            for l in f['looks']:
                if l[5] and l[5][0] == 'stub': add(ids2, stublay(lay, l[5][1]), l[1:], None)
                else: add(ids2, lay, l[1:], p)

need = {}   # layout -> {id: exact type}
if os.path.exists('/tmp/layouts_needed.md'):
    for line in open('/tmp/layouts_needed.md'):
        m = re.match(r'([^#:][^:]*?):\s+(.*)', line.strip())   # `a_layout and b_layout: ...`: the layouts named before the colon
        d = {}
        p = m and re.match(r'(\w+) is a plain ([\w.]+)', m.group(2))
        if p: d[p.group(1)] = p.group(2)
        pend = []
        for tok, ty in re.findall(r'(\w+)|\(([^)]*)\)', m.group(2)) if m and not p else []:
            if tok: pend.append(tok); continue
            for i in pend if re.match(r'\s*[A-Z]|\s*[a-z]+\.[\w.]*[A-Z]', ty) else []: d[i] = ty
            pend = []
        for lay in re.findall(r'\w+', m.group(1)) if m else []:
            if os.path.exists(os.path.join(LAYOUT, lay + '.xml')): need.setdefault(lay, {}).update(d)

def exact(ty):   # a type as the lines give it: `TextView`, `a.b.C`, or `C (hint: its package path)`
    name = re.match(r'\s*([\w.]+)', ty).group(1); hint = re.findall(r'\w+/[\w/]+', ty)
    if '.' in name or name == 'View': return name if '.' in name else VIEW
    for pkg in ('android.widget.', 'android.view.', 'android.webkit.'):
        if pkg + name in jar: return pkg + name
    found = sorted((not any(h in d['file'] for h in hint), b) for b, d in classes.items() if re.split(r'[.$]', b)[-1] == name)
    return found[0][1] if found else name

# ---- write
import sys
verbose = '-v' in sys.argv
aar = {os.path.basename(x): x for x in glob.glob('target/aar/*/res/layout/*.xml')}
def pick(name, i, ts):   # the type to write; counts what can't hold the code's cast
    m = merge(ts); u = usable(m)
    if len(set(t if t and VIEW in chain(t) else VIEW for t in ts) - {VIEW, m}):
        report['ids cast to unrelated types (taken: %s)' % ('common superclass' if m not in ts else 'the subclass')] += 1
        if verbose: print('  %s/%s: %s -> %s' % (name, i, sorted(set(map(str, ts))), u))
    if m not in chain(u):
        report['ids written as a superclass of their cast type'] += 1
        if verbose: print('  %s/%s: %s written as %s' % (name, i, m, u))
    return u
def line(b, i, ind, p=''):   # p: how the parent lines up its children ('vertical', 'horizontal': a LinearLayout)
    a = dict(attrs.get(i, {}))   # a plain View, which wrap_content stretches to all its parent gives: a line across a
    w, h = ('match_parent', '1dp') if p == 'vertical' else ('1dp', 'match_parent') if p == 'horizontal' else ('match_parent',) * 2
    d = '40dp' if 'android.widget.ImageView' in chain(b) else 'wrap_content'   # a picture: 40dp square (Glide sizes a wrap_content one to the screen)
    w, h = a.pop('layout_width', w if b == VIEW else d), a.pop('layout_height', h if b == VIEW else d)
    a = ''.join(' android:%s="%s"' % x for x in sorted(a.items()))   # LinearLayout, else as big as its parent (a cover)
    if i.startswith('#'): return '%s<%s android:layout_width="%s" android:layout_height="%s"%s />' % (ind, tag(b), w, h, a)
    i = '@android:id/' + i[8:] if i.startswith('android:') else '@+id/' + i
    return '%s<%s android:id="%s" android:layout_width="%s" android:layout_height="%s"%s />' % (ind, tag(b), i, w, h, a)
import xml.etree.ElementTree as ET
NS = '{http://schemas.android.com/apk/res/android}'
def kept(text):   # a written layout: id -> (type, parent id, order) (None: the root), id -> its other android: attributes
    was, attrs = {}, {}
    def walk(e, p):
        b = e.get('class') if e.tag == 'view' else e.tag if '.' in e.tag else exists('android.widget.' + e.tag) or \
            exists('android.view.' + e.tag) or exists('android.webkit.' + e.tag) or VIEW
        i = e.get(NS + 'id', '').split('/')[-1] or None
        if e.get(NS + 'id', '').startswith('@android:'): i = 'android:' + i
        if i or p == '<root>':
            was[i if p != '<root>' else None] = (b, p if p != '<root>' else None, len(was))
            a = {k[len(NS):]: v for k, v in e.attrib.items() if k.startswith(NS) and k[len(NS):] not in ('id', 'orientation')
                 and not (k[len(NS):] in ('layout_width', 'layout_height') and v == ('match_parent' if p == '<root>' else 'wrap_content'))}
            if p == '<root>': a.update({'id': e.get(NS + 'id')} if e.get(NS + 'id') else {}); attrs[None] = a   # the root's, its id too
            elif i and a: attrs[i] = a
        for c in e: walk(c, i if i else p if p != '<root>' else None)
    walk(ET.fromstring(text.encode()), '<root>')
    return was, attrs
written, report = 0, collections.Counter()
for lay, d in list(ids.items()) + list(ids2.items()):   # the layouts of the ViewStubs the code inflates exist before the writing
    for i, ts in list(d.items()):
        if i in inflated and 'android.view.ViewStub' in ts: stublay(lay, i)
for fn in sorted(os.listdir(LAYOUT)):
    name, path = fn[:-4], os.path.join(LAYOUT, fn)
    old = open(path).read()
    if old.strip() != PLACEHOLDER and MARK not in old[:200]: continue
    if fn in aar:   # a served AAR has it: its layout
        x = open(aar[fn]).read(); d = re.match(r'\s*<\?xml[^>]*\?>\s*', x); d = d.end() if d else 0
        x = '<?xml version="1.0" encoding="utf-8"?>\n%s\n%s' % (MARK, x[d:])
        if x != old: open(path, 'w').write(x)
        written += 1; report['layouts copied from a served AAR'] += 1; continue
    kids = [(pick(name, i, ts), i) for i, ts in ids.get(name, {}).items()]
    kids += [(pick(name, i, ts), i) for i, ts in ids2.get(name, {}).items() if i not in ids.get(name, {})]
    for i, ty in need.get(name, {}).items():
        kids = [k for k in kids if k[1] != i] + [(exact(ty), i)]
        if exact(ty) in classes and not classes[exact(ty)]['ok']: report['listed types that can not be inflated (not in the build, or no public (Context, AttributeSet) constructor): %s' % exact(ty)] += 1
    root = usable(merge(roots[name])) if roots.get(name) else 'android.widget.LinearLayout'
    group = lambda b: 'android.view.ViewGroup' in chain(b) and 'android.widget.AdapterView' not in chain(b)
    par = collections.defaultdict(set, {k: set(v) for k, v in parents.get(name, {}).items()}); kind = dict((i, b) for b, i in kids)
    was, attrs = kept(old) if MARK in old[:200] else ({}, {})   # what an earlier run (or a hand since) wrote: its ids stay
    for i, (b, p, n) in sorted(((i, v) for i, v in was.items() if i), key=lambda x: x[1][2]):
        if i not in kind or kind[i] in chain(b): kind[i] = b   # a more specific type written since stays
        if p and not par.get(i) and p in was: par[i].add(p)
    kind = dict(sorted(kind.items(), key=lambda x: was[x[0]][2] if x[0] in was else len(was)))   # in the order written
    if was.get(None) and not roots.get(name): root = was[None][0]
    todo = [(root, None)] + [(b, i) for b, i in kids]
    while todo:   # the ids a view class looks up in itself go inside its element
        b, k = todo.pop()
        for i, ty, p, l, _ in selfs.get(b, []) if group(b) else []:
            if i not in kind: kind[i] = pick(name, i, [ty]); todo.append((kind[i], i))
            if p or k: par[i].add(p or k)
            if l: lps[name][i].append(l)
    for i in list(kind):
        if any(i in par.get(k, ()) for k in kind): kind[i] = kind[i] if group(kind[i]) else 'android.widget.FrameLayout'
    for k in list(kind):   # a pull-to-refresh view lays out its second child as its content: the layout's first list
        if any(files[classes[c]['file']].get('holder') for c in chain(kind[k]) if c in classes) and not any(k in par[j] for j in kind):
            j = next((j for j in kind if j != k and not par[j] & set(kind) and
                      {'android.widget.AbsListView', 'android.widget.ScrollView'} & set(chain(kind[j]))), None)
            if j: par[j].add(k)
    for i, hs in lps.get(name, {}).items():   # the parent of a view whose LayoutParams the code casts
        if i not in kind: continue
        h = collections.Counter(hs).most_common(1)[0][0]; ps = [k for k in par.get(i, ()) if k in kind]
        for k in ps:
            if kind[k] in (VIEW, 'android.widget.FrameLayout', 'android.widget.LinearLayout', 'android.widget.RelativeLayout'): kind[k] = h
        if not ps and not roots.get(name): root = h
    for i, hs in lps.get(name, {}).items():   # one whose parent must be another layout than the root: in a plain one of those
        h = collections.Counter(hs).most_common(1)[0][0]
        if i in kind and not [k for k in par.get(i, ()) if k in kind] and h not in chain(root):
            kind = dict(sum((([('#' + i, h)] if k == i else []) + [(k, b)] for k, b in kind.items()), [])); par[i] = {'#' + i}
    for i in kind:   # attributes the code implies: a number as a text it parses, an animation it starts, a ViewStub's layout
        for k, v in idattrs.get(i, {}).items():
            if 'android.widget.TextView' in chain(kind[i]) and 'android.widget.EditText' not in chain(kind[i]): attrs.setdefault(i, {}).setdefault(k, v)
        if kind[i] == 'android.view.ViewStub' and 'layout' not in attrs.get(i, {}) and (stubpick(name, i) or i in inflated):
            attrs.setdefault(i, {})['layout'] = '@layout/' + stublay(name, i)
        if i in anims and not {'src', 'background'} & set(attrs.get(i, {})) and (anims[i] == 'background' or 'android.widget.ImageView' in chain(kind[i])):   # read as an AnimationDrawable: a plain animation-list
            attrs.setdefault(i, {})[anims[i]] = '@drawable/kk_loading_animation_list'
    for w, cmp, heard in handlers.get(name, []):   # an android:onClick handler: on the views its body tells apart, else the
        if any(a.get('onClick') == w for a in attrs.values()): continue   # view its name names, else the screen's one
        free = [i for i in kind if not i.startswith('#') and i not in heard and 'onClick' not in attrs.get(i, {})   # button
                and 'android.widget.EditText' not in chain(kind[i])]   # with no listener, else a plain button of its own
        on = [i for i in cmp if i in kind]
        on += [j for j in kind if j not in on and re.sub(r'\d+$', '', j) in {re.sub(r'\d+$', '', i) for i in on if re.search(r'\d$', i)}]
        ws = [x.lower() for x in re.findall(r'[A-Z]?[a-z]+', w) if x.lower() not in ('on', 'click', 'do', 'dialog', 'btn', 'button', 'go')]
        hit = lambda i: sum(any(x == y or len(x) > 2 and x in y for y in i.split('_')) for x in ws)
        named = sorted((-(hit(i) - 0.1 * (len(i.split('_')) - hit(i))), n, i) for n, i in enumerate(free) if ws and hit(i) >= (len(ws) - 1 if len(ws) > 2 else len(ws)))
        buttons = [i for i in free if 'android.widget.Button' in chain(kind[i])]
        on = on or [named[0][2]] if named else on or buttons if len(buttons) == 1 else on
        if not on: on = ['#' + w]; kind['#' + w] = 'android.widget.Button'
        for i in on: attrs.setdefault(i, {})['onClick'] = w
        report['android:onClick handlers wired'] += 1
        if verbose: print('  %s: %s on %s' % (name, w, on))
    lin = lambda b, top=False: 'vertical' if b.endswith('ScrollView') or top and tag(b) == 'LinearLayout' else \
        'horizontal' if 'android.widget.LinearLayout' in chain(b) else ''   # how a layout lines up its children
    def tree(i, ind, seen, p):   # an element with the ids looked up in it
        sub = [k for k in kind if i in par.get(k, ()) and k not in seen]
        if not sub: return [line(kind[i], i, ind, p)]
        out = sum((tree(k, ind + '    ', seen | {i, k}, lin(kind[i])) for k in sub), [])
        return [line(kind[i], i, ind, p)[:-3] + '>'] + wrap(kind[i], out, ind + '    ') + [ind + '</%s>' % tag(kind[i]).split()[0]]
    def wrap(b, out, ind):   # a ScrollView holds one child
        if not b.endswith('ScrollView') or len(out) < 2: return out
        return [ind + '<LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">'] + \
            ['    ' + x for x in out] + [ind + '</LinearLayout>']
    kids = [(b, i) for i, b in kind.items()]
    if kids and not group(root):
        report['children dropped (root %s)' % root] += 1; kids = []
        if verbose: print('  %s: root %s holds no children' % (name, root))
    body = wrap(root, sum((tree(i, '    ', {i}, lin(root, True)) for b, i in kids if not par.get(i, set()) & set(kind)), []), '    ')
    rt = tag(root); orient = ' android:orientation="vertical"' if rt == 'LinearLayout' else ''
    orient += ''.join(' android:%s="%s"' % x for x in sorted(attrs.get(None, {}).items()) if x[0] not in ('orientation', 'layout_width', 'layout_height'))
    xml = '<?xml version="1.0" encoding="utf-8"?>\n%s\n<%s xmlns:android="http://schemas.android.com/apk/res/android"\n' \
          '    android:layout_width="%s" android:layout_height="%s"%s' % (MARK, rt, attrs.get(None, {}).get('layout_width', 'match_parent'),
                                                                    attrs.get(None, {}).get('layout_height', 'match_parent'), orient)
    xml += (' />\n' if not body else '>\n' + '\n'.join(body) + '\n</%s>\n' % rt.split()[0])
    if xml != old: open(path, 'w').write(xml)
    written += 1; report['ids written'] += len(kids); report['layouts with no ids'] += not kids
print('layouts written: %d' % written)
for k, v in sorted(report.items()): print('%s: %d' % (k, v))
