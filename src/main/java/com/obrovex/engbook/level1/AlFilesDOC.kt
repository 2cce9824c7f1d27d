/*
 * Reads a Word 97-2003 binary document out of an OLE2 compound file and serves its text as one
 * flat byte buffer, with the formatting and page layout found at any position. isDOC runs
 * initState to pick the file type. initState parses the compound file, then readDocument reads the
 * FIB header, builds the text from the piece table, and loads styles, character and paragraph
 * runs, sections, note positions and bookmarks, ending with makeBounds. After that, getBuffer
 * copies text bytes, while getFormat and getSection overwrite the shared format and section
 * objects, so callers must read those fields before the next call. Character positions are kept
 * internally and doubled into byte positions when the text is UTF-16LE.
 */
package com.obrovex.engbook.level1

import com.obrovex.engbook.forpublic.ChapterEntry
import com.obrovex.engbook.forpublic.EngBookMyType
import java.io.IOException
import java.nio.charset.Charset

/**
 * DOC when file is a Word 97-2003 document (an OLE2 file with a WordDocument stream) that can be
 * read; TXT otherwise.
 */
fun isDOC(file: AlFiles?, name: String?, list: ArrayList<AlFileZipEntry>?, ext: String?): EngBookMyType.TAL_FILE_TYPE {
    // Anything shorter than one 512-byte compound file header is reported as text without any
    // parsing.
    if (file == null || file.size < 512) return EngBookMyType.TAL_FILE_TYPE.TXT
    val doc = AlFilesDOC()
    // A throwaway reader is built just for the check; initState returns 0 only when text of
    // nonzero length was read.
    return if (doc.initState(name, file, list) == 0) EngBookMyType.TAL_FILE_TYPE.DOC else EngBookMyType.TAL_FILE_TYPE.TXT
}

/**
 * The text of a Word 97-2003 document, in character position order: the main text, then the
 * notes, headers and the other parts. It is UTF-16LE (isUnicode) when any piece of it is stored
 * so, else the stored 8-bit text. Positions given and taken below are byte positions of that text.
 * getFormat and getSection fill format and section for the run and the part that hold a position.
 */
class AlFilesDOC : AlFilesMSCFB() {

    /** The properties of a run: the range where they hold and what the reader asks of them. */
    class Format {
        /**
         * Byte range of the text where the filled values hold; after the end of the text, limit is
         * Int.MAX_VALUE.
         */
        @JvmField var start = 0
        @JvmField var limit = 0
        /** the note's number (1 for the first) for a note reference or note text */
        @JvmField var xnote = 0
        /** where a picture lies in the Data stream */
        @JvmField var xdata = 0
        internal var flags = 0
        internal var special = 0
        internal var level = 0
        internal var jc = 0
        internal var pageBreak = false
        internal var dxaLeft1 = 0
        internal var dxaLeft = 0
        internal var dxaRight = 0
        internal var dyaBefore = 0
        internal var dyaAfter = 0
        /**
         * 20 half points is the size reported when no style or run sets one.
         */
        internal var hps = 20

        /** bits: 1 bold, 2 italic, 8 superscript, 16 subscript, 32 underline, 64 strike, 0x200 hidden, 0x2000 a paragraph starts */
        fun getFormat(): Int = flags
        /** 1 a special character, 2/4 a foot/endnote reference, 3/5 foot/endnote text, else 0 */
        fun getSpecial(): Int = special
        /** heading level 1-9, 0 for body text */
        fun getLevel(): Int = level
        /** 0 left, 1 centre, 2 right, 3 both */
        fun getAlign(): Int = jc
        fun getPageBreakBefore(): Boolean = pageBreak
        fun getIndFirst(): Int = dxaLeft1
        fun getIndLeft(): Int = dxaLeft
        fun getIndRight(): Int = dxaRight
        fun getIndBefore(): Short = dyaBefore.toShort()
        fun getIndAfter(): Short = dyaAfter.toShort()
        /** in half points */
        fun getFontSize(): Int = hps
    }

    /** A part of the text and the page it is laid on (twips). */
    class Section {
        @JvmField var start = 0
        @JvmField var limit = 0
        /** 0 main text, 3 footnotes, 5 endnotes, 1 another part, -1 past the end */
        @JvmField var type = -1
        /**
         * Defaults in twips for a section whose sprms don't set them, and also kept when a section
         * has no sprms at all.
         */
        internal var pgWidth = 12240
        internal var pgLeft = 1800
        internal var pgRight = 1800
        internal var pgGutter = 0

