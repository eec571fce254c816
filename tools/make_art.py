#!/usr/bin/env python3
# Writes placeholder art (flat one-colour paletted PNGs named .p, as GameCanvas.loadImage builds the
# paths) and empty MIDI tunes into src/main/resources. Each image is at least as large as every
# region the code cuts from it.
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

ART = {  # path -> (width, height, colour 0xRRGGBB); the comment names the GameCanvas field
    '/back.p': (30, 14, 0x506070),            # backImage: soft key, region 0,0,4,12
    '/cover.p': (240, 320, 0x203050),         # backdrop: title screen
    '/option.p': (100, 140, 0x705030),        # leftArrowImage: 7 title menu rows of h/7
    '/gameRes/tile.p': (128, 16, 0x304050),   # shadowImage: 16x16 fill tiles, tile * 16
    '/gameRes/bgframe.p': (16, 8, 0x607080),  # bgFrameImage: corner | edge pieces
    '/gameRes/talkframe.p': (16, 8, 0x607080),  # frameImage: dialog border pieces
    '/gameRes/arrow_l.p': (10, 12, 0xa08040), # arrowLeftImage
    '/gameRes/arrow_d.p': (13, 13, 0xa08040), # arrowDownImage: region 0,0,13,13
    '/Ui/flogo.p': (200, 60, 0x404080),       # logoImage, fadeImage
    '/Ui/gamelogo.p': (160, 40, 0x604080),    # logo
    '/Ui/soundask.p': (120, 27, 0x405060),    # background: strip rows 0-4, buttons rows 5-26
    '/Ui/bg2.p': (240, 320, 0x283828),        # levelMapImage
    '/Ui/logo51.p': (30, 30, 0x806040),       # backgroundImage2 (stage map cursor)
    '/Ui/logo52.p': (30, 30, 0x806040),       # cursorImage
    '/Ui/last.p': (200, 120, 0x303848),       # backgroundImage: "more games" screens
    '/Ui/kuang1.p': (10, 10, 0x8a7040),       # panelBackground: border tiles 0,0 and 0,5 of 5x5
    '/Ui/jiao.p': (12, 12, 0x8a7040),         # iconShield: panel corners
    '/Ui/button1.p': (42, 40, 0x6a4a30),      # iconHelm: tab frames 0 and 21, 21x40
    '/Ui/menu1.p': (112, 27, 0x7a6a50),       # iconBoots: tab labels i * 16, 16x27, i <= 6
    '/Ui/back.p': (30, 14, 0x506070),         # confirmIcon
    '/Ui/enter.p': (30, 14, 0x506070),        # cancelIcon
    '/Ui/word01.p': (66, 10, 0x607090),       # iconPotion: 3 labels of 22x10
    '/Ui/word02.p': (31, 78, 0x607090),       # iconCoin: 6 labels of 31x13
    '/Ui/word03.p': (49, 13, 0x607090),       # iconScroll: region 25,0,24,13
    '/Ui/button2.p': (50, 40, 0x3a4a6a),      # barImage: rows 0 and 20, 50x20
    '/Ui/button3.p': (50, 34, 0x3a4a6a),      # slotImage: rows 0 and 17, 50x17
    '/Ui/num1.p': (77, 13, 0x9a8a50),         # digitImage: 10 digits of 7 and "/" at 70
    '/Ui/num2.p': (60, 10, 0x9a8a50),         # bonusImage: 10 digits of 6
    '/Ui/t1.p': (10, 10, 0x506050),           # dividerImage: regions 0 and 5, 5x10
    '/Ui/t2.p': (10, 10, 0x506050),           # iconWind
    '/Ui/t3.p': (10, 6, 0x40a040),            # expBarImage: 10 px segments
    '/Ui/lv.p': (20, 12, 0x7a6a50),           # goldIcon: level label
    '/Ui/name1.p': (60, 138, 0x505a70),       # heroPortraitStrip: 60x23 per hero id 0-5
    '/Ui/name2.p': (53, 84, 0x505a70),        # iconWood: 53x14 per hero id 0-5
    '/Ui/icons.p': (64, 16, 0x6a5a40),        # iconMetal: 4 slot icons of 16x16
    '/Ui/system.p': (73, 78, 0x505a70),       # gridSheet: 6 labels of 73x13
    '/Ui/zhan.p': (12, 12, 0xa04040),         # iconSpirit: in battle party mark
    '/Ui/battle.p': (30, 12, 0x8a6040),       # dotSheet: 3 item icons of 10x12
    '/Ui/right.p': (12, 12, 0x40a040),        # iconBadge
}
for i in range(6):
    ART['/Ui/logo%d.p' % i] = (30, 30, 0x706050)          # images[i]: stage map figures
    ART['/Ui/gamemenuhead%d.p' % i] = (40, 40, 0x604030 + 0x140c * i)  # heroPortraits[i]
    ART['/action/hero%d.p' % i] = (128, 192, 0x3060a0 + 0x100c00 * i)  # hero sprites (npc/enemy rows 0-5)
