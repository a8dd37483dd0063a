#!/usr/bin/env python3
"""Builds every file the game reads into src/main/resources from the text sources in tools/res.

Run from anywhere: python3 tools/make_resources.py

Art is placeholder only: every PNG is one plain colour of the size the code draws, or blank
(transparent) where the code draws it over text. Layouts are
those of ../shared/resources.md (archives, maps, sprite sets, tables, scripts, config).
"""
import os
import re
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, 'res')
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- basic writers

def png(w, h, rgb):
    """A w x h PNG of one opaque colour, or blank (fully transparent) when rgb is None."""
    pixel = bytes(rgb) if rgb else b'\0\0\0\0'
    raw = b''.join(b'\0' + pixel * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2 if rgb else 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def colour(name):
    """A stable plain colour per name, so placeholders of different things differ."""
    h = zlib.crc32(name.encode())
    return (64 + h % 160, 64 + (h >> 8) % 160, 64 + (h >> 16) % 160)


def name20(s):
    b = s.encode('ascii')
    assert len(b) <= 20, s
    return b + b'\0' * (20 - len(b))


def utf8(s, size):
    b = s.encode('utf-8')
    assert len(b) <= size, (s, size)
    return b + b' ' * (size - len(b))


def le16(v):
    return struct.pack('<h', v)


def archive(entries):
    """The .MID container: u8 count, count x (char[20] name, s32 offset, s32 size), then data."""
    assert 0 < len(entries) < 256
    offset = 1 + 28 * len(entries)
    index, data = b'', b''
    for name, blob in entries:
        index += name20(name) + struct.pack('<ii', offset + len(data), len(blob))
        data += blob
    return bytes([len(entries)]) + index + data


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def lines(path):
    """Non-blank, non-comment lines of a text source, split on tabs or spaces."""
    with open(path, encoding='utf-8') as f:
        for line in f:
            line = line.rstrip('\n')
            if line.strip() and not line.lstrip().startswith('#'):
                yield line


def midi():
    """A small valid one-track MIDI file: a few notes, looped by the player."""
    events = b''
    for note in (60, 64, 67, 72):
        events += b'\x00\x90' + bytes([note, 64]) + b'\x60\x80' + bytes([note, 0])
    events += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(events)) + events)


# ---------------------------------------------------------------- root files

def word_dat():
    texts = {}
    for line in lines(os.path.join(RES, 'word.txt')):
        index, text = line.split('\t', 1)
        texts[int(index)] = text.replace('\\n', '\n')
    count = max(texts) + 1
    assert count >= 228 and sorted(texts) == list(range(count)), 'word.txt must hold 0..N-1, N >= 228'
    out = le16(count)
    for i in range(count):
        b = texts[i].encode('utf-8')
        out += le16(len(b)) + b
    write('word.dat', out)


def duan_dat():
    values = {}
    for line in lines(os.path.join(RES, 'duan.txt')):
        key, value = line.split('\t', 1)
        values[key] = value
    out = bytes([int(values['flag0']), int(values['flag1'])])
    for i in range(8):
        b = values['value%d' % i].encode('utf-8')
        out += le16(len(b)) + b
    w, h = (int(v) for v in values['splash'].split('x'))
    image = png(w, h, colour('splash'))
    write('duan.dat', out + le16(len(image)) + image)


def goods_dat():
    rows, types = [], None
    for line in lines(os.path.join(RES, 'goods.txt')):
        fields = line.split('\t')
        if fields[0] == 'columns':
            types = list(''.join(fields[1:]).replace(' ', ''))
        else:
            assert types and len(fields) == len(types), ('goods.txt row has %d fields' % len(fields), line)
            rows.append(fields)
    body = le16(len(types)) + bytes({'s': 0, 'h': 1, 't': 2}[t] for t in types) + le16(len(rows))
    for row in rows:
        for t, v in zip(types, row):
            body += le16(int(v)) if t == 'h' else utf8(v, 20 if t == 's' else 80)
    write('goods.dat', struct.pack('<i', len(body) + 4) + body)


def shops():
    for line in lines(os.path.join(RES, 'shops.txt')):
        name, ids = line.split('\t', 1)
        ids = [int(v) for v in ids.split()]
        # count, one ignored byte, the goods.dat column that resolves the ids (0, the id)
        write(name + '.god', le16(len(ids)) + b'\0\0' + b''.join(le16(v) for v in ids))


# ---------------------------------------------------------------- sprite sets

