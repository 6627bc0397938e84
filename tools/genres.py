#!/usr/bin/env python3
"""Writes the placeholder graphics resources into src/main/resources/ (stdlib only).

/anims<b>.dat  (read by Animation.loadData; big-endian)
    [b == 0: s8 bankCount] u8 animCount, s8 slotRows, s16 imageCount,
    per anim: s8 nSlots, s8 slot x nSlots, u8 frameCount,
              per frame: s8 duration, u8 partCount, s64 part x partCount
    part bits: 0-11 x+2048, 12-23 y+2048, 24-35 image, 36-38 transform (0),
               39-50 Layout id (part 0 only), 51-54 required flag bit + 1
/anims<b>.pak  (read by ImageLoader) one entry per image, in image index order:
    s16 w, s16 h, s8 n, n x (s32 border ARGB, s32 fill ARGB); slot j uses pair min(j, n-1)
/layout.dat    (read by Layout) s16 count, count x (s16 x, s16 y, s16 w, s16 h)
/dnach, /other/noflip.png
Sizes fit MicroEmulator's 176x220 screen.
"""
import os
import random
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
A = 0xFF000000


def O(c): return ((A | c, 0),)                    # outline
def B(c): return ((A | c, 0x60000000 | c),)       # outline, faint fill
def S(c): return ((A | c, A | c),)                # solid
T = ((0, 0),)                                     # invisible
DRAGON = tuple((A | c, A | c) for c in (0x30C030, 0xD03030, 0x3070E0, 0xE0C020))  # per dragonColorSlot
MARK = ((A, A),) * 2 + tuple((A | c, A | c) for c in (0xE04040, 0xE0E040, 0x40E040))  # map slots 2/3/4
HUES = (0xE04040, 0x40C040, 0x4080E0, 0xE0C040, 0xC040C0, 0x40C0C0, 0xE08040, 0xA0A0FF)
YEL, WHITE, GREY, HUD = 0xFFFF40, 0xFFFFFF, 0x808080, 0x2050A0