        fun getPgWidth(): Int = pgWidth
        fun getPgLeft(): Int = pgLeft
        fun getPgRight(): Int = pgRight
        fun getPgGutter(): Int = pgGutter
    }

    /**
     * istd is the paragraph style of a paragraph run and 0 for character runs; sprms is null when
     * the run has no properties of its own.
     */
    private class Run(val cpStart: Int, val cpEnd: Int, val sprms: ByteArray?, val istd: Int = 0)
    private class Sep(val cpStart: Int, val cpEnd: Int, val width: Int, val left: Int, val right: Int, val gutter: Int)

    /**
     * Both objects are reused, so each getFormat or getSection call replaces what the last one
     * wrote.
     */
    @JvmField val format = Format()
    @JvmField val section = Section()
    /** bookmark name to its character position */
    @JvmField var bookmarks: HashMap<String, Int>? = null

    /**
     * When true, every character of text takes two bytes, even characters that came from 8-bit
     * pieces.
     */
    private var unicode = false
    private var text = ByteArray(0)
    private var cpTotal = 0
    /**
     * Stream positions returned by stream(); Int.MAX_VALUE means the stream is absent, and
     * getExternalImage does nothing when Data is missing.
     */
    private var wordBase = 0
    private var tableBase = 0
    private var dataBase = Int.MAX_VALUE

    private val chpRuns = ArrayList<Run>()
    private val papRuns = ArrayList<Run>()
    private val seps = ArrayList<Sep>()
    private val parts = ArrayList<IntArray>() // cpStart, cpEnd, type
    /**
     * Each of these arrays ends with one extra position that only closes the list, so lookups stop
     * at size - 1. The text arrays are relative to ftnBase or ednBase.
     */
    private var ftnRef = IntArray(0)
    private var ftnTxt = IntArray(0)
    private var ednRef = IntArray(0)
    private var ednTxt = IntArray(0)
    private var ftnBase = 0
    private var ednBase = 0
    /**
     * Sorted, distinct character positions where any property changes; paraStarts runs parallel to
     * it.
     */
    private var bounds = IntArray(0)
    private var paraStarts = BooleanArray(0)
    private val styles = HashMap<Int, Pair<ByteArray?, ByteArray?>>() // istd: paragraph sprms, character sprms
    /**
     * Maps a paragraph style to its base style; 0xfff means it has no base.
     */
    private val styleBase = HashMap<Int, Int>()

    fun isUnicode(): Boolean = unicode

    /**
     * Matches the windows-1252 charset used to widen 8-bit pieces.
     */
    override fun getCodePage(): Int = 1252

    override fun initState(name: String?, parent: AlFiles?, fl: ArrayList<AlFileZipEntry>?): Int {
        super.initState(name, parent, null)
        ident = "doc"
        fileName = null
        if (parent == null) return -1
        // Any I/O or runtime failure while parsing, such as an index past a table's end, rejects
        // the file with -1 instead of throwing.
        try {
            parseAsMSCFB()
            if (!readDocument()) return -1
        } catch (e: IOException) {
            return -1
        } catch (e: RuntimeException) {
            return -1
        }
        // size becomes the byte length of the assembled text, not of the file.
        size = text.size.toLong()
        return if (size > 0) 0 else -1
    }

    override fun getBuffer(offset: Long, dest: ByteArray, cnt: Int): Int {
        // Reads are clipped to the text: with size 100, offset 90 and cnt 32, only 10 bytes are
        // copied.
        if (offset < 0 || offset >= size) return 0
        val n = minOf(cnt.toLong(), size - offset).toInt()
        System.arraycopy(text, offset.toInt(), dest, 0, n)
        return n
    }

    /**
     * Entry i of the FIB's offset/length pairs, 8 bytes each. An index at or past count gives (0,
     * 0), which table turns into null.
     */
    private fun fcLcb(fib: ByteArray, fcStart: Int, count: Int, i: Int): Pair<Int, Int> =
        if (i < count) Pair(dword(fib, fcStart + i * 8), dword(fib, fcStart + i * 8 + 4)) else Pair(0, 0)

    private fun table(fc: Int, lcb: Int): ByteArray? =
        if (lcb <= 0 || fc < 0) null else ByteArray(lcb).read(tableBase + fc)

