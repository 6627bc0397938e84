#!/usr/bin/env python3
"""Writes the level files into src/main/resources/ (stdlib only; anim ids are those of tools/genres.py).

/level<n>.dat, /level<n>b.dat (n 0..24, same content), /minigame<k><v>.dat (k 0..4, v 0..2); big-endian:
    s8 bankCount, s8 bank x bankCount                      (the level-music bank 1/2/3/4/16 listed last)
    TileMap block, mode 0: s16 originX, originY, areaW, areaH (Collider grid), s8 mode=0,
        s16 mapLeft, mapTop, columns, rows, s16 tileSetId, s8 tileSlot, u8 tile[rows][columns] (0 empty,
        v = frame v-1), s16 layerFactor x 6, s16 bandSprite, s8 bandSlot, 4 bands (s16 bandY, 9999 = none;
        else s32 colour, [bands 0-2: s16 limit], s8 flag), s32 topColor, s16 overlayId=-1, s8 nodeCount=0,
        s16 groupCount, per group: s8 n, n x (s16 x, s16 y)   -- groups = floor polylines (Collider)
    s16 actorCount, per actor: s16 objType, s16 x, s16 y, s16 animId, s8 layer, s8 nParams, s16 params
"""
import os
import random
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
T = 16                      # tile size of the level banks
ROWS, GROUND = 16, 13       # map rows; first ground row (floor line y = 208)
CASTLE, CAVE, WOOD = 2, 3, 16
SKY = {WOOD: (0x80C0F0, 0x3060A0, 0x40A050), CAVE: (0x201810, 0x403020, 0x503828), CASTLE: (0x404870, 0x282840, 0x383850)}
# objTypes (Actor.java)
PLAYER, WALKER, FLYER, GOLD, CRYSTAL, CHECK, EXIT, TALK = 1, 10, 11, 20, 21, 30, 31, 50
ENEMY_BOSS, DRACULA, BAT_BOSS, PARTNER = 310, 320, 350, 380
# anim ids (bank << 10 | anim) from genres.py
DRAGON, FIREBALL, SPARKLE, RING = 5 << 10, 7, 0, 2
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
        self.floors.append(((c * T, r * T), ((c + w) * T, r * T)))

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
            self.floors.append(((c * T, GROUND * T), (e * T, GROUND * T)))
            c = e

    def coins(self, c, r, n, kind=GOLD, anim=E_GOLD, step=1, params=()):
        for i in range(n):
            self.add(kind, (c + i * step) * T + 8, r * T - 10, anim, 1, params)

    def data(self, banks):
        top, far, near = SKY[self.bank]
        w, h = self.cols * T, ROWS * T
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
    lv.add(PLAYER, x, GROUND * T, DRAGON, 0, (SPARKLE, 10, 2, 100, limit, FIREBALL) + hud)


def enemy(lv, kind, x, y, anim, hp, dmg, rng, speed, stat):
    lv.add(kind, x, y, anim, 1, (0, stat, 0, hp, dmg, -1, rng, speed))


