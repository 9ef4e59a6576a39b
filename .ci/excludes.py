#!/usr/bin/env python3
"""Recomputes the staged build: compiles src/main/java (+ stubs/ + aapt's R) with javac, drops first-commit files that
fail until the rest compiles, then rewrites pom.xml's <excludes> and README's "Not yet in the build" list (which must stay
the README's last section). A new file under src/main/java that fails is excluded too (and listed as waiting for the files
it is written for); errors in stubs/ are printed and the exit code is 1.
Run from the project root after adding classes: python3 .ci/excludes.py [--check]"""
import subprocess,re,os,sys,collections
check='--check' in sys.argv
top=subprocess.run(['git','rev-parse','--show-toplevel'],capture_output=True,text=True).stdout.strip(); os.chdir(top)
root='src/main/java'
first=subprocess.run(['git','rev-list','--max-parents=0','HEAD'],capture_output=True,text=True).stdout.split()[-1]
firstfiles=set(l[len(root)+1:] for l in subprocess.run(['git','ls-tree','-r','--name-only',first,root],capture_output=True,text=True).stdout.split('\n') if l.endswith('.java'))
allf=sorted(os.path.join(d,f)[len(root)+1:] for d,_,fs in os.walk(root) for f in fs if f.endswith('.java'))
work='target/regen'; os.makedirs(work+'/gen',exist_ok=True)
cpf='target/regen/cp.txt'
if not os.path.exists(cpf) or os.path.getmtime(cpf) < os.path.getmtime('pom.xml'):
    subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile='+os.path.abspath(cpf)],check=True,capture_output=True)
CP=open(cpf).read().strip()
subprocess.run(['aapt','package','-f','-m','-J',work+'/gen','-M','src/main/AndroidManifest.xml','-S','src/main/res','-I','/usr/share/android-framework-res/framework-res.apk','-F',work+'/res.ap_'],check=True,capture_output=True)
extra=[os.path.join(d,f) for d,_,fs in os.walk(work+'/gen') for f in fs if f.endswith('.java')]
if os.path.isdir('stubs'): extra+=[os.path.join(d,f) for d,_,fs in os.walk('stubs') for f in fs if f.endswith('.java')]
new=[f for f in allf if f not in firstfiles]
excl=set(f for f in allf if f in firstfiles and re.search(r'\.\d\.java$',f))
rounds=0; first_err=None; newerr=''
while True:
    files=[os.path.join(root,f) for f in allf if f not in excl]
    open(work+'/files.txt','w').write('\n'.join(files+extra))
    subprocess.run(['rm','-rf',work+'/out'])
    r=subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-proc:none','-d',work+'/out','-cp',CP,'-encoding','UTF-8','@'+work+'/files.txt'],capture_output=True,text=True)
    if first_err is None: first_err=r.stderr
    bad=set(); newbad=[]
    for m in re.finditer(r'^(\S+\.java):\d+: error',r.stderr,re.M):
        p=m.group(1); rel=p[len(root)+1:] if p.startswith(root+'/') else None
        if rel is not None: bad.add(rel)
        else: newbad.append(p)
    rounds+=1
    if not bad:
        if r.returncode!=0:
            newerr=r.stderr
        break
    excl|=bad
print('%d rounds; %d files compile, %d first-commit files excluded, %d new files waiting'%(rounds,len(allf)-len(excl),len(excl&firstfiles),len(excl-firstfiles)))
if newerr:
    print('ERRORS in files that are not first-commit files (the build fails):'); print(newerr[:20000])
# reasons
err=first_err.split('\n'); cur=None; miss=collections.defaultdict(collections.Counter)
for l in err:
    m=re.match(r'^'+root+r'/(\S+\.java):\d+: error: (.*)',l)
    if m: cur=m.group(1)
    m2=re.search(r'symbol:\s+class (\w+)',l)
    if m2 and cur: miss[cur][m2.group(1)]+=1
    m3=re.search(r'package (\S+) does not exist',l)
    if m3 and cur: miss[cur][m3.group(1)]+=1
groups=collections.OrderedDict()
for f in sorted(excl):
    base=os.path.basename(f)[:-5]; pkg=os.path.dirname(f).replace('/','.')
    if f not in firstfiles:
        k=(pkg,'new classes that the files above use, waiting with them')
    elif re.search(r'\.\d$',base):
        k=(pkg,'split part of %s.java: its members move into that class'%base.split('.')[0])
    elif miss.get(f): k=(pkg,'waits for the missing `%s`'%miss[f].most_common(1)[0][0])
    else: k=(pkg,'waits for classes that are not yet in the build themselves')
    groups.setdefault(k,[]).append(base+'.java')
merged=collections.OrderedDict()
for (pkg,why),fs in groups.items():
    if len(fs)<3 and why.startswith('waits for the missing'):
        m=merged.setdefault((pkg,'other'),[[],set()]); m[0].extend(fs); m[1].add(why.split('`')[1])
    else: merged[(pkg,why)]=[fs,set()]
lines=[]
for (pkg,why),(fs,cls) in sorted(merged.items(),key=lambda kv:(kv[0][0],-len(kv[1][0]),kv[0][1])):
    if why=='other': why='waits for other missing classes (%s)'%', '.join('`%s`'%c for c in sorted(cls))
    lines.append('- %s, %s: %s'%(pkg,why,', '.join(sorted(fs))))
if not check:
    pom=open('pom.xml').read()
    body=''.join('            <exclude>%s</exclude>\n'%e for e in sorted(excl))
    pom=re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)',lambda m:m.group(1)+body.rstrip('\n')+m.group(3),pom,count=1,flags=re.S)
    open('pom.xml','w').write(pom)
    rd=open('README.md').read()
    i=rd.index('## Not yet in the build'); j=rd.index('\n- ',i)
    open('README.md','w').write(rd[:j+1]+'\n'.join(lines)+'\n')
    print('pom.xml and README.md rewritten')
sys.exit(1 if newerr else 0)
