#!/usr/bin/env python3
# Converts a Liang hyphenation pattern list (Debian's hyphen package .dic, e.g.
# /usr/share/hyphen/hyph_en_US.dic from hyphen-en-us, or TeX's hyph-*.pat.txt) into the
# <Lang>.pattern asset that engbook/util/Hyphenator reads:
#   int32 LE magic 0x30686c61, int32 record table size, int32 index count,
#   index count x (uint16 first char, int32 offset of its first record),
#   table size x uint16 (records: length, then the chars; '.' becomes ' '),
#   table size x byte (digit values '0'..'9' aligned with the records: slot 0 is the value
#   before the first char, slot k the value after char k).
# Records are grouped by first char and sorted, as Hyphenator's scan expects.
# Patterns with chars that Hyphenator never sees as letters (apostrophes, ligatures) are dropped.
# Several lists make one asset (Russian-English.pattern from hyphen-ru's and hyphen-en-us's);
# the first line of a .dic names its encoding.
# usage: tools/hyph-pattern.py OUT.pattern IN.dic [IN.dic ...]
#   tools/hyph-pattern.py src/main/assets/English.pattern /usr/share/hyphen/hyph_en_US.dic
#   tools/hyph-pattern.py src/main/assets/Russian-English.pattern /usr/share/hyphen/hyph_ru_RU.dic /usr/share/hyphen/hyph_en_US.dic
import struct
import sys


def parse(line):
    chars, vals = [], ['0']
    for ch in line:
        if ch.isdigit():
            vals[-1] = ch
        else:
            chars.append(' ' if ch == '.' else ch)
            vals.append('0')
    return chars, vals


def lines(src):
    data = open(src, 'rb').read()
    first = data.split(b'\n', 1)[0].strip().decode('ascii', 'replace')
    try:
        text = data.decode(first)
    except (LookupError, UnicodeDecodeError):
        text = data.decode('utf-8', 'replace')
    return text.splitlines()


def main(dst, srcs):
    pats = {}
    for src in srcs:
        for line in lines(src):
            line = line.strip()
            if not line or line.startswith('%') or line.isupper() or ' ' in line:
                continue
            chars, vals = parse(line)
            if not chars or any(c != ' ' and not (c.isalpha() and c.islower() and ord(c) < 0x3000) for c in chars):
                continue
            key = ''.join(chars)
            old = pats.get(key)
            pats[key] = vals if old is None else [max(a, b) for a, b in zip(old, vals)]

    tree, val, index = [], [], {}
    for key in sorted(pats):
        if key[0] not in index:
            index[key[0]] = len(tree)
        tree.append(len(key))
        tree.extend(ord(c) for c in key)
        val.extend(ord(v) for v in pats[key])

    with open(dst, 'wb') as f:
        f.write(struct.pack('<iii', 0x30686c61, len(tree), len(index)))
        for ch in sorted(index):
            f.write(struct.pack('<Hi', ord(ch), index[ch]))
        f.write(struct.pack('<%dH' % len(tree), *tree))
        f.write(bytes(val))
    print('%d patterns, %d index chars, %d table slots' % (len(pats), len(index), len(tree)))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2:])