    private fun readDocument(): Boolean {
        // Int.MAX_VALUE signals a missing stream.
        wordBase = stream("WordDocument")
        if (wordBase == Int.MAX_VALUE) return false
        val base = ByteArray(34).read(wordBase)
        // The first word must be 0xa5ec and the version word at least 193; older formats are
        // rejected.
        if (uword(base, 0) != 0xa5ec || uword(base, 2) < 193) return false
        val flags = uword(base, 10)
        if (flags and 0x100 != 0) return false // encrypted
        // Flag 0x200 chooses which of the two table streams holds the tables.
        tableBase = stream(if (flags and 0x200 != 0) "1Table" else "0Table")
        if (tableBase == Int.MAX_VALUE) return false
        dataBase = stream("Data")

        // The FIB has variable length: csw 16-bit words, then cslw 32-bit words, then count pairs,
        // each block preceded by its count. The header is therefore read three times, each read
        // long enough to reach the next count. For example, csw 14 puts cslw at byte 62 and the
        // longs at 64.
        val csw = uword(base, 32)
        val head = ByteArray(34 + csw * 2 + 2).read(wordBase)
        val cslw = uword(head, 34 + csw * 2)
        val lwStart = 34 + csw * 2 + 2
        val head2 = ByteArray(lwStart + cslw * 4 + 2).read(wordBase)
        val count = uword(head2, lwStart + cslw * 4)
        val fcStart = lwStart + cslw * 4 + 2
        val fib = ByteArray(fcStart + count * 8).read(wordBase)

        // Part lengths start at the fourth long; parts the header lacks count as 0.
        val ccp = IntArray(8) { if (3 + it < cslw) dword(fib, lwStart + (3 + it) * 4) else 0 }
        // parts in order: text, footnotes, headers, macros, annotations, endnotes, text boxes, header text boxes
        val types = intArrayOf(0, 3, 1, 1, 1, 5, 1, 1)
        // Parts lie end to end in this order. ftnBase and ednBase keep where the note parts begin,
        // because note text positions are stored relative to them. For example, text 1000 and
        // footnotes 200 give ftnBase 1000, and headers start at 1200.
        var cp = 0
        for (i in 0 until 8) {
            if (ccp[i] > 0) parts.add(intArrayOf(cp, cp + ccp[i], types[i]))
            if (i == 1) ftnBase = cp
            if (i == 5) ednBase = cp
            cp += ccp[i]
        }

        // Entry 33 is the piece table; without it there is no text, so the document is rejected.
        val (fcClx, lcbClx) = fcLcb(fib, fcStart, count, 33)
        val clx = table(fcClx, lcbClx) ?: return false
        if (!readPieces(clx, cp)) return false

        // The indexes pick the style sheet (1), character and paragraph bin tables (12, 13),
        // sections (6), note references and texts (2, 3, 46, 47) and bookmark names and starts
        // (21, 22).
        readStyles(fcLcb(fib, fcStart, count, 1))
        readBte(fcLcb(fib, fcStart, count, 12), false)
        readBte(fcLcb(fib, fcStart, count, 13), true)
        readSections(fcLcb(fib, fcStart, count, 6))
        ftnRef = readPlcCps(fcLcb(fib, fcStart, count, 2), 2)
        ftnTxt = readPlcCps(fcLcb(fib, fcStart, count, 3), 0)
        ednRef = readPlcCps(fcLcb(fib, fcStart, count, 46), 2)
        ednTxt = readPlcCps(fcLcb(fib, fcStart, count, 47), 0)
        readBookmarks(fcLcb(fib, fcStart, count, 21), fcLcb(fib, fcStart, count, 22))
        // Must come last, because it gathers bounds from every list loaded above.
        makeBounds()
        return true
    }