for i in range(4):
    ART['/action/npc%d.p' % i] = (128, 192, 0x607050 + 0x10 * i)       # npc.tbd rows 6-9
for i in range(5):
    ART['/action/enemy%d.p' % i] = (128, 192, 0x803030 + 0x1008 * i)   # enemy.tbd rows 6-10
for name, rgb in (('slash', 0xa0a0a0), ('fire', 0xb05020), ('heal', 0x40a060)):
    ART['/action/%s.p' % name] = (128, 128, rgb)                       # skill.tbd effects

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

def png(w, h, rgb):  # 8-bit paletted, one palette entry, so a .pt PLTE chunk can recolour it
    rows = b''.join(b'\0' + b'\0' * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', rgb.to_bytes(3, 'big')) + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))

def save(path, data):
    path = OUT + path
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)

for path, (w, h, rgb) in ART.items():
    save(path, png(w, h, rgb))
# Empty tunes: format 0 header, one track holding only end-of-track.
for tune in ('luoyang', 'zhandou', 'logo'):
    save('/%s.mid' % tune, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\0\xff\x2f\0')

# Map tiles /maptiles (TileMap's tileset, loadImage type 2): 16x16 tiles side by side, one flat colour
# each: 0 grass, 1 road, 2 wall, 3 water, 4 tree, 5 floor, 6 roof, 7 gate.
TILES = [0x3a6a2a, 0xa08a5a, 0x707070, 0x2a4a8a, 0x1f4a1f, 0x7a5a3a, 0x8a2a2a, 0xc0a040]
rows = b''.join(b'\0' + b''.join(bytes([t]) * 16 for t in range(len(TILES))) for _ in range(16))
save('/maptiles', b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16 * len(TILES), 16, 8, 3, 0, 0, 0))
     + chunk(b'PLTE', b''.join(c.to_bytes(3, 'big') for c in TILES)) + chunk(b'IDAT', zlib.compress(rows, 9))
     + chunk(b'IEND', b''))

# Sprite data /action/<name>.an for each sprite image above (format: Animation.java).
WALKER = '''# walker: rows up, down, left, right of 4 frames of 32x48 hanging over a 12x10 foot box
box 12 10
grid 0 4 4 32 48 -10 -38
# 0-3 stand facing up, down, left, right
seq 4 0
seq 4 4
seq 4 8
seq 4 12
# 4-7 walk
seq 2 0 1 2 3
seq 2 4 5 6 7
seq 2 8 9 10 11
seq 2 12 13 14 15
# 8 turn around
seq 3 4 12 0 8
'''
EFFECT = '''# effect: 16 frames of 32x32, played in turn
box 32 32
grid 0 4 4 32 32 24 -40
seq 2 0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15
'''
for path in ART:
    if path.startswith('/action/'):
        name = path[len('/action/'):-2]
        save('/action/%s.an' % name, (EFFECT if name in ('slash', 'fire', 'heal') else WALKER).encode())