def hue(i): return HUES[i % len(HUES)]
def P(x, y, w, h, col, fd=0, flag=0): return (x, y, w, h, col, fd, flag)
def F(*parts, d=1): return (d, parts)
def R(x, y, w, h, col, fd=0, d=1): return F(P(x, y, w, h, col, fd), d=d)
def C(w, h, col, d=1): return R(-(w // 2), -(h // 2), w, h, col, d=d)


def box(w, h, col, feet, dy=0):    # actor part: feet anchor = bottom centre, else centre
    return P(-(w // 2), (-h if feet else -(h // 2)) + dy, w, h, col)


def actor(w, h, col, feet=True):
    """Gameplay anims of one actor: idle, walk, jump, fall, attack, hurt, die."""
    return [
        [F(box(w, h, col, feet), d=6), F(box(w, h, col, feet, 1), d=6)],
        [F(box(w, h, col, feet, -(k & 1)), d=3) for k in range(4)],
        [F(box(w - 2, h + 2, col, feet))],
        [F(box(w + 2, h - 2, col, feet))],
        [F(box(w, h, col, feet), P(w // 2, -h if feet else -(h // 2), 6, 4, S(0xFF8000)), d=3),
         F(box(w, h, col, feet), d=3)],
        [F(box(w, h, col, feet), d=2), F(box(w, h, O(WHITE), feet), d=2)],
        [F(box(w, max(1, h * k // 3), col, feet), d=4) for k in (3, 2, 1)],
    ]


def shot(w, h, c): return [C(w, h, S(c), d=2), C(h, w, S(c), d=2)]
def portrait(c, x=-20): return [R(x, 0, 20, 20, c, d=4), F(P(x, 0, 20, 20, c), P(x + 6, 14, 8, 3, S(0)), d=4)]


# ---- rectangle table (Layout ids) ----
LAYOUT = {1: (22, 7, 34, 6), 2: (22, 7, 34, 6), 3: (22, 7, 34, 6),  # 35/0-2 health bar, anchor (0,0)
          4: (-8, 2, 30, 12),       # 35/3 slot panel text x,y and row step h, anchor (W/2,0)
          5: (-44, 2, 10, 12),      # 35/4 score texts, stacked (w <= h), anchor (W,hudY)
          6: (2, 2, 4, 6),          # 35/21 loading bar fill, anchor (barX,barTopY)
          7: (-62, 7, 38, 6)}       # 35/24 boss bar x and length, anchor (W,0)
SHOP = {1: (12, 64), 2: (12, 112), 3: (132, 64), 4: (12, 16), 5: (132, 16)}  # shopCategory -> 32x32 box
for m, (x, y) in SHOP.items():
    LAYOUT[44 + m] = (x, y, 32, 32)      # 45..49 shop touch rects, anchor (shopX,0)
    LAYOUT[7 + m] = (x + 16, y + 30, 0, 0)  # 8..12 price text of 13314/6..10
for i in range(25):                     # 50..74 map level rects, anchor (W/2,0), snake path
    r, c = divmod(i, 5)
    LAYOUT[50 + i] = (-78 + 32 * (c if r % 2 == 0 else 4 - c), 28 + 36 * r, 28, 24)


# ---- banks: bank -> (slotRows, {anim: (slots, frames)}) ----
def bank0():
    a34 = {f: R(0, 0, 12, 12, B(hue(f))) for f in range(6)}           # perk icons
    a34[6] = R(-16, -16, 16, 16, B(WHITE))                            # in-game soft key
    a34.update({f: R(-20, 1, 10, 10, B(hue(f))) for f in range(7, 11)})  # HUD counters
    a34.update({f: R(-16, -14, 16, 14, B(hue(f))) for f in (11, 12, 13, 14)})  # right soft keys
    a34.update({f: R(0, -14, 16, 14, B(hue(f))) for f in (15, 16, 38, 39, 43)})  # left soft keys
    a34.update({f: C(10, 10, B(hue(f))) for f in range(17, 30)})      # result / bonus icons
    a34[21] = C(8, 8, S(YEL))
    a34[30] = F(P(-5, -4, 10, 8, B(WHITE)), P(-2, -4, 4, 3, S(WHITE)))  # arrows up/down/left/right
    a34[31] = F(P(-5, -4, 10, 8, B(WHITE)), P(-2, 1, 4, 3, S(WHITE)))
    a34[32] = F(P(-4, -5, 8, 10, B(WHITE)), P(-4, -2, 3, 4, S(WHITE)))
    a34[33] = F(P(-4, -5, 8, 10, B(WHITE)), P(1, -2, 3, 4, S(WHITE)))
    corner = ((A | 0x076AC6, A | 0xB2EBFB),)
    for f, (x, y) in zip(range(34, 38), ((0, 0), (-6, 0), (-6, -6), (0, -6))):  # TL TR BR BL
        a34[f] = R(x, y, 6, 6, corner)
    a34[40] = C(8, 8, S(0xE0C040))
    a34[41] = F(P(-10, -10, 10, 10, B(WHITE)), P(-4, -7, 4, 4, S(WHITE)))  # next
    a34[42] = F(P(0, -10, 10, 10, B(WHITE)), P(0, -7, 4, 4, S(WHITE)))     # prev
    bar = lambda x, w: P(x, 7, w, 6, S(0xE03030))
    edge, fill = S(0x076AC6), S(0xB2EBFB)
    cap = ((A | 0x206020, A | 0x60E060),)
    a35 = {k: F(P(0, 0, 64, 20, B(HUD), fd=1 + k), bar(22, 34)) for k in range(3)}
    a35[3] = R(-22, 0, 44, 26, B(HUD), fd=4)
    a35[4] = R(-48, 0, 48, 26, B(HUD), fd=5)
    a35.update({f: R(0, 0, 16, 16, fill if f == 9 else edge) for f in range(6, 15)})
    a35.update({f: R(0, -6, 8, 12, S(0xF0E080)) for f in (15, 16, 17)})
    a35[21] = R(0, 0, 6, 10, cap, fd=6)
    a35[22] = R(0, 0, 8, 10, cap)
    a35[23] = R(0, 0, 6, 10, cap)
    a35[24] = F(P(-66, 0, 66, 20, B(0x802020), fd=7), bar(-62, 38))
    a35[25] = R(58, 2, 5, 16, S(0x40E0FF))
    a35[26] = R(0, -8, 12, 16, B(YEL))
    flash = [R(-48, 0, 48, 26, O(YEL), d=2), R(-47, 1, 46, 24, O(WHITE), d=2), R(-48, 0, 48, 26, O(YEL), d=2)]
    return 3, {
        0: ([0], [C(6, 6, S(WHITE), d=2), C(10, 10, O(0xFFFF80), d=2), C(14, 14, O(0xFFC040), d=2)]),
        1: ([0], [C(s, s, B(0xC0C0C0), d=2) for s in (8, 12, 16, 20)]),
        2: ([0], [C(s, s, O(YEL), d=2) for s in (4, 8, 12)]),
        31: ([0], flash), 32: ([0], flash),
        33: ([0], [R(-20, -20, 40, 20, T)]),
        34: ([0], [a34[f] for f in range(44)]),
        35: ([2], [a35.get(f, R(0, 0, 1, 1, T)) for f in range(27)]),
        38: ([0], [R(-24, 0, 24, 12, O(hue(k)), d=2) for k in range(4)]),
    }


def accessories(x, y, s):   # dragon box at (x,y) size s; flag value = shop flag bit + 1
    parts = []
    for k in range(3):
        parts.append(P(x + k * s // 3, y - 4, s // 3, 4, S(hue(k)), flag=4 + k))          # head
        parts.append(P(x + 2, y + s * 2 // 3, s - 4, 3, S(hue(k + 3)), flag=7 + k))       # neck
        parts.append(P(x + s - 4, y - 10, 4, 10, S(hue(k + 5)), flag=10 + k))             # plume
    return parts


def dragon(s, gallery, banner, face):
    anims = {i: ([0, 1, 2, 3], fr) for i, fr in enumerate(actor(s, s, DRAGON))}
    anims[7] = ([0, 1, 2, 3], shot(8, 6, 0xFF8000))                    # fireball
    anims[gallery] = ([0, 1, 2, 3], [F(P(-20, -20 + dy, 40, 40, DRAGON), *accessories(-20, -20 + dy, 40), d=8)
                                     for dy in (0, -1)])
    anims[banner] = ([0, 1, 2, 3], [F(P(-32, -24, 64, 24, B(0xE0C040)), P(-8 + dx, -18, 16, 16, DRAGON),
                                      *accessories(-8 + dx, -18, 16), d=6) for dx in (0, 2)])
    anims[face] = ([0, 1, 2, 3], portrait(DRAGON, 0))
    return 4, anims


def level(ground, top, plat, wall, dark, band):
    tiles = [R(0, 0, 16, 16, S(ground)), R(0, 0, 16, 16, S(top)), R(0, 0, 16, 6, S(plat)),
             R(0, 0, 16, 16, ((A | dark, A | wall),)), R(0, 0, 16, 16, S(dark)),
             R(0, 8, 16, 8, S(0xC0C0C0)), R(0, 0, 16, 16, O(0xC08040)), R(0, 0, 16, 16, B(0xFFFF80))]
    bands = [R(0, 0, 64, h, B(band)) for h in (24, 32, 40)] + [R(0, 0, 64, 64, ((A | band, A | dark),))]
    return 1, {0: ([0], tiles), 1: ([0], bands), 2: ([0], [R(0, 0, 64, 64, T), R(0, 0, 64, 64, O(band))])}


def npc(anims, base):   # anims of actor() and shot() under base indices
    return {i: ([0], fr) for i, fr in zip(base, anims)}


def boss_bat():
    c = B(0x603080)
    a = actor(32, 20, c, False)
    anims = npc([a[0], a[4], a[5], a[6], shot(6, 6, 0xC040FF), [C(10, 6, c, d=3), C(12, 4, c, d=3)]], range(6))
    anims[6] = ([0], portrait(c))
    return 1, anims


def dracula():
    c = B(0x802020)
    a = actor(16, 32, c)
    anims = npc([a[0], a[1], a[4], a[5], a[6], shot(8, 8, 0xFF4000),
                 [F(box(16, 32 - 10 * k, O(0xFF80FF), True), d=3) for k in range(3)],
                 [C(10, 6, B(0x603080), d=3), C(12, 4, B(0x603080), d=3)]], range(8))
    anims[11] = ([0], portrait(c))
    return 1, anims


def enemies():
    walker, flyer, big = actor(16, 16, B(0x40A040)), actor(16, 12, B(0xA040A0), False), actor(28, 28, B(0x40A040))
    anims = npc([walker[1], walker[6], flyer[1], flyer[6], shot(6, 6, 0xFF6060),
                 [C(8, 8, S(0xFFD020), d=3), C(4, 8, S(0xFFD020), d=3)],           # gold
                 [C(8, 10, S(0x60E0FF), d=3), C(6, 10, S(0xA0F0FF), d=3)],         # crystal
                 [F(box(12, 28, B(GREY), True)), F(box(12, 28, B(0x40FF40), True))],  # checkpoint off/on
                 [F(box(24, 32, B(WHITE), True), d=6), F(box(24, 32, O(YEL), True), d=6)],  # level end
                 [C(s, s, O(YEL), d=2) for s in (4, 8, 12)],                        # collect sparkle
                 big[1], big[4], big[5], big[6]], range(14))
    anims[16] = ([0], portrait(B(0x40A040)))
    return 1, anims


def bank11():
    return 5, {0: ([0], [R(-88, 0, 176, 220, T)]),
               1: ([2, 3, 4], [R(LAYOUT[50 + i][0] + 6, LAYOUT[50 + i][1] + 4, 16, 16, MARK) for i in range(25)]),
               2: ([1], [C(24, 22, S(WHITE), d=6), C(24, 22, O(WHITE), d=6)])}  # avatar: around the node mark


def bank12():
    tiles = [C(32, 32, B(hue(f))) for f in range(29)]
    tiles[16], tiles[17] = R(0, 0, 20, 20, B(WHITE)), R(-20, 0, 20, 20, B(WHITE))  # screen corners
    tiles[26] = C(32, 14, B(hue(26)))   # also drawn at the bottom centre, h = soft key height
    corners = [([1], [R(x, y, 5, 5, S(YEL), d=4), R(x + dx, y + dy, 5, 5, S(YEL), d=4)])
               for x, y, dx, dy in ((0, -5, -1, 1), (0, 0, -1, -1), (-5, -5, 1, 1), (-5, 0, 1, -1))]  # BL TL BR TR
    anims = {0: ([0], [R(-88, -110, 176, 220, T)]), 1: ([1], tiles),
             6: ([2], [R(0, 0, 48, 36, B(GREY if f & 1 else hue(f >> 1))) for f in range(10)]),
             7: ([1], [R(-2, -2, 52, 40, O(YEL), d=4), R(-3, -3, 54, 42, O(YEL), d=4)])}
    anims.update(zip(range(2, 6), corners))
    return 3, anims


def bank13():
    base = {1: 0, 2: 0, 3: 88, 4: 88, 5: 176}   # x where 13314/shopCategory is drawn, from shopX
    shop = [R(0, 0, 176, 160, O(0x8090A0))]
    shop += [R(x - 2 - base[m], y - 2, 36, 36, O(YEL)) for m, (x, y) in sorted(SHOP.items())]
    shop += [R(x, y, 32, 32, B(GREY), fd=7 + m) for m, (x, y) in sorted(SHOP.items())]
    return 2, {0: ([0], [R(-24, 40, 48, 56, B(hue(f))) for f in range(16)]),
               1: ([1], [R(0, 0, 8, 32, S(c)) for c in (0x076AC6, HUD, 0x076AC6)]),
               2: ([0], shop),
               3: ([0], [R(-30, 104, 60, 40, O(hue(k)), d=3) for k in range(4)])}


def bank14():
    piles = lambda c: [R(-w // 2, 160, w, 30, S(c)) for w in (16, 24, 32, 40)]
    return 2, {0: ([1], [R(-1, -1, 22, 22, O(YEL), d=4), R(-2, -2, 24, 24, O(YEL), d=4)]),
               1: ([0], [R(0, 0, 220, 200, O(0x606080)), R(0, 0, 120, 200, O(0x806060))]
                   + piles(0xE0C040) + piles(0x60E0FF)),
               2: ([1], piles(0xE04040) + [R(0, 0, 20, 20, B(GREY))]
                   + [R(0, 0, 20, 20, B(hue(f))) for f in range(40)])}


BANKS = {
    0: bank0(), 1: boss_bat(),
    2: level(0x606070, 0x9090A0, 0x806040, 0x505060, 0x303040, 0x7080B0),
    3: level(0x705030, 0x907050, 0x605040, 0x503020, 0x302010, 0x806040),
    4: dracula(), 5: dragon(16, 8, 19, 22), 6: dragon(20, 8, 22, 25), 7: dragon(24, 12, 27, 30),
    8: enemies(),
    9: (1, npc(actor(14, 20, B(0x8060C0))[:2] + [portrait(B(0x8060C0))], range(3))),
    10: (1, {0: ([0], [C(80, 40, B(hue(k)), d=6) for k in range(4)])}),
    11: bank11(), 12: bank12(), 13: bank13(), 14: bank14(),
    15: (1, {0: ([0], [C(100, 60, B(hue(k)), d=6) for k in range(4)])}),
    16: level(0x406020, 0x60A030, 0x805030, 0x304020, 0x203010, 0x50A060),
}
DEFAULT = ([0], [R(0, 0, 1, 1, T)])   # unused anim indices


def write_bank(b, rows, anims):
    images, dat = {}, bytearray()
    if b == 0:
        dat += struct.pack('>b', len(BANKS))
    count = max(anims) + 1
    body = bytearray()
    for a in range(count):
        slots, frames = anims.get(a, DEFAULT)
        body += struct.pack('>b', len(slots)) + bytes(slots) + struct.pack('>B', len(frames))
        for d, parts in frames:
            body += struct.pack('>bB', d, len(parts))
            for x, y, w, h, col, fd, flag in parts:
                # images are shared only by anims with the same slot list (getFirstSlot stays right)
                img = images.setdefault((w, h, col, tuple(slots)), len(images))
                body += struct.pack('>q', (x + 2048) | (y + 2048) << 12 | img << 24 | fd << 39 | flag << 51)
    dat += struct.pack('>Bbh', count, rows, len(images)) + body
    pak = bytearray()
    for w, h, col, _ in sorted(images, key=images.get):
        pak += struct.pack('>hhb', w, h, len(col))
        for border, fill in col:
            pak += struct.pack('>II', border, fill)
    write('anims%d.dat' % b, dat)
    write('anims%d.pak' % b, pak)


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, pixel, clear=None):  # clear: the colour drawn transparent
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + (chunk(b'tRNS', struct.pack('>3H', *clear)) if clear else b'')
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


MUSIC = {0: [0, 4, 7, 12, 7, 4, 0, 7], 1: [0, 2, 4, 7, 4, 2, 0, -5], 34: [0, 3, 7, 3, 0, 3, 8, 7],
         35: [0, -2, -4, -5, -4, -2, 0, 3], 36: [0, 4, 5, 7, 9, 7, 5, 4], 37: [0, 7, 5, 9, 7, 12, 7, 4],
         38: [0, 1, 0, -1, 0, 6, 5, 1]}


def tone(f0, f1, n, vol=0.6):
    """8 kHz 8-bit square-ish tone sweeping f0 -> f1 over n samples."""
    out, ph = [], 0.0
    for i in range(n):
        ph += (f0 + (f1 - f0) * i / n) / 8000.0
        env = min(1.0, (n - i) / 200.0) * min(1.0, i / 40.0 + 0.01)
        out.append(int(128 + 127 * vol * env * (1 if ph % 1 < 0.5 else -1)))
    return out


def wav(samples):
    data = bytes(samples)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', len(data)) + data)


def sound(sid):
    if sid in MUSIC:  # ~1 s: 8 notes of 125 ms over A3
        return sum((tone(220 * 2 ** (k / 12.0), 220 * 2 ** (k / 12.0), 1000, 0.4) for k in MUSIC[sid]), [])
    if sid == 29:  # talk loop: three short blips
        return tone(600, 500, 800, 0.3) + tone(700, 650, 800, 0.3) + tone(550, 600, 800, 0.3)
    f = 300 + (sid * 97) % 900  # effects: 0.1-0.3 s sweeps
    return tone(f, f * (1.5 if sid % 2 else 0.6), 800 + (sid % 5) * 400)


# ---- level files. Writes the level files into src/main/resources/ (stdlib only; anim ids are those of tools/genres.py).
# 
# /level<n>.dat (n 0..24), /level8b.dat (the second part of level 8), /minigame<k><v>.dat (k 0..4, v 0..2); big-endian:
#     s8 bankCount, s8 bank x bankCount                      (the level-music bank 1/2/3/4/16 listed last)
#     TileMap block, mode 0: s16 originX, originY, areaW, areaH (Collider grid), s8 mode=0,
#         s16 mapLeft, mapTop, columns, rows, s16 tileSetId, s8 tileSlot, u8 tile[rows][columns] (0 empty,
#         v = frame v-1), s16 layerFactor x 6, s16 bandSprite, s8 bandSlot, 4 bands (s16 bandY, 9999 = none;
#         else s32 colour, [bands 0-2: s16 limit], s8 flag), s32 topColor, s16 overlayId=-1, s8 nodeCount=0,
#         s16 groupCount, per group: s8 n, n x (s16 x, s16 y)   -- groups = floor polylines (Collider)
#     s16 actorCount, per actor: s16 objType, s16 x, s16 y, s16 animId, s8 layer, s8 nParams, s16 params

TILE = 16                      # tile size of the level banks
ROWS, GROUND = 16, 13       # map rows; first ground row (floor line y = 208)
CASTLE, CAVE, WOOD = 2, 3, 16
SKY = {WOOD: (0x80C0F0, 0x3060A0, 0x40A050), CAVE: (0x201810, 0x403020, 0x503828), CASTLE: (0x404870, 0x282840, 0x383850)}
# objTypes (Actor.java)
PLAYER, WALKER, FLYER, GOLD, CRYSTAL, CHECK, EXIT, TALK = 1, 10, 11, 20, 21, 30, 31, 50
ENEMY_BOSS, DRACULA, BAT_BOSS, PARTNER = 310, 320, 350, 380
# anim ids (bank << 10 | anim) from genres.py
DRAGON_ID, FIREBALL, SPARKLE, RING = 5 << 10, 7, 0, 2
E = 8 << 10
E_WALKER, E_FLYER, E_SHOT, E_GOLD, E_CRYSTAL, E_CHECK, E_EXIT, E_BIG = E, E + 2, E + 4, E + 5, E + 6, E + 7, E + 8, E + 10
BAT, BAT_SHOT, BAT_FACE = 1 << 10, (1 << 10) + 4, (1 << 10) + 6
DRAC, DRAC_SHOT, DRAC_FACE = (4 << 10) + 1, (4 << 10) + 5, (4 << 10) + 11
FRED, FRED_FACE = 9 << 10, (9 << 10) + 2


class Level:
    def __init__(self, bank, cols, seed):
        self.bank, self.cols, self.rnd = bank, cols, random.Random(seed)
        self.tiles = [[0] * cols for _ in range(ROWS)]
        self.floors, self.actors, self.ground = [], [], [True] * cols

    def add(self, kind, x, y, anim, layer=1, params=()):
        self.actors.append((kind, x, y, anim, layer, list(params)))

    def platform(self, c, r, w):
        for i in range(c, c + w):
            self.tiles[r][i] = 3
        self.floors.append(((c * TILE, r * TILE), ((c + w) * TILE, r * TILE)))

    def finish_ground(self):
        c = 0
        while c < self.cols:
            if not self.ground[c]:
                c += 1
                continue
            e = c
            while e < self.cols and self.ground[e]:
                e += 1
            for i in range(c, e):
                self.tiles[GROUND][i] = 2
                for r in range(GROUND + 1, ROWS):
                    self.tiles[r][i] = 1
            self.floors.append(((c * TILE, GROUND * TILE), (e * TILE, GROUND * TILE)))
            c = e

    def coins(self, c, r, n, kind=GOLD, anim=E_GOLD, step=1, params=()):
        for i in range(n):
            self.add(kind, (c + i * step) * TILE + 8, r * TILE - 10, anim, 1, params)

    def data(self, banks):
        top, far, near = SKY[self.bank]
        w, h = self.cols * TILE, ROWS * TILE
        b = struct.pack('>b', len(banks)) + bytes(banks)
        b += struct.pack('>hhhhbhhhhhb', 0, -128, w, h + 128, 0, 0, 0, self.cols, ROWS, self.bank << 10, 0)
        b += b''.join(bytes(row) for row in self.tiles)
        b += struct.pack('>6h', 100, 100, 100, 100, 50, 20)
        b += struct.pack('>hb', self.bank << 10 | 1, 0)
        b += struct.pack('>hh', 9999, 9999)                          # bands 0, 1 absent
        b += struct.pack('>hIhb', 17, near, 57, 0)                   # band 2: hills, fill below
        b += struct.pack('>hIb', -99, far, 0)                        # band 3: far band, fill below
        b += struct.pack('>Ihb', top, -1, 0)
        b += struct.pack('>h', len(self.floors))
        for line in self.floors:
            b += struct.pack('>b', len(line)) + b''.join(struct.pack('>hh', x, y) for x, y in line)
        b += struct.pack('>h', len(self.actors))
        for kind, x, y, anim, layer, params in self.actors:
            b += struct.pack('>hhhhbb', kind, x, y, anim, layer, len(params))
            b += b''.join(struct.pack('>h', p) for p in params)
        return b


def player(lv, x, limit=0, hud=(7, 10)):
    # [0] celebration anim, [1] gold per perk point, [2] facing, [3] max HP, [4] time limit, [5] fire anim, [6..7] HUD
    lv.add(PLAYER, x, GROUND * TILE, DRAGON_ID, 0, (SPARKLE, 10, 2, 100, limit, FIREBALL) + hud)


def enemy(lv, kind, x, y, anim, hp, dmg, rng, speed, stat):
    lv.add(kind, x, y, anim, 1, (0, stat, 0, hp, dmg, -1, rng, speed))


def campaign(n, part=0):
    # level 8 has two parts: the first ends at a door (exit variant 1), the second holds the bat and the real exit
    door = n == 8 and part == 0
    bank = WOOD if n < 5 else CAVE if n < 9 or n == 13 else CASTLE
    boss = None if door else {8: BAT_BOSS, 15: ENEMY_BOSS, 24: DRACULA}.get(n)
    cols = 64
    lv = Level(bank, cols, 1000 + n + 100 * part)
    rnd = lv.rnd
    end = cols - 22 if boss else cols - 4        # free ground from here: boss arena or exit
    # pits, away from the start, the middle checkpoint and the end
    pits = []
    c = 10
    for _ in range(min(1 + n // 5, 4)):
        c += rnd.randint(4, 9)
        w = rnd.randint(2, 3 + n // 12)
        if c + w >= end or abs(c - cols // 2) < 3:
            break
        pits.append((c, w))
        for i in range(c, c + w):
            lv.ground[i] = False
        c += w
    lv.finish_ground()
    # platforms: over each pit, plus a few more; a second tier above some
    spots = [(pc - 1, pw + 2) for pc, pw in pits]
    for _ in range(3 + n // 8):
        spots.append((rnd.randint(8, end - 6), rnd.randint(3, 5)))
    crystals, low = [], []
    for pc, pw in spots:
        r = rnd.choice((9, 10))
        lv.platform(pc, r, pw)
        lv.coins(pc, r, pw - 1)
        low.append((pc + pw - 1, r))
        if rnd.random() < 0.5:
            lv.platform(pc + 1, r - 4, 3)
            crystals.append((pc + 2, r - 4))
    # ground coins and crystals
    for _ in range(4):
        c = rnd.randint(6, end - 4)
        if all(lv.ground[c:c + 3]):
            lv.coins(c, GROUND, 3)
    crystals += [(end - 6, GROUND)] + low
    for i, (c, r) in enumerate(crystals[:3 + n // 8]):
        lv.add(CRYSTAL, c * TILE + 8, r * TILE - 12, E_CRYSTAL, 1, (1 if i == 1 else 0,))   # the second one is hidden
    # enemies: spiders (walkers) on the ground, bats (flyers) in the air
    hp, dmg, speed = 1 + n // 12, 15 + n // 2, 1 + n // 10
    for _ in range(2 + n // 8):
        c = rnd.randint(14, end - 4)
        if lv.ground[c]:
            enemy(lv, WALKER, c * TILE + 8, GROUND * TILE, E_WALKER, hp, dmg, 2000, speed, 0)
    for _ in range(n // 4):
        enemy(lv, FLYER, rnd.randint(16, end - 4) * TILE, rnd.randint(7, 10) * TILE, E_FLYER, hp, dmg, 64, 1, 2)
    # checkpoints (the first is lit from the start), player, story, end
    lv.add(CHECK, 24, GROUND * TILE, E_CHECK, 2, (1,))
    mid = cols // 2
    while not lv.ground[mid]:
        mid += 1
    lv.add(CHECK, mid * TILE + 8, GROUND * TILE, E_CHECK, 2, (0,))
    banks = [bank, 5, 6, 7, 8]
    if n == 0:      # player / elder (fred's portrait)
        lv.add(TALK, 72, GROUND * TILE, -1, 0, (FRED_FACE, 4, -1, 1, -3, 3))
        banks.append(9)
    if n == 4:      # the friend joins
        lv.add(PARTNER, 120, GROUND * TILE - 40, FRED, 0, (0, 0, 2))
        lv.add(TALK, 100, GROUND * TILE, -1, 0, (FRED_FACE, 1, 6))
        banks.append(9)
    if n == 9:
        lv.add(TALK, 72, GROUND * TILE, -1, 0, (-1, 1, -8))
    ax = (cols - 11) * TILE            # arena centre
    if boss == BAT_BOSS:
        lv.add(BAT_BOSS, ax, 9 * TILE, BAT, 1, (0, 7, 0, 6, 25, BAT_SHOT, 96, 2))
        banks.append(1)
    elif boss == ENEMY_BOSS:
        lv.add(ENEMY_BOSS, ax, GROUND * TILE, E_BIG, 1, (0, 7, 0, 12, 25, E_SHOT, 96, 2))
    elif boss == DRACULA:
        lv.add(TALK, (end - 2) * TILE, GROUND * TILE, -1, 0, (DRAC_FACE, 2, 4, -6))
        lv.add(DRACULA, ax, GROUND * TILE, DRAC, 1, (8, 8, 0, 16, 30, DRAC_SHOT, 112, 2))   # last words STR8
        banks.append(4)
    if boss is None or part:
        lv.add(EXIT, (cols - 2) * TILE, GROUND * TILE, E_EXIT, 2, (1,) if door else ())
    player(lv, 40)
    lv.actors.insert(0, lv.actors.pop())       # player first: it is updated before the others
    return lv.data(banks)


def minigame(k, v):
    bank = (WOOD, CAVE, WOOD, CASTLE, CAVE)[k]
    cols = 32
    lv = Level(bank, cols, 2000 + k * 10 + v)
    rnd = lv.rnd
    if k == 4:                                   # treasure dive: pits to dive over
        for c in (9, 20):
            for i in range(c, c + 2 + v):
                lv.ground[i] = False
    lv.finish_ground()
    limit = (40, 45 - 5 * v, 45, 35 - 5 * v, 30 - 5 * v)[k]
    for c in range(3, cols - 5, 7):
        lv.platform(c + rnd.randint(0, 2), rnd.choice((9, 10)), 3)
    if k == 0:                                   # gold rain: coins falling (params[7] = speed)
        for i in range(30 + 10 * v):
            lv.add(GOLD, rnd.randint(1, cols - 2) * TILE + 8, -40 - i * (1500 // (30 + 10 * v)), E_GOLD, 1,
                   (0, 0, 0, 0, 0, 0, 0, 2 + v))
    elif k == 1:                                 # crystal cave: crystals that count as gold
        for c, r in [(x, y) for x in range(2, cols - 2, 3) for y in (GROUND, 9)][: 16 + 4 * v]:
            lv.add(GOLD, c * TILE + 8, r * TILE - 12, E_CRYSTAL)
    elif k == 2:                                 # bat hunt: kills score
        for i in range(6 + 2 * v):
            enemy(lv, FLYER, rnd.randint(4, cols - 3) * TILE, rnd.randint(7, 10) * TILE, E_FLYER, 1, 10, 48 + 16 * v, 1 + v, 2)
        lv.coins(10, GROUND, 5, step=2)
    elif k == 3:                                 # sky race: rings along a wave
        for i in range(14 + 3 * v):
            c = 3 + i * (cols - 6) // (14 + 3 * v)
            lv.add(GOLD, c * TILE + 8, (8 + (i % 4 if i % 8 < 4 else 4 - i % 4)) * TILE, RING)
    else:
        lv.coins(2, GROUND, 6, step=1)
        lv.coins(24, GROUND, 6, step=1)
        for c in range(4, cols - 4, 4):
            lv.coins(c, 9, 1)
        for i in range(1 + v):
            enemy(lv, WALKER, (14 + 6 * i) * TILE, GROUND * TILE, E_WALKER, 1, 15, 2000, 1, 0)
    player(lv, 40 if k != 4 else 24, limit, (7, 10) if k == 2 else (7, -1))
    lv.actors.insert(0, lv.actors.pop())
    return lv.data([bank, 5, 6, 7, 8])

def main():
    for b, (rows, anims) in sorted(BANKS.items()):
        write_bank(b, rows, anims)
    n = max(LAYOUT) + 1
    write('layout.dat', struct.pack('>h', n) + b''.join(struct.pack('>4h', *LAYOUT.get(i, (0, 0, 0, 0)))
                                                          for i in range(n)))
    write('dnach', b'SCRNNDXS: 176x220,240x320,360x640\n')
    # "rotate the phone": a landscape phone outline on blue
    write('other/noflip.png', png(64, 40, lambda x, y: (255, 255, 255) if x in (8, 55) and 6 <= y <= 33
                                  or y in (6, 33) and 8 <= x <= 55 else (40, 100, 200)))
    write('other/splash.png', png(80, 40, lambda x, y: (255, 255, 255) if x in (0, 79) or y in (0, 39) else (0, 0, 0)))
    # touch controls, loaded for JSTK 2 (pad2, padlow) or 3 (pad3, knob, jump); lit<i>: highlight of the pressed part
    none = (0, 0, 0)  # drawn transparent
    touch = {'pad2': (96, 75, none), 'padlow': (96, 20, none), 'pad3': (40, 40, none), 'knob': (16, 16, (200, 200, 200)),
             'fire': (32, 32, (200, 60, 40)), 'special': (32, 32, (40, 60, 200)), 'jump': (32, 32, (40, 160, 40))}
    for i in range(12):  # pad parts 0-5, buttons 6/7 and 9-11, the low part 8
        touch['lit%d' % i] = ((96, 75) if i < 6 else (96, 20) if i == 8 else (32, 32)) + ((60, 200, 60),)
    for name, (w, h, fill) in touch.items():
        write('other/%s.png' % name, png(w, h, lambda x, y, w=w, h=h, fill=fill: (255, 255, 255) if x in (0, w - 1) or y in (0, h - 1) else fill, none))
    for sid in range(39):
        write('sounds/%d.wav' % sid, wav(sound(sid)))
    for n in range(25):
        write('level%d.dat' % n, campaign(n))
    write('level8b.dat', campaign(8, 1))
    for k in range(5):
        for v in range(3):
            write('minigame%d%d.dat' % (k, v), minigame(k, v))


if __name__ == '__main__':
    main()