    /** The piece table: each piece of text is stored 8-bit (cp1252) or UTF-16LE at its own place. */
    private fun readPieces(clx: ByteArray, cpParts: Int): Boolean {
        var p = 0
        // Skips property entries, marked 1, each with a 2-byte size; the piece table follows,
        // marked 2.
        while (p < clx.size && clx[p].toInt() == 1) p += 3 + uword(clx, p + 1)
        if (p + 5 > clx.size || clx[p].toInt() != 2) return false
        val lcb = dword(clx, p + 1)
        p += 5
        // The table holds n+1 positions and then n 8-byte descriptors, so lcb = 12n + 4; lcb 28
        // gives n 2.
        val n = (lcb - 4) / 12
        if (n <= 0 || p + lcb > clx.size) return false
        class Piece(val cp: Int, val len: Int, val fc: Int, val compressed: Boolean)
        val pieces = ArrayList<Piece>()
        for (i in 0 until n) {
            val cpS = dword(clx, p + i * 4)
            val cpE = dword(clx, p + (i + 1) * 4)
            /**
             * The file offset sits 2 bytes into each descriptor. Bit 0x40000000 marks 8-bit
             * storage, where the stored value is twice the byte offset, hence the mask and
             * halving.
             */
            val fcRaw = dword(clx, p + (n + 1) * 4 + i * 8 + 2)
            val compressed = fcRaw and 0x40000000 != 0
            val fc = if (compressed) (fcRaw and 0x3fffffff) / 2 else fcRaw
            if (cpE > cpS) pieces.add(Piece(cpS, cpE - cpS, fc, compressed))
        }
        // A single UTF-16 piece turns the whole text into two bytes per character.
        unicode = pieces.any { !it.compressed }
        // Covers both the pieces and the part lengths; positions no piece fills stay zero bytes.
        cpTotal = maxOf(pieces.maxOf { it.cp + it.len }, cpParts)
        val out = ByteArray(if (unicode) cpTotal * 2 else cpTotal)
        val cs = Charset.forName("windows-1252")
        for (pc in pieces) {
            if (pc.cp + pc.len > cpTotal) continue
            val raw = ByteArray(if (pc.compressed) pc.len else pc.len * 2).read(wordBase + pc.fc)
            if (!unicode) {
                System.arraycopy(raw, 0, out, pc.cp, pc.len)
            } else if (!pc.compressed) {
                System.arraycopy(raw, 0, out, pc.cp * 2, raw.size)
            } else {
                // 8-bit pieces are decoded as windows-1252 and written low byte first; byte 0x80
                // becomes U+20AC, written as AC 20.
                val s = String(raw, cs)
                for (i in s.indices) {
                    out[(pc.cp + i) * 2] = s[i].code.toByte()
                    out[(pc.cp + i) * 2 + 1] = (s[i].code shr 8).toByte()
                }
            }
        }
        text = out
        // the FC ranges of the pieces, for the property runs stored by file position
        fcMap = pieces.map { intArrayOf(it.cp, it.len, it.fc, if (it.compressed) 1 else 2) }
        return true
    }

    private var fcMap: List<IntArray> = emptyList()

    /** Adds the property run [fcS, fcE) of the file to runs, cut to the pieces that hold it. */
    private fun addFcRun(runs: ArrayList<Run>, fcS: Int, fcE: Int, sprms: ByteArray?, istd: Int) {
        for (pc in fcMap) {
            val pFcS = pc[2]
            val pFcE = pc[2] + pc[1] * pc[3]
            val s = maxOf(fcS, pFcS)
            val e = minOf(fcE, pFcE)
            // Intersects the run with each piece; the start rounds down and the end rounds up to
            // whole characters. Piece cp 100 at fc 4000 with 2 bytes per char, and run 4010..4021,
            // give cps 105..111.
            if (s < e) runs.add(Run(pc[0] + (s - pFcS) / pc[3], pc[0] + (e - pFcS + pc[3] - 1) / pc[3], sprms, istd))
        }
    }

    /** The bin tables of character (papx false) or paragraph runs, and their 512-byte FKP pages. */
    private fun readBte(fl: Pair<Int, Int>, papx: Boolean) {
        val plc = table(fl.first, fl.second) ?: return
        // n+1 file positions are followed by n 4-byte page numbers, so size = 8n + 4. The low 22
        // bits give the page, which lies at pn*512 in WordDocument.
        val n = (plc.size - 4) / 8
        val runs = if (papx) papRuns else chpRuns
        for (i in 0 until n) {
            val pn = dword(plc, (n + 1) * 4 + i * 4) and 0x3fffff
            val page = ByteArray(512).read(wordBase + pn * 512)
            // The last byte of the page is the run count; the page opens with crun+1 run bounds.
            val crun = ubyte(page, 511)
            for (r in 0 until crun) {
                val fcS = dword(page, r * 4)
                val fcE = dword(page, r * 4 + 4)
                if (!papx) {
                    // One offset byte per run follows the bounds; doubled, it is a byte place in
                    // the page where a length byte precedes the sprms. 0 means no properties.
                    // Copies never pass byte 511.
                    val off = ubyte(page, (crun + 1) * 4 + r) * 2
                    val sprms = if (off == 0) null else page.copyOfRange(off + 1, minOf(511, off + 1 + ubyte(page, off)))
                    addFcRun(runs, fcS, fcE, sprms, 0)
                } else {
                    // Paragraph entries take 13 bytes per run, and only their first byte, the
                    // offset, is used.
                    val off = ubyte(page, (crun + 1) * 4 + r * 13) * 2
                    if (off == 0) {
                        addFcRun(runs, fcS, fcE, null, 0)
                        continue
                    }
                    var cb = ubyte(page, off)
                    var p = off + 1
                    // A nonzero cb means 2*cb-1 bytes follow; a zero cb means the next byte holds
                    // the count and 2*cb bytes follow. The first two bytes are the style, the rest
                    // are sprms; cb 5 gives 9 bytes, a 2-byte style and 7 sprm bytes.
                    val len = if (cb == 0) { cb = ubyte(page, p); p++; cb * 2 } else cb * 2 - 1
                    val e = minOf(511, p + len)
                    addFcRun(runs, fcS, fcE, if (p + 2 <= e) page.copyOfRange(p + 2, e) else null, if (p + 2 <= e) uword(page, p) else 0)
                }
            }
        }
        // Sorted by start so find can search them by halving.
        runs.sortBy { it.cpStart }
    }