def campaign(n):
    bank = WOOD if n < 5 else CAVE if n < 9 or n == 13 else CASTLE
    boss = {8: BAT_BOSS, 15: ENEMY_BOSS, 24: DRACULA}.get(n)
    cols = 64
    lv = Level(bank, cols, 1000 + n)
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
        lv.add(CRYSTAL, c * T + 8, r * T - 12, E_CRYSTAL, 1, (1 if i == 1 else 0,))   # the second one is hidden
    # enemies: spiders (walkers) on the ground, bats (flyers) in the air
    hp, dmg, speed = 1 + n // 12, 15 + n, 1 + n // 10
    for _ in range(2 + n // 8):
        c = rnd.randint(14, end - 4)
        if lv.ground[c]:
            enemy(lv, WALKER, c * T + 8, GROUND * T, E_WALKER, hp, dmg, 2000, speed, 0)
    for _ in range(n // 4):
        enemy(lv, FLYER, rnd.randint(16, end - 4) * T, rnd.randint(7, 10) * T, E_FLYER, hp, dmg, 64, 1, 2)
    # checkpoints (the first is lit from the start), player, story, end
    lv.add(CHECK, 24, GROUND * T, E_CHECK, 2, (1,))
    mid = cols // 2
    while not lv.ground[mid]:
        mid += 1
    lv.add(CHECK, mid * T + 8, GROUND * T, E_CHECK, 2, (0,))
    banks = [bank, 5, 6, 7, 8]
    if n == 0:      # player / elder (fred's portrait)
        lv.add(TALK, 72, GROUND * T, -1, 0, (FRED_FACE, 4, -1, 1, -3, 3))
        banks.append(9)
    if n == 4:      # the friend joins
        lv.add(PARTNER, 120, GROUND * T - 40, FRED, 0, (0, 0, 2))
        lv.add(TALK, 100, GROUND * T, -1, 0, (FRED_FACE, 1, 6))
        banks.append(9)
    if n == 9:
        lv.add(TALK, 72, GROUND * T, -1, 0, (-1, 1, -8))
    ax = (cols - 11) * T            # arena centre
    if boss == BAT_BOSS:
        lv.add(BAT_BOSS, ax, 8 * T, BAT, 1, (0, 7, 0, 10, 25, BAT_SHOT, 96, 2))
        banks.append(1)
    elif boss == ENEMY_BOSS:
        lv.add(ENEMY_BOSS, ax, GROUND * T, E_BIG, 1, (0, 7, 0, 12, 25, E_SHOT, 96, 2))
    elif boss == DRACULA:
        lv.add(TALK, (end - 2) * T, GROUND * T, -1, 0, (DRAC_FACE, 2, 4, -6))
        lv.add(DRACULA, ax, GROUND * T, DRAC, 1, (8, 8, 0, 16, 30, DRAC_SHOT, 112, 2))   # last words STR8
        banks.append(4)
    else:
        lv.add(EXIT, (cols - 2) * T, GROUND * T, E_EXIT, 2)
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
            lv.add(GOLD, rnd.randint(1, cols - 2) * T + 8, -40 - i * (1500 // (30 + 10 * v)), E_GOLD, 1,
                   (0, 0, 0, 0, 0, 0, 0, 2 + v))
    elif k == 1:                                 # crystal cave: crystals that count as gold
        for c, r in [(x, y) for x in range(2, cols - 2, 3) for y in (GROUND, 9)][: 16 + 4 * v]:
            lv.add(GOLD, c * T + 8, r * T - 12, E_CRYSTAL)
    elif k == 2:                                 # bat hunt: kills score
        for i in range(6 + 2 * v):
            enemy(lv, FLYER, rnd.randint(4, cols - 3) * T, rnd.randint(7, 10) * T, E_FLYER, 1, 10, 48 + 16 * v, 1 + v, 2)
        lv.coins(10, GROUND, 5, step=2)
    elif k == 3:                                 # sky race: rings along a wave
        for i in range(14 + 3 * v):
            c = 3 + i * (cols - 6) // (14 + 3 * v)
            lv.add(GOLD, c * T + 8, (8 + (i % 4 if i % 8 < 4 else 4 - i % 4)) * T, RING)
    else:
        lv.coins(2, GROUND, 6, step=1)
        lv.coins(24, GROUND, 6, step=1)
        for c in range(4, cols - 4, 4):
            lv.coins(c, 9, 1)
        for i in range(1 + v):
            enemy(lv, WALKER, (14 + 6 * i) * T, GROUND * T, E_WALKER, 1, 15, 2000, 1, 0)
    player(lv, 40 if k != 4 else 24, limit, (7, 10) if k == 2 else (7, -1))
    lv.actors.insert(0, lv.actors.pop())
    return lv.data([bank, 5, 6, 7, 8])


def write(name, data):
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    for n in range(25):
        d = campaign(n)
        write('level%d.dat' % n, d)
        write('level%db.dat' % n, d)
    for k in range(5):
        for v in range(3):
            write('minigame%d%d.dat' % (k, v), minigame(k, v))


if __name__ == '__main__':
    main()
