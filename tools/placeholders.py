#!/usr/bin/env python3
"""Writes the plainest working form of every resource the game loads from the jar.

Usage: python3 tools/placeholders.py src/main/resources

Standard library only. Everything is a placeholder: one-colour PNGs sized as the
code places or cuts them, one sprite atlas blob copied to /spr/s0../spr/s66, the
level data of the eight stages, and a one-note MIDI file per music id.
The comments give the code lines behind each size.
"""
import os
import struct
import sys
import zlib

# ---------------------------------------------------------------- helpers


def png(w, h, rgb):
    """A plain RGB PNG of one colour."""
    assert 0 < w <= 4096 and 0 < h <= 4096, (w, h)

    def chunk(tag, data):
        c = tag + data
        return struct.pack(">I", len(data)) + c + struct.pack(">I", zlib.crc32(c) & 0xFFFFFFFF)

    row = b"\x00" + bytes(rgb) * w          # filter byte 0, then the pixels
    raw = row * h
    ihdr = struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def u16be(*vals):
    for v in vals:
        assert 0 <= v <= 0xFFFF, v
    return struct.pack(">%dH" % len(vals), *vals)


WRITTEN = []


def write(root, rel, data):
    assert rel.startswith("/")
    path = os.path.join(root, rel[1:])
    d = os.path.dirname(path)
    if d:
        os.makedirs(d, exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    WRITTEN.append((rel, len(data)))


# ---------------------------------------------------------------- images

# one dull colour per file family
COL = {
    "menu": (96, 88, 72), "cmd": (110, 70, 60), "end": (70, 90, 110),
    "st1": (80, 100, 70), "st2": (100, 80, 100), "st3": (70, 100, 100),
    "st4": (100, 100, 70), "st5": (90, 90, 110), "st6": (110, 90, 80),
    "st7": (80, 80, 90), "st8": (100, 70, 80), "splash": (60, 60, 80),
    "root": (90, 90, 90), "ach": (100, 90, 60), "cha": (70, 80, 60),
}

T = 256  # tile sheets are 16 tiles of 16 px across (tile % 16 * 16, tile / 16 * 16)


def tiles_h(max_tile):
    """Height of a tile sheet that holds tile indices 0..max_tile."""
    return (max_tile // 16 + 1) * 16


IMAGES = []  # (path, w, h, family)


def img(path, w, h, fam):
    IMAGES.append((path, w, h, fam))


# /menu/pN.png -> images2[N]
MENU = {
    0: (200, 120),   # panel: 11:635, 11:2314-2336 (pause highlight 21..217), 2:84, 11:2349-2377
    1: (76, 18),     # soft-key icons, 4 cells of 19x18: 11:577, 11:2390-2394 (x 0,19,38,57)
    2: (240, 102),   # title, x 0 y 6, image 3 starts at y 108: 11:401-424
    3: (240, 150),   # 240 wide region, y 108..258 (bar image 4 at 258): 11:407, 11:411, 11:429-437
    4: (240, 62),    # bottom bar at y 258: 11:415, 11:438
    5: (72, 162),    # labels (0,18*0..6,72,18), icons ((3-d)*18,126,18,18), (0,144,72,18): 11:421-460
    6: (19, 16),     # arrow (0,0,19,16): 11:417-419, 11:449-450
    7: (240, 24),    # centred near the bottom, size free: 11:464-465
    8: (240, 320),   # full-screen background at 0,0: 11:575, 11:634, 11:2748, 11:2823, 11:3163
    9: (220, 250),   # help page, centred at y 44 / centred on screen: 11:576, 11:2324
    10: (226, 44),   # header at (7,7) / top-centred at y 14: 11:2559, 2:202, 2:216
    11: (107, 47),   # text cells, widest (60,24,47,11) and (72,36,35,11): 11:636-638, 11:2575-2612
    12: (234, 176),  # stage map at (3,51), cross-hair lines x 7..230 y 66..208: 11:2561-2568
    13: (68, 34),    # cross-hair, 2 frames of 34x34: 11:2571-2572
    14: (8, 8),      # stage marker at marker-4: 11:2563
    15: (12, 17),    # cursor arrow (0,0,12,17): 11:644, 11:2615-2616, 2:209-211
    24: (90, 9),     # HUD digits 7x9 at 7*d, then (70,1,6,7),(78,1,4,7),(84,1,6,7): 11:2283-2298
    25: (59, 83),    # pause: (0,0,59,59), ((3-d)*12,60,12,12), (0,72,24,11): 11:2318-2337
    26: (6, 24),     # arrow (0,0,6,24): 11:2360-2381, 6:140-141
    28: (66, 8),     # digits 6x8 at 6*d, colon (60,0,6,8): 11:637, 11:2305-2309, 11:2761
    29: (84, 35),    # result texts, widest (0,24,84,11): 11:2751-2776
    30: (81, 42),    # menu entries (0,0|14|28,81,14): 11:640-642
}
for i in range(16, 24):
    MENU[i] = (152, 56)  # stage thumbnails at (44,231) / top-centred at y 242: 11:2574, 2:204
for n, (w, h) in sorted(MENU.items()):
    img("/menu/p%d.png" % n, w, h, "menu")
for n in range(1, 7):   # banner for alertIndex 0..5 at x 51: 11:2346-2378
    img("/menu/p27_%d.png" % n, 138, 40, "menu")

# /cmd/pN.png -> images2[31+N]
for n in range(3):      # type 5 spark, images 31..33 (param 0..5 / 2), centred: 6:149-156
    img("/cmd/p%d.png" % n, 16, 16, "cmd")
for n in range(3, 7):   # type 6 explosion, images 34..37 (param 0..6), centred: 6:158-172
    img("/cmd/p%d.png" % n, 32, 32, "cmd")
img("/cmd/p7.png", 10, 10, "cmd")  # type 61 shot (0,0,10,10): 6:925

# /end/pN.png -> images2[102+N] (ending, state 12)
img("/end/p0.png", 48, 144, "end")   # type 37 cells up to (0,112,48,32): 6:607-620
img("/end/p1.png", 128, 40, "end")   # at (56,113): 11:2650 (size free)
img("/end/p2.png", 64, 48, "end")    # at (56,118): 11:2652 (size free)
img("/end/p3.png", 64, 48, "end")    # at (120,118): 11:2654 (size free)
img("/end/p4.png", 64, 48, "end")    # at (120,118): 11:2656 (size free)
img("/end/p5.png", 240, 123, "end")  # backdrop at (0,0) above p6..p8: 11:2647
for n in (6, 7, 8):                  # at (0,123), 3 frames: 11:2648
    img("/end/p%d.png" % n, 240, 117, "end")

# stage 1 (levelType 0): /st1/pN.png -> images2[39+N]
for n in range(8):   # object-layer images (m0..m8 entries add their offset to 39): 11:1411-1419, 2:623-646
    img("/st1/p%d.png" % n, 16, 16, "st1")
img("/st1/p8.png", 64, 16, "st1")     # image 47 at (3226-x,150): 11:1429 (size free)
img("/st1/p9.png", T, 16, "st1")      # tile sheet 48: 11:1306, 11:1357, 11:1405
img("/st1/p10.png", T, 16, "st1")     # tile sheet 49: 11:1272
img("/st1/p11.png", 128, 64, "st1")   # image 50, wraps every 128, (x%128,0,16,64): 11:1298-1300, 11:1326
img("/st1/p12.png", T, 16, "st1")     # tile sheet 51 (also stage 5): 11:1317, 11:1369, 11:1536, 11:2948
img("/st1/p13.png", 64, 128, "st1")   # image 52 at (3226-x,32): 11:1423 (size free)
img("/st1/p14.png", 32, 32, "st1")    # image 53 at (3248-x,158): 11:1426, 11:2059 (size free)
img("/st1/p15.png", 64, 81, "st1")    # image 54 at (3226-x,159): 11:1424 (size free)

# room stages 2 and 4 (levelType 1, 3): /stK/pN.png -> images2[58+N]
for st, p6_max, p7_h in (("st2", 96, 20), ("st4", 77, 23)):
    img("/%s/p0.png" % st, T, 16, st)              # frame tile sheet 58: 11:1682
    img("/%s/p1.png" % st, 33, 45, st)             # door, region (0,0,33,45): 11:1708-1709
    for n in range(2, 6):                           # interior tile sheets 60..63: 11:1687-1698
        img("/%s/p%d.png" % (st, n), T, 16, st)
    # boss-room sheet 64; flame tiles 88..96 (stage 2) / 63..77 (stage 4): 11:1684, 11:1715-1726
    img("/%s/p6.png" % st, T, tiles_h(p6_max), st)
    # p7: stage 2 image 65 region (0,0,32,20): 11:1984-1985;
    #     stage 4 also image 67 region (0,0,32,23): 11:3023, 11:1994-1995
    img("/%s/p7.png" % st, 32, p7_h, st)

# stage 3 (levelType 2, vertical): /st3/pN.png -> images2[68+N]
img("/st3/p0.png", 80, 48, "st3")     # image 68 at (80,80): 11:1478 (size free)
img("/st3/p1.png", 80, 128, "st3")    # image 69, region (0,0,80,128): 11:1479-1480
for n in (2, 3, 4):                   # tile sheets 70..72: 11:1447-1462
    img("/st3/p%d.png" % n, T, 16, "st3")
img("/st3/p5.png", 40, 96, "st3")     # image 73, region (0,0,40,96): 11:1482-1483
img("/st3/p6.png", 80, 88, "st3")     # image 74, region (0,0,80,88): 11:1484-1485
img("/st3/p7.png", 16, 16, "st3")     # image 75 at x,y: 6:392 (size free)

# stage 5 (levelType 4): /st5/pN.png -> images2[78+N]
img("/st5/p0.png", 480, 64, "st5")    # far strip, regions up to x 480, h 64: 11:1496-1500
img("/st5/p1.png", T, 16, "st5")      # tile sheet 79: 11:1518
img("/st5/p2.png", 48, 48, "st5")     # image 80 at (4720-x,110): 11:1542 (size free)
img("/st5/p3.png", 32, 32, "st5")     # image 81 at (4742-x,127): 11:2004 (size free)
img("/st5/p4.png", 128, 128, "st5")   # waves (0,frame*64,128,64), 2 frames: 11:1503-1506
img("/st5/p5.png", 18, 19, "st5")     # image 83 (frame%3*6,0,6,19): 6:660-661
img("/st5/p6.png", 27, 36, "st5")     # image 84 (frame%3*9,0,9,36): 6:662
img("/st5/p7.png", 16, 16, "st5")     # image 85, loaded but never drawn (11:2945)

# stage 6 (levelType 5): /st6/pN.png -> images2[86+N]
img("/st6/p0.png", 72, 112, "st6")    # backdrop, region (0,0,72,112), 144x112 blocks: 11:1550-1551
img("/st6/p1.png", T, tiles_h(175), "st6")  # tile sheet 87, tiles 172..175 animate: 11:1556-1567
img("/st6/p2.png", 14, 65, "st6")     # image 88, stamps (0,18,14,47) and (0,41,14,24): 11:1740, 11:1809-1812

# stage 7 (levelType 6): /st7/pN.png -> images2[89+N]
img("/st7/p0.png", T, tiles_h(167 + 28), "st7")  # tile sheet 89, tiles 154..167 +0/14/28: 11:1580, 11:1595-1603
img("/st7/p1.png", 16, 32, "st7")     # image 90 rows 0 and 16 of 16x16: 6:684
img("/st7/p2.png", 30, 64, "st7")     # image 91 rows 0..48 of 30x16: 6:707-722
img("/st7/p3.png", 64, 64, "st7")     # image 92 at (3760-x,136): 11:1608 (size free)

# stage 8 (levelType 7): /st8/pN.png -> images2[94+N]
img("/st8/p0.png", T, 16, "st8")      # tile sheet 94 for cached image 101: 11:1620
img("/st8/p1.png", 32, 200, "st8")    # image 95, region (0,0,32,200): 11:1633-1634
img("/st8/p2.png", T, tiles_h(190 + 10), "st8")  # tile sheet 96, tiles 186..190 +0/5/10: 11:1641-1650
img("/st8/p3.png", 119, 121, "st8")   # image 97 at y 25, flipped region (0,0,119,73) at y 146: 11:1658-1659
img("/st8/p4.png", 64, 64, "st8")     # image 98 at (2722-x,98): 11:1660 (size free)
img("/st8/p5.png", 14, 88, "st8")     # image 99 at y 71, region (0,0,14,13) at y 159: 11:1662-1663
img("/st8/p6.png", 64, 64, "st8")     # image 100 at (610-x,124): 11:1655 (size free)

# splash logos (no extension), centred: 11:2433-2463
for n in range(4):
    img("/l%d" % n, 200, 100, "splash")
img("/about.png", 220, 280, "root")         # centred: 11:3157, 11:3164-3165
img("/qqGameLogo.png", 120, 60, "root")     # centred (anchor 3): ShopScreen:220-222
img("/cha_imgStar.png", 16, 16, "cha")      # at (w/2+63,20): 2:132, 2:236
img("/cha_imgLock.png", 32, 32, "cha")      # top-centred at y 123: 2:135, 2:231
img("/ach_honor.png", 180, 40, "ach")       # banner, name strip at +34,+16 (106 wide): 1:491, 1:517-520
img("/ach_name_score.png", 106, 60, "ach")  # 5 strips (0,12*i,106,12): 1:492, 1:520
img("/ach_title.png", 255, 15, "ach")       # cells up to (225,0,30,15): 1:587, 1:641-643, 1:689-709, 1:730-732
img("/ach_name.png", 75, 75, "ach")         # 5 strips (0,15*i,75,15): 1:588, 1:700
img("/ach_des.png", 232, 75, "ach")         # 5 strips of 15, inside the 234-wide frame: 1:589, 1:717-723
img("/f2.png", 80, 8, "ach")                # digits 8x8 at 8*d: 1:791-805


# ---------------------------------------------------------------- sprite atlas

def atlas_blob():
    """SpriteAtlas.load format (little-endian) behind openUrl's 2-byte big-endian length."""
    PARTS, SETS = 64, 16
    b = struct.pack("<i", 0)                      # magic, ignored
    b += struct.pack("<H", 1) + bytes([8, 8])     # one 8x8 sprite
    b += struct.pack("<HH", PARTS, PARTS)         # parts, total part tiles
    for i in range(PARTS):
        b += struct.pack("<hBB", i, 1, 3)         # tile offset, 1 tile, flags: both boxes
        b += struct.pack("<bbBB", -8, -16, 16, 16)  # box1 (never read by the code)
        b += struct.pack("<bbBB", 0, -20, 0, 0)     # box2: muzzle / attach point 20 px up
        b += struct.pack("<BbbB", 0, -4, -8, 0)     # sprite 0, centred above the anchor
    b += struct.pack("<HH", SETS, SETS)           # point sets, total points
    for i in range(SETS):
        b += struct.pack("<hB", i, 1)             # offset, 1 point
        b += struct.pack("<BBbbB", 0, 0, 0, 0, 0)  # part 0, duration 0 (holds), dx, dy, flip
    b += struct.pack("<HhB", 2, 0, 1)             # 2 colours, index 0 transparent, 1 palette
    b += bytes([0, 0, 0, 150, 140, 110])          # the palette
    b += struct.pack("<ii", 0, 1)                 # pixel offsets of sprite 0 and the end
    b += bytes([(63 << 1) | 1])                   # one run of 64 pixels of colour 1
    return struct.pack(">H", len(b)) + b


# ---------------------------------------------------------------- level data

FILL = (0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF)   # never released: x (or room) = 65535


def spread(n, lo, hi, mins, step):
    """n increasing grid values from lo to hi, value[k] >= mins[k]."""
    lo = max(lo, mins.get(0, lo))
    anchors = [(0, lo)] + sorted((k, v) for k, v in mins.items() if 0 < k < n - 1) + [(n - 1, hi)]
    assert all(a[1] < b[1] for a, b in zip(anchors, anchors[1:])), anchors
    out = []
    for i in range(n):
        for (i0, v0), (i1, v1) in zip(anchors, anchors[1:]):
            if i0 <= i <= i1:
                v = v0 if i1 == i0 else v0 + (v1 - v0) * (i - i0) / (i1 - i0)
                break
        v = -(-int(v) // step) * step
        out.append(v)
    for k, m in mins.items():
        assert out[k] >= m, (k, out[k], m)
    assert all(a < b for a, b in zip(out, out[1:])), out
    assert out[-1] <= hi
    return out


def spawn_table(records, count):
    assert len(records) == count, (len(records), count)
    return b"".join(u16be(*r) for r in records)


# bossOffsets (9:154) = u16 count of each beN; records of 4 = bossOffsets / 4
BOSS_OFFSETS = [108, 84, 112, 112, 140, 144, 272, 124]
LEVEL_LIMITS = [3088, 21, 0, 33, 4528, 3056, 3568, 2576]   # 9:152


def side_scroller(cols, ground_row, wall_from):
    """pzN of a side-scrolling stage: column-major, 15 cells a column, ground (1) on one row,
    then a wall (2) to the end of the map: walkers turn at it (getTileCost looks one column
    ahead, 3:47-60), and the player stops there."""
    m = bytearray(cols * 15)
    for c in range(cols):
        m[c * 15 + ground_row] = 1
    for c in range(wall_from, cols):
        m[c * 15:c * 15 + 15] = b"\x02" * 15
    return bytes(m)


def walkers(xs, y):
    # type 0 walker, param 0 = walking state ([3] = 0), [4] = 0 walks left: 3:165-188, 7:71-194
    return [(x, y, 0, 0) for x in xs]


def horizontal_stage(lt, cols, ground_row, n_walk, lo, hi, starts, tail, wall_from=None):
    """starts: {record index: challenge/time-attack start scroll}; the record then lies off
    the right edge (x >= scroll + 256) so it walks in."""
    n = BOSS_OFFSETS[lt] // 4
    xs = spread(n_walk, lo, hi, {k: s + 256 for k, s in starts.items()}, 4)
    recs = walkers(xs, ground_row * 16) + tail
    recs += [FILL] * (n - len(recs))
    assert xs[-1] <= LEVEL_LIMITS[lt] + 240
    return side_scroller(cols, ground_row, wall_from or cols - 3), spawn_table(recs, n)


def vertical_stage():
    """Stage 3 (levelType 2): pz3 row-major, 15 cells a row, 136 rows; platforms (3) every
    third row from row 134 up; records by falling y (3:152-163)."""
    rows = 2040 // 15
    m = bytearray(2040)
    plat = [r for r in range(134, -1, -3)]           # 134, 131, ..., 2
    for r in plat:
        for c in range(15):
            m[r * 15 + c] = 3
    n = BOSS_OFFSETS[2] // 4                          # 28, all real: no filler possible here
    # platform number j (row 134 - 3j); challenge starts 4 (1552, rec 3), 5 (1200, rec 9):
    # a record at or below the start would spawn at once below the view.
    mins = {k: -(-(134 - s // 16) // 3) for k, s in {3: 1552, 9: 1200}.items()}
    js = spread(n, 1, len(plat) - 1, mins, 1)
    recs = [(224, (134 - 3 * j) * 16, 0, 0) for j in js]
    ys = [r[1] for r in recs]
    assert all(a > b for a, b in zip(ys, ys[1:]))
    assert rows == 136
    return bytes(m), spawn_table(recs, n)


def room_stage(lt):
    """pz2 / pz4: one byte per room (0 battle, 1-3 passage, 4 boss), levelLimits long.
    beN records are released while their 4th value equals the room index (3:189-203)."""
    rooms = LEVEL_LIMITS[lt]
    n = BOSS_OFFSETS[lt] // 4
    if lt == 1:
        battle = {0: 3, 4: 3, 8: 3, 12: 3, 16: 1}       # room -> records before the boss room
        boss_objs = 4                                   # boss 56 appears at pauseTimer == 4 (11:2062)
    else:
        battle = {0: 4, 6: 3, 8: 3, 12: 3, 16: 3, 20: 3, 24: 2, 28: 3}
        boss_objs = 3                                   # bosses 63 appear at pauseTimer == 3 (11:2080)
    pz = bytearray(rooms)
    for r in range(rooms):
        pz[r] = 0 if r in battle else (r % 3) + 1
    pz[rooms - 1] = 4
    core_room = 16 if lt == 1 else 28                   # table 52 acts only here (7:1547-1550)
    recs = []
    for r in sorted(battle):
        k = battle[r]
        core = 52 if r == core_room else 62             # 62 turns into an active 52 (7:1872-1884)
        objs = [(120, 104, core, r)]
        for x in (92, 148, 64, 176)[:k - 1]:
            objs.append((x, 104, 53, r))                # turret, 9 hits (7:1591-1622)
        recs += objs
    boss_room = rooms - 1
    for x in (72, 104, 136, 168)[:boss_objs]:
        recs.append((x, 100, 54, boss_room))            # each destroyed adds 1 to pauseTimer (7:1636)
    recs += [FILL] * (n - len(recs))
    # time-attack / challenge entry points (11:3107, 11:3111, 1:848-852, 1:881-885, 1:887-890)
    first_boss = {1: 13, 3: 24}[lt]
    assert recs[first_boss][2] == 54 and recs[first_boss - 1][2] != 54
    if lt == 3:
        assert recs[7][3] >= 8 and recs[6][3] < 8       # challenge 9 starts at room 8, record 7
    params = [r[3] for r in recs]
    assert params == sorted(params)
    assert pz[0] == 0 and pz[-1] == 4
    return bytes(pz), spawn_table(recs, n)


def level_files():
    f = {}
    z = lambda n: bytes(n)

    # stage 1 (levelType 0): 11:2887-2902
    pz, be = horizontal_stage(
        0, 3120 // 15, 11, 22, 400, 2940, {3: 532, 10: 1444},
        [(3232, 136, 15, 0)], 3232 // 16)              # boss type 15 at record 22 (time attack 11:3099-3102), in the wall
    f["/st1/bg0"] = z(1456)
    f["/st1/bg1"] = z(1664)
    f["/st1/bg2"] = z(148)
    f["/st1/bg3"] = z(324)
    f["/st1/pz1"] = pz
    f["/st1/be1"] = be
    marker = u16be(0, 0xFFFF, 0)                       # image 39+0, x 65535: end of the layer
    for i, size in enumerate((4734, 1146, 1602, 408, 2088, 558, 594, 90, 768)):
        assert size % 6 == 0
        f["/st1/m%d" % i] = marker * (size // 6)

    # stages 2 and 4 (levelType 1, 3): 11:3002-3016
    for lt in (1, 3):
        s = "/st%d/" % (lt + 1)
        f[s + "bg0"] = z(225)
        for k in (1, 2, 3, 4):
            f[s + "bg%d" % k] = z(70)
        f[s + "bg5"] = z(120)
        pz, be = room_stage(lt)
        f[s + "pz%d" % (lt + 1)] = pz
        f[s + "be%d" % (lt + 1)] = be

    # stage 3 (levelType 2): 11:2916-2925
    pz, be = vertical_stage()
    f["/st3/bg0"] = z(2040)
    f["/st3/bg1"] = z(2040)
    f["/st3/pz3"] = pz
    f["/st3/be3"] = be

    # stage 5 (levelType 4): 11:2935-2944; boss 40 spawned by code (11:2092-2094)
    pz, be = horizontal_stage(4, 4470 // 15, 11, 34, 400, 4400, {17: 1588}, [])
    f["/st5/bg0"] = z(4470)
    f["/st5/bg1"] = z(32)
    f["/st5/pz5"] = pz
    f["/st5/be5"] = be

    # stage 6 (levelType 5): 11:2954-2960; boss 29 spawned by code (11:2106-2108)
    pz, be = horizontal_stage(5, 3090 // 15, 11, 35, 400, 2900, {0: 124, 4: 916, 11: 1196}, [])
    f["/st6/bg0"] = z(3090)
    f["/st6/pz6"] = pz
    f["/st6/be6"] = be

    # stage 7 (levelType 6): 11:2969-2975; boss 47 spawned by code (11:2120-2122)
    pz, be = horizontal_stage(6, 3570 // 15, 11, 66, 480, 3400, {0: 224, 26: 1296}, [])
    f["/st7/bg0"] = z(3570)
    f["/st7/pz7"] = pz
    f["/st7/be7"] = be

    # stage 8 (levelType 7): 11:2984-2992; ground row 12 (8:420-431); bosses 34/35 by code (11:2148-2155)
    pz, be = horizontal_stage(7, 2640 // 15, 12, 28, 400, 2400, {4: 652}, [])
    f["/st8/bg0"] = z(60)
    f["/st8/bg1"] = z(2640)
    f["/st8/pz8"] = pz
    f["/st8/be8"] = be

    # sizes the code reads (readBytesSized / setMessage)
    want = {"/st1/pz1": 3120, "/st2/pz2": 21, "/st3/pz3": 2040, "/st4/pz4": 33,
            "/st5/pz5": 4470, "/st6/pz6": 3090, "/st7/pz7": 3570, "/st8/pz8": 2640}
    for lt in range(8):
        want["/st%d/be%d" % (lt + 1, lt + 1)] = BOSS_OFFSETS[lt] * 2
    for k, v in want.items():
        assert len(f[k]) == v, (k, len(f[k]), v)
    return f


# ---------------------------------------------------------------- music

# /s<id>, played by playMusic (9:803): 0, 1, 2, 3, 11, 12, 19 and the two per-stage tables
MUSIC_IDS = sorted({0, 1, 2, 3, 11, 12, 19}
                   | {4, 5, 6, 5, 7, 8, 4, 9}          # musicBossTrack 9:180
                   | {13, 14, 15, 14, 16, 17, 13, 18})  # musicStageTrack 9:181


def midi(note):
    trk = bytes([0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,   # tempo 500000 us per quarter
                 0x00, 0x90, note, 0x40,                      # note on
                 0x60, 0x80, note, 0x00,                      # note off after 96 ticks
                 0x00, 0xFF, 0x2F, 0x00])                     # end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(trk)) + trk)


# ---------------------------------------------------------------- main

def main():
    if len(sys.argv) != 2:
        sys.exit("usage: placeholders.py OUTPUT_FOLDER")
    root = sys.argv[1]
    os.makedirs(root, exist_ok=True)

    paths = [p for p, _, _, _ in IMAGES]
    assert len(paths) == len(set(paths))
    for path, w, h, fam in IMAGES:
        # the family's colour, shaded per file, so that each screen shows which image it draws
        k = zlib.crc32(path.encode()) % 48
        write(root, path, png(w, h, tuple(min(255, c + k) for c in COL[fam])))

    blob = atlas_blob()
    for i in range(67):                      # actors[67], /spr/s0../spr/s66: 9:198, 11:2856-3035
        write(root, "/spr/s%d" % i, blob)

    for path, data in sorted(level_files().items()):
        write(root, path, data)

    for i in MUSIC_IDS:
        write(root, "/s%d" % i, midi(48 + i))

    for rel, n in WRITTEN:
        print("%-24s %6d" % (rel, n))
    print("%d files" % len(WRITTEN))


if __name__ == "__main__":
    main()