    /** The style sheet: for each paragraph style its own paragraph and character sprms and base. */
    private fun readStyles(fl: Pair<Int, Int>) {
        val st = table(fl.first, fl.second) ?: return
        // The header gives its own size, the style count and the fixed size of each entry; entries
        // start after the header's 2-byte size field.
        val cbStshi = uword(st, 0)
        if (cbStshi < 4) return
        val cstd = uword(st, 2)
        val cbBase = uword(st, 4)
        var p = 2 + cbStshi
        for (istd in 0 until cstd) {
            if (p + 2 > st.size) break
            val cb = uword(st, p)
            val std = p + 2
            p = std + cb
            // Empty or short entries are skipped, but p has already moved past them.
            if (cb < cbBase || p > st.size) continue
            // The low 4 bits hold the style kind and the upper 12 bits the base; only kind 1,
            // paragraph styles, are kept.
            val sgc = uword(st, std + 2) and 0xf
            val istdBase = uword(st, std + 2) ushr 4
            if (sgc != 1) continue
            styleBase[istd] = istdBase
            // After the fixed part comes the name: a length word, then the characters and a
            // terminator at 2 bytes each, padded to even. cch 6 moves q by 16.
            var q = std + cbBase
            val cch = uword(st, q)
            q += 2 + (cch + 1) * 2
            if (q and 1 != 0) q++
            var papx: ByteArray? = null
            var chpx: ByteArray? = null
            if (q + 2 <= p) {
                val cbu = uword(st, q)
                // Skips the 2-byte style number that opens the paragraph group.
                if (q + 2 + cbu <= p && cbu >= 2) papx = st.copyOfRange(q + 4, q + 2 + cbu)
                q += 2 + cbu
                if (q and 1 != 0) q++
            }
            if (q + 2 <= p) {
                val cbu = uword(st, q)
                if (q + 2 + cbu <= p) chpx = st.copyOfRange(q + 2, q + 2 + cbu)
            }
            styles[istd] = Pair(papx, chpx)
        }
    }

    private fun readSections(fl: Pair<Int, Int>) {
        val plc = table(fl.first, fl.second) ?: return
        // Each section entry is 12 bytes, so size = 16n + 4; the offset of its sprms sits 2 bytes
        // into the entry, and -1 means none.
        val n = (plc.size - 4) / 16
        for (i in 0 until n) {
            val fcSepx = dword(plc, (n + 1) * 4 + i * 12 + 2)
            val sep = intArrayOf(12240, 1800, 1800, 0)
            if (fcSepx > 0 && fcSepx != -1) {
                // The sprms in WordDocument are preceded by a 2-byte count; counts outside 1..2048
                // leave the defaults.
                val cb = uword(ByteArray(2).read(wordBase + fcSepx), 0)
                if (cb in 1..2048) {
                    val g = ByteArray(cb).read(wordBase + fcSepx + 2)
                    forSprms(g) { op, at ->
                        when (op) {
                            0xb01f -> sep[0] = uword(g, at)
                            // Margins and gutter are read signed, the width unsigned.
                            0xb021 -> sep[1] = uword(g, at).toShort().toInt()
                            0xb022 -> sep[2] = uword(g, at).toShort().toInt()
                            0xb025 -> sep[3] = uword(g, at).toShort().toInt()
                        }
                    }
                }
            }
            seps.add(Sep(dword(plc, i * 4), dword(plc, i * 4 + 4), sep[0], sep[1], sep[2], sep[3]))
        }
    }