def sprite_set(name, template, w, h):
    """Entries name.png/.mod/.frm/.act of a set read by SpriteBank.load.

    One module, the whole image, drawn with the entity position as its top-centre. Every set
    has 45 states (action * 3 + column; column 0 up, 1 down, 2 sideways), two frames each.
    A frame is 22 bytes: frame index, ticks, then s16 step x/y, body box x/y/w/h, attack box
    x/y/w/h. The body box is the sprite; walking (action 1) steps in the facing direction.
    """
    step = 4 if template == 'hero' else 2
    attacks = {5, 8, 10, 11} if template == 'hero' else {2}
    holds = {0, 1, 12} if template == 'hero' else {0, 1}
    mod = name20(name) + le16(1) + b''.join(le16(v) for v in (0, 0, w, h))
    frm = name20(name) + le16(1) + bytes([1]) + bytes([0]) + le16(-(w // 2)) + le16(0) + b'\0\0'
    act = name20(name) + le16(45)
    for state in range(45):
        action, col = divmod(state, 3)
        dx, dy = 0, 0
        if action == 1:
            dx, dy = ((0, -step), (0, step), (step, 0))[col]
        # follow-up state when the action ends: -1 loops, otherwise back to standing
        nxt = -1 if action in holds or (template == 'hero' and action == 2) else col
        act += name20('a%d' % state) + bytes([2]) + bytes([nxt & 0xff, 0, 0, 0, 0])
        for frame in range(2):
            hit = (0, 0, 0, 0)
            if action in attacks and frame == 1 or template == 'hero' and action == 4 and frame == 1:
                # in front of the body, on the facing side
                hit = ((-w // 2, -h // 2, w, h // 2), (-w // 2, h, w, h // 2), (w // 2, 0, w // 2 + 8, h))[col]
            act += bytes([0, 3]) + b''.join(le16(v) for v in (dx, dy, -(w // 2), 0, w, h) + hit)
    return [(name + '.png', png(w, h, colour(name))), (name + '.mod', mod), (name + '.frm', frm), (name + '.act', act)]


def sprites():
    """Sprite-set archives, with the entries loaders outside SpriteBank read from them."""
    sets = {}
    for line in lines(os.path.join(RES, 'sprites.txt')):
        arch, name, template, w, h = line.split()
        sets.setdefault(arch, []).extend(sprite_set(name, template, int(w), int(h)))
    # tieqiao.exp: char[20], s16 rows, s16 cols, rows x cols s16 (one row of zeros)
    sets.setdefault('hero.MID', []).insert(0, ('tieqiao.exp', name20('tieqiao') + le16(1) + le16(1) + le16(0)))
    for arch, entries in sets.items():
        write(arch, archive(entries))


# ---------------------------------------------------------------- images of the screens

def images():
    """Plain PNG archives of the title, HUD, shop, dialog, numbers and logo screens."""
    sizes = {
        'logo.MID': {'logo1.png': (120, 40), 'logo2.png': (120, 20)},
        'menu.MID': {'menu.png': (240, 320), 'bback.png': (120, 24), 'mback.png': (120, 320), 'mjian.png': (12, 12),
                     'mjian1.png': (12, 12), 'gs1.png': (200, 200), 'gs2.png': (200, 200), 'gs3.png': (200, 200),
                     'word.png': (96, 16), 'new.png': (64, 16), 'load.png': (64, 16), 'help.png': (64, 16),
                     'about.png': (64, 16), 'optin.png': (64, 16), 'end.png': (64, 16), 'top.png': (240, 30),
                     'key.png': (16, 16), 'keyx1.png': (16, 16), 'keyx2.png': (16, 16), 'keyx3.png': (16, 16),
                     'keyd.png': (16, 16), 'wjian.png': (12, 12)},
        'ui.MID': {'ui1.png': (240, 40), 'texp.png': (100, 6), 'exp.png': (100, 6), 'hp.png': (60, 6),
                   'mp.png': (60, 6), 'youer.png': (16, 16), 'face.png': (220, 20), 'boss.png': (129, 32)},
        'shop.MID': {'icon.png': (180, 180), 'leftright.png': (16, 16), 'money.png': (16, 16), 'select.png': (54, 18),
                     'word1.png': (130, 13), 'word2.png': (130, 78), 'hero.png': (40, 60), 'hhead1.png': (20, 20),
                     'text.png': (60, 16), 'kuaib.png': (18, 18), 'kuai.png': (18, 18), 'kuang.png': (20, 20),
                     'kuangs.png': (20, 20), 'tie.png': (100, 16), 'back1.png': (140, 27), 'mback.png': (140, 27),
                     'hes.png': (20, 20), 'kselect.png': (20, 20), 'lefttop.png': (40, 40), 'righttop.png': (40, 40),
                     'shophead.png': (80, 20)},
        'dialog.MID': {'touxiang.png': (608, 38), 'kuang.png': (40, 40), 'dialog.png': (16, 16),
                       'dialog1.png': (8, 16), 'word3.png': (32, 15), 'word4.png': (36, 18)},
        'numb.MID': {'number1.png': (100, 11), 'number2.png': (100, 11), 'number3.png': (70, 7),
                     'number4.png': (70, 7), 'number5.png': (70, 7)},
    }
    # Drawn over text: the HUD (bar, bars, digits, quick-slot icons) over the speech box and the
    # billing screen's title, and the title screens' top bar over the story and help pages.
    over_text = {'ui1.png', 'texp.png', 'exp.png', 'hp.png', 'mp.png', 'number4.png', 'number5.png', 'icon.png',
                 'money.png', 'number1.png', 'top.png'}
    for arch, entries in sizes.items():
        write(arch, archive([(n, png(w, h, None if n in over_text else colour(n))) for n, (w, h) in entries.items()]))
    write('gd.png', png(64, 32, colour('gd')))


# ---------------------------------------------------------------- maps and placements

COLLISION = {'free': 0, 'wall': 1, 'dug': 2, 'water': 3, 'npcblock': 4, 'dig3': 6, 'dig6': 7, 'dig9': 8}
LISTS = {'obj': 0, 'actor': 1, 'effect': 2}


def read_world(name, extra=()):
    """A world file: size and collision rects, and .mob placements."""
    size, rects, places = None, [], []
    path = os.path.join(RES, 'world', name + '.txt')
    for line in list(lines(path)) + list(extra):
        f = line.split()
        if f[0] == 'size':
            size = (int(f[1]), int(f[2]))
        elif f[0] == 'rect':
            rects.append((COLLISION[f[1]],) + tuple(int(v) for v in f[2:6]))
        else:
            places.append((LISTS[f[0]],) + tuple(int(v) for v in f[1:5]) + (f[5] if f[5] != '-' else '',)
                          + tuple(int(v) for v in f[6:8]))
    return size, rects, places


def map_entry(tileset, mob, size, rects):
    """Two layers of ground tile 1 (nothing on layer 1), then the collision bytes."""
    cols, rows = size
    cells = [[0] * cols for _ in range(rows)]
    for code, c, r, w, h in rects:
        for y in range(r, min(r + h, rows)):
            for x in range(c, min(c + w, cols)):
                cells[y][x] = code
    head = b'\0\0\0' + name20(tileset) + name20(mob) + bytes([2]) + le16(rows) + le16(cols) + b'\0\0'
    return head + b'\1' * (rows * cols) + b'\0' * (rows * cols) + b''.join(bytes(r) for r in cells)


def mob_entry(places):
    counts = [sum(1 for p in places if p[0] == k) for k in range(3)]
    out = b'\0\0' + b''.join(le16(c) for c in counts)
    for kind in range(3):
        for lst, x, y, tid, var, name, frms, trans in places:
            if lst == kind:
                rec = le16(x) + le16(y) + le16(0) + bytes([lst]) + le16(var) + le16(0) + name20(name)
                rec += b'\0' * 20 + le16(tid) + b'\0' * 7 + bytes([frms & 0xff, trans & 0xff])
                assert len(rec) == 62
                out += rec
    return out


def tileset_entry(name):
    # 1 skipped byte, image name, tile size 16, 9 columns x 8 rows (the mine draws tile 72), no
    # animated tiles
    return [(name + '.tst', b'\0' + name20(name) + bytes([16, 9, 8]) + le16(0)), (name + '.png', png(144, 128, colour(name)))]


def obl_entry(rows):
    out = bytes([len(rows)])
    for tid, var, sprite in rows:
        out += le16(tid) + le16(var) + b'\0\0' + name20(sprite) + b'\0'
    return out


def maps():
    templates = {}
    for line in lines(os.path.join(RES, 'objects.txt')):
        obl, tid, var, sprite = line.split()
        templates.setdefault(obl, []).append((int(tid), int(var), sprite))
    story = {}
    path = os.path.join(RES, 'world', 'story.txt')
    if os.path.exists(path):
        for line in lines(path):
            stage, rest = line.split(None, 1)
            story.setdefault(stage, []).append(rest)

    def stage_entries(codes, tileset):
        out = []
        for code in codes:
            size, rects, places = read_world(code, story.get(code, ()))
            out += [(code + '.map', map_entry(tileset, code, size, rects)), (code + '.mob', mob_entry(places))]
        return out
    write('1.MID', archive(tileset_entry('1') + [('1.obl', obl_entry(templates['1']))]
                           + stage_entries(['1', 'cw', 'lc', 'dq', 'hs', 'jt', 'sd', 'sq'], '1')))
    write('chunmap.MID', archive(tileset_entry('wn') + [('1.obl', obl_entry(templates['1']))]
                                 + stage_entries(['cz', 'mf', 'wq', 'xj', 'zj', 'cm', 'hsn'], 'wn')))
    cave = tileset_entry('pcave') + [('pcave.obl', obl_entry(templates['pcave']))]
    for n in range(1, 20):
        size, rects, _ = read_world('map%02d' % n)
        cave.append(('map%02d.map' % n, map_entry('pcave', '', size, rects)))
    mobs = ['p%d%d' % (f, k) for f, n in ((1, 6), (2, 6), (3, 5), (4, 6), (5, 4), (6, 4)) for k in range(1, n + 1)]
    mobs += ['%s%d%d' % (c, f, k) for c, f, n in (('r', 1, 5), ('r', 2, 4), ('s', 1, 5), ('s', 2, 4)) for k in range(1, n + 1)]
    for mob in mobs:
        cave.append((mob + '.mob', mob_entry(read_world(mob, story.get(mob, ()))[2])))
    write('apcave.MID', archive(cave))


# ---------------------------------------------------------------- scripts

COMPARE = {'>': 12, '<': 13, '>=': 14, '<=': 15, '==': 16, '!=': 17}


def scripts():
    """Assembles scripts.txt into jiaben.sct (big-endian), jiaben.str and jiaben.stn."""
    names, strings, bodies = [], [], []
    glob = [0]
    for line in lines(os.path.join(RES, 'scripts.txt')):
        words = re.findall(r'"[^"]*"|\S+', line.strip())
        if words[0] == 'script':
            names.append(words[1])
            bodies.append([])
        else:
            bodies[-1].append(words)

    def string(text):
        if text not in strings:
            strings.append(text)
        return strings.index(text)

    def arg(word):
        if word[0] == 'g':
            glob[0] = max(glob[0], int(word[1:]) + 1)
            return bytes([1, int(word[1:])])
        if word[0] == 'l':
            return bytes([2, int(word[1:])])
        return bytes([6]) + struct.pack('>i', int(word))

    def var(word):
        if word[0] == 'g':
            glob[0] = max(glob[0], int(word[1:]) + 1)
        return bytes([1 if word[0] == 'g' else 2, int(word[1:])])

    def command(n, args):
        data = b''.join(struct.pack('>i', string(a[1:-1]) if a.startswith('"') else int(a)) for a in args)
        assert len(data) <= 64
        return bytes([int(n) & 0xff]) + struct.pack('>i', len(data)) + data

    code, offsets, fixups = b'', [], []
    for body in bodies:
        offsets.append(len(code))
        labels = {}
        for w in body:
            if w[0].endswith(':'):
                labels[w[0][:-1]] = len(code)
            elif w[0] == 'end':
                code += b'\xff'
            elif w[0] == 'cmd':
                code += b'\x04' + command(w[1], w[2:])
            elif w[0] == 'set':
                code += b'\x05\x0b' + var(w[1]) + arg(w[3])
            elif w[0] == 'query':
                code += b'\x05\x12' + var(w[1]) + b'\0' + command(w[3], w[4:])
            elif w[0] == 'ifnot':
                code += b'\x05\x05' + bytes([COMPARE[w[2]]]) + arg(w[1]) + arg(w[3])
                fixups.append((len(code), labels, w[5]))
                code += b'\0\0\0\0'
            elif w[0] == 'goto':
                code += b'\x05\x13'
                fixups.append((len(code), labels, w[1]))
                code += b'\0\0\0\0'
            elif w[0] == 'call':
                code += b'\x05\x0a' + bytes([names.index(w[1])])
            else:
                raise ValueError('unknown script statement: %s' % ' '.join(w))
    for at, labels, label in fixups:
        code = code[:at] + struct.pack('>i', labels[label]) + code[at + 4:]
    sct = struct.pack('>bi', glob[0], len(offsets)) + b''.join(struct.pack('>i', o) for o in offsets)
    write('jiaben.sct', sct + struct.pack('>i', len(code)) + code)
    for name, table in (('jiaben.stn', names), ('jiaben.str', strings or ['-'])):
        write(name, ('%d\n' % len(table) + ''.join(t + '\n' for t in table)).encode('utf-8'))


def main():
    os.makedirs(OUT, exist_ok=True)
    word_dat()
    duan_dat()
    goods_dat()
    shops()
    sprites()
    images()
    maps()
    scripts()
    for track in ('m', 'sb', 'sdn', 'cz'):
        write(track + '.mid', midi())


if __name__ == '__main__':
    main()