    /** The character positions of a PLC (n + 1 of them before n items of itemSize bytes). */
    private fun readPlcCps(fl: Pair<Int, Int>, itemSize: Int): IntArray {
        val plc = table(fl.first, fl.second) ?: return IntArray(0)
        // itemSize 0 reads the whole table as positions; otherwise n items imply n+1 positions.
        // Size 28 with itemSize 2 gives 5.
        val n = if (itemSize == 0) plc.size / 4 else (plc.size - 4) / (4 + itemSize) + 1
        return IntArray(n) { dword(plc, it * 4) }
    }

    private fun readBookmarks(names: Pair<Int, Int>, starts: Pair<Int, Int>) {
        val st = table(names.first, names.second) ?: return
        val cps = readPlcCps(starts, 4)
        // Only the extended string table, marked 0xffff, is read. It holds a count, the extra
        // bytes per entry, then names in UTF-16 with a length prefix.
        if (uword(st, 0) != 0xffff) return
        val n = uword(st, 2)
        val extra = uword(st, 4)
        var p = 6
        val map = HashMap<String, Int>()
        for (i in 0 until n) {
            if (p + 2 > st.size) break
            val cch = uword(st, p)
            val sb = StringBuilder()
            for (k in 0 until cch) sb.append(uword(st, p + 2 + k * 2).toChar())
            p += 2 + cch * 2 + extra
            // Names without a start position are dropped; a repeated name keeps the later
            // position.
            if (i < cps.size - 1) map[sb.toString()] = cps[i]
        }
        bookmarks = map
    }

    /** Calls f with each sprm's operation code and the place of its operand. */
    private fun forSprms(g: ByteArray?, f: (Int, Int) -> Unit) {
        if (g == null) return
        var p = 0
        while (p + 2 <= g.size) {
            val op = uword(g, p)
            p += 2
            // The top three bits of the opcode give the operand size. Kind 6 is variable: a size
            // byte and the data, except 0xd608, whose size takes two bytes.
            val len = when (op ushr 13) {
                0, 1 -> 1
                2, 4, 5 -> 2
                3 -> 4
                7 -> 3
                else -> if (op == 0xd608) uword(g, p) + 1 else if (p < g.size) ubyte(g, p) + 1 else 1
            }
            // A sprm cut short by the end of the group stops the walk.
            if (p + len > g.size) break
            // For variable sprms, f gets the place after the size prefix.
            f(op, if (op ushr 13 == 6) p + (if (op == 0xd608) 2 else 1) else p)
            p += len
        }
    }

    /** Every position where some property changes, and which of them start a paragraph. */
    private fun makeBounds() {
        val s = java.util.TreeSet<Int>()
        s.add(0)
        s.add(cpTotal)
        for (r in chpRuns) { s.add(r.cpStart); s.add(r.cpEnd) }
        for (r in papRuns) { s.add(r.cpStart); s.add(r.cpEnd) }
        for (p in parts) { s.add(p[0]); s.add(p[1]) }
        for (p in seps) { s.add(p.cpStart); s.add(p.cpEnd) }
        // A note reference occupies one character, so both sides of it are bounds.
        for (c in ftnRef) { s.add(c); s.add(c + 1) }
        for (c in ednRef) { s.add(c); s.add(c + 1) }
        for (c in ftnTxt) s.add(ftnBase + c)
        for (c in ednTxt) s.add(ednBase + c)
        val para = HashSet<Int>()
        para.add(0)
        for (p in parts) para.add(p[0])
        // Every character is scanned; paragraph marks, cell ends (0x07) and page breaks (0x0c)
        // close a paragraph, so the next position starts one.
        for (cp in 0 until cpTotal) {
            val ch = charAt(cp)
            if (ch == 0x0d || ch == 0x07 || ch == 0x0c) {
                s.add(cp + 1)
                para.add(cp + 1)
            }
        }
        // Positions outside 0..cpTotal, which bad tables could add, are dropped.
        bounds = s.filter { it in 0..cpTotal }.toIntArray()
        paraStarts = BooleanArray(bounds.size) { para.contains(bounds[it]) }
    }

    private fun charAt(cp: Int): Int =
        if (unicode) uword(text, cp * 2) else ubyte(text, cp)

    /**
     * Searches by halving in a list sorted by start and returns the element whose [start, end)
     * holds cp, or null.
     */
    private fun <T> find(list: List<T>, cp: Int, start: (T) -> Int, end: (T) -> Int): T? {
        var lo = 0
        var hi = list.size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val r = list[mid]
            if (cp < start(r)) hi = mid - 1 else if (cp >= end(r)) lo = mid + 1 else return r
        }
        return null
    }

    /** The style's sprms and its bases', the base first; paragraph (0) or character (1) ones. */
    private fun styleSprms(istd: Int, which: Int, out: ArrayList<ByteArray>, depth: Int = 0) {
        // The depth cap stops base-style cycles. The base's sprms are added first so the derived
        // style overrides them; 0xfff means no base.
        if (depth > 10) return
        val b = styleBase[istd] ?: return
        if (b != 0xfff && b != istd) styleSprms(b, which, out, depth + 1)
        val st = styles[istd] ?: return
        (if (which == 0) st.first else st.second)?.let { out.add(it) }
    }

    fun getFormat(pos: Int) {
        val f = format
        // Byte positions of UTF-16 text are halved to character positions.
        val cp = if (unicode) pos / 2 else pos
        var i = java.util.Arrays.binarySearch(bounds, cp)
        // A miss gives -(insertion point)-1, and -i-2 then picks the last bound below cp. Bounds
        // [0,10,25] with cp 12 give i 1 and the range 10..25.
        if (i < 0) i = -i - 2
        // Past the last bound, the range starts at the text's end and never ends.
        if (i < 0 || i >= bounds.size - 1) {
            f.start = if (unicode) cpTotal * 2 else cpTotal
            f.limit = Int.MAX_VALUE
            return
        }
        f.start = if (unicode) bounds[i] * 2 else bounds[i]
        f.limit = if (unicode) bounds[i + 1] * 2 else bounds[i + 1]

        var flags = if (paraStarts[i]) 0x2000 else 0
        // Every field is reset, so nothing leaks from the previous call.
        f.level = 0; f.jc = 0; f.pageBreak = false
        f.dxaLeft1 = 0; f.dxaLeft = 0; f.dxaRight = 0; f.dyaBefore = 0; f.dyaAfter = 0
        f.hps = 20; f.xdata = 0; f.xnote = 0

        val pap = find(papRuns, cp, { it.cpStart }, { it.cpEnd })
        val istd = pap?.istd ?: 0
        // Style numbers 1..9 count as heading levels; sprm 0x2640 can still override.
        if (istd in 1..9) f.level = istd
        val ps = ArrayList<ByteArray>()
        styleSprms(istd, 0, ps)
        pap?.sprms?.let { ps.add(it) }
        // Style sprms come before the run's own, so later sprms win.
        for (g in ps) forSprms(g) { op, at ->
            when (op) {
                0x2403, 0x2461 -> f.jc = minOf(ubyte(g, at), 3)
                0x2407 -> f.pageBreak = ubyte(g, at) != 0
                0x840f, 0x845e -> f.dxaLeft = uword(g, at).toShort().toInt()
                0x840e, 0x845d -> f.dxaRight = uword(g, at).toShort().toInt()
                0x8411, 0x8460 -> f.dxaLeft1 = uword(g, at).toShort().toInt()
                0xa413 -> f.dyaBefore = uword(g, at)
                0xa414 -> f.dyaAfter = uword(g, at)
                // Outline levels 0..8 become levels 1..9.
                0x2640 -> if (ubyte(g, at) < 9) f.level = ubyte(g, at) + 1
            }
        }

        val cs = ArrayList<ByteArray>()
        styleSprms(istd, 1, cs)
        find(chpRuns, cp, { it.cpStart }, { it.cpEnd })?.sprms?.let { cs.add(it) }
        var spec = false
        for (g in cs) forSprms(g) { op, at ->
            val v = ubyte(g, at)
            // toggles: 0 off, 1 on, 0x80 as the style, 0x81 the style's opposite
            fun toggle(bit: Int) {
                // 0x80 leaves the bit as the style set it; 0x81 flips whatever is set so far.
                flags = when (v) { 0 -> flags and bit.inv(); 1 -> flags or bit; 0x81 -> flags xor bit; else -> flags }
            }
            when (op) {
                0x0835 -> toggle(1)
                0x0836 -> toggle(2)
                0x0837, 0x2a53 -> toggle(64)
                0x083c -> toggle(0x200)
                0x2a3e -> flags = if (v != 0) flags or 32 else flags and 32.inv()
                // 1 sets superscript (8), 2 subscript (16), anything else clears both.
                0x2a48 -> flags = (flags and 24.inv()) or (if (v == 1) 8 else if (v == 2) 16 else 0)
                0x4a43 -> f.hps = uword(g, at)
                0x0855 -> spec = v != 0
                0x6a03 -> f.xdata = dword(g, at)
            }
        }
        f.flags = flags

        // Note references override a special character, and note text overrides both.
        f.special = if (spec) 1 else 0
        // Only an exact reference position matches; the closing entry is excluded.
        var k = ftnRef.indexOf(cp)
        if (k >= 0 && k < ftnRef.size - 1) { f.special = 2; f.xnote = k + 1 }
        k = ednRef.indexOf(cp)
        if (k >= 0 && k < ednRef.size - 1) { f.special = 4; f.xnote = k + 1 }
        // Every note is scanned on each call.
        for (j in 0 until ftnTxt.size - 1) {
            if (cp >= ftnBase + ftnTxt[j] && cp < ftnBase + ftnTxt[j + 1]) { f.special = 3; f.xnote = j + 1 }
        }
        for (j in 0 until ednTxt.size - 1) {
            if (cp >= ednBase + ednTxt[j] && cp < ednBase + ednTxt[j + 1]) { f.special = 5; f.xnote = j + 1 }
        }
    }

    fun getSection(pos: Int) {
        val s = section
        val cp = if (unicode) pos / 2 else pos
        // Parts are few and searched in order; a position outside all of them gives type -1 and an
        // empty range at the end.
        val part = parts.firstOrNull { cp >= it[0] && cp < it[1] }
        if (part == null) {
            s.type = -1
            s.start = if (unicode) cpTotal * 2 else cpTotal
            s.limit = s.start
            return
        }
        var start = part[0]
        var limit = part[1]
        // Main text uses the section holding cp and clips the range to it; other parts take the
        // first section's page values without clipping. With no section, the page fields keep
        // their earlier values.
        val sep = if (part[2] == 0) find(seps, cp, { it.cpStart }, { it.cpEnd }) else seps.firstOrNull()
        if (sep != null) {
            if (part[2] == 0) {
                start = maxOf(start, sep.cpStart)
                limit = minOf(limit, sep.cpEnd)
            }
            s.pgWidth = sep.width; s.pgLeft = sep.left; s.pgRight = sep.right; s.pgGutter = sep.gutter
        }
        s.type = part[2]
        s.start = if (unicode) start * 2 else start
        s.limit = if (unicode) limit * 2 else limit
    }

    /**
     * Fills image.data with the picture that image.name points at: the name the reader made,
     * "code_start_place_flags", a picture (code 1) at place of the Data stream, where a PICF header
     * comes before OfficeArt records holding the JPEG or PNG data.
     */
    fun getExternalImage(image: ChapterEntry) {
        // Only the third field, the place in the Data stream, is read, and only for code 1.
        val v = image.name?.split('_') ?: return
        if (v.size < 3 || v[0] != "1" || dataBase == Int.MAX_VALUE) return
        val place = v[2].toIntOrNull() ?: return
        try {
            // The first dword of the header is the picture's total length; values below 0x44 or
            // above 64 MiB are refused.
            val lcb = dword(ByteArray(4).read(dataBase + place), 0)
            if (lcb < 0x44 || lcb > 64 * 1024 * 1024) return
            val pic = ByteArray(lcb).read(dataBase + place)
            // The word at 4 gives where records start; when the word at 6 is 0x66, a
            // length-prefixed name follows and is skipped.
            var p = uword(pic, 4)
            if (uword(pic, 6) == 0x66) p += 1 + ubyte(pic, p)
            while (p + 8 <= pic.size) {
                val recType = uword(pic, p + 2)
                val recLen = dword(pic, p + 4)
                val container = uword(pic, p) and 0xf == 0xf
                // Record bodies of these types are scanned in their first 50 bytes for a JPEG (FF
                // D8) or PNG (89 'P' 'N') signature; the data then runs to the end of the record.
                if (recType in 0xf01d..0xf01e || recType == 0xf02a) {
                    val end = minOf(pic.size, p + 8 + recLen)
                    for (q in p + 8 until minOf(end - 4, p + 8 + 50)) {
                        val jpeg = ubyte(pic, q) == 0xff && ubyte(pic, q + 1) == 0xd8
                        val png = ubyte(pic, q) == 0x89 && pic[q + 1] == 'P'.code.toByte() && pic[q + 2] == 'N'.code.toByte()
                        if (jpeg || png) {
                            image.data = pic.copyOfRange(q, end)
                            return
                        }
                    }
                }
                // Containers are entered rather than skipped, a 0xf007 record is entered after its
                // 36 fixed bytes, and other records are skipped whole.
                p += 8 + if (container || recType == 0xf007) (if (recType == 0xf007) 36 else 0) else recLen
            }
        } catch (e: IOException) {
            // a picture that can't be read stays without data
        }
    }
}
