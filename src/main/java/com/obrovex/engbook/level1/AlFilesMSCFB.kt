/*
 * Reads a Microsoft compound file (MS-CFB) through the parent file and exposes its streams as
 * slices of one virtual address space. parseAsMSCFB checks the header, loads the FAT, DIFAT,
 * miniFAT and directory sectors, then walks the directory tree and builds chunks, which map every
 * non-empty stream onto that space. lazyRead queues Read requests and splits each stream range at
 * chunk boundaries. doRead then carries them out in file-offset order, and its handler may queue
 * more. Until parsing ends, chunks holds an identity mapping, so stream positions equal file
 * offsets.
 */
package com.obrovex.engbook.level1

import java.io.IOException

abstract class AlFilesMSCFB : AlFiles() {
    /**
     * One pending copy of len bytes from file offset filePos into buf at pos; tag tells the doRead
     * handler what kind of data arrived.
     */
    protected class Read(val filePos: Int, val buf: ByteArray, val pos: Int, val len: Int, val tag: Int)
    /**
     * Stream offsets from streamPos up to the next chunk's streamPos lie contiguously in the file
     * starting at filePos.
     */
    private class Chunk(val streamPos: Int, val filePos: Int)
    protected var queue = mutableListOf<Read>()

    /**
     * Runs queued reads in ascending file offset, throwing IOException on a short read, and hands
     * each finished read to handler before removing it, so the handler may call lazyRead to queue
     * follow-up reads in the same pass.
     */
    protected fun doRead(handler: (Read) -> Unit = { _: Read -> }) {
        if (queue.size > 1) {
            queue.sortBy { it.filePos }
        }
        while (queue.isNotEmpty()) {
            var i = 0
            while (i < queue.size) {
                val chunk = queue[i]
                if (parent!!.getByteBuffer(chunk.filePos, chunk.buf, chunk.pos, chunk.len) != chunk.len) {
                    throw IOException()
                }
                val queueSized = queue.size
                handler(chunk)
                // New reads were queued, so the list is re-sorted and the current read must be
                // found again by its file offset before removal.
                if (queue.size != queueSized) {
                    if (queue.size > 1) {
                        queue.sortBy {
                            it.filePos
                        }
                    }
                    i =
                        queue.binarySearchBy(chunk.filePos) { it.filePos }
                }
                queue.removeAt(i)
            }
        }
    }

    /**
     * Queues a read of length stream bytes starting at streamPos into this array at streamOff,
     * without reading yet; the range is cut into one Read per chunk it crosses.
     */
    protected fun ByteArray.lazyRead(streamPos: Int, streamOff: Int = 0, length: Int = size, tag: Int=0) {
        var chunk = chunks.binarySearchBy(streamPos) { it.streamPos }
        if (chunk < 0) {
            // A miss gives -(insertion point)-1, so this yields the last chunk starting at or
            // before streamPos. Example: starts [0, 512, MAX], streamPos 700: insertion point 2,
            // result -3, chunk 1.
            chunk = -chunk - 2
        }
        if (chunk < 0) throw IOException()
        var streamPos = streamPos
        var streamOff = streamOff
        var length = length
        while (length > 0) {
            val streamStart = streamPos - chunks[chunk].streamPos
            val filePos = chunks[chunk].filePos + streamStart
            chunk++
            var count = chunks[chunk].streamPos - chunks[chunk - 1].streamPos - streamStart
            if (count > length) {
                count = length
            }
            queue.add(Read(filePos, this, streamOff, count, tag))
            streamPos += count
            streamOff += count
            length -= count
        }
    }

    /**
     * Sorted by streamPos and ending in an Int.MAX_VALUE sentinel; the initial pair is the
     * identity mapping used while parsing.
     */
    private val chunks = mutableListOf<Chunk>(Chunk(0, 0), Chunk(Int.MAX_VALUE, Int.MAX_VALUE))
    /**
     * Full stream path to its start position in the virtual stream space.
     */
    private val dir = mutableMapOf<String, Int>()

    /**
     * Reads entry id of a FAT or miniFAT table, rejecting ids outside the table.
     */
    private fun entryOf(table: ByteArray, id: Int): Int {
        if (id < 0 || id >= table.size / 4) throw IOException()
        return dword(table, id * 4)
    }

    protected fun parseAsMSCFB() {
        class Entry(val index: Int, val path: String)

        // The header is the first 512 bytes; with identity chunks the stream position is the file
        // offset.
        var buf = ByteArray(512).read(0)
        // header signature D0 CF 11 E0 A1 B1 1A E1
        if (dword(buf, 0) != -535703600 || dword(buf, 4) != -518344287) throw IOException()
        if (uword(buf, 28) != 65534) throw IOException() // byte order
        val shift = uword(buf, 30)
        val miniShift = uword(buf, 32)
        // Sector size is limited to 2^7..2^15 and the mini sector must be smaller. Example: shift
        // 9, miniShift 6 gives 512- and 64-byte sectors and 128 FAT entries per sector.
        if (shift > 15 || shift < 7 || miniShift > 15 || miniShift >= shift) throw IOException()
        val sectorLen = 1 shl shift
        val miniSectorLen = 1 shl miniShift
        val perSectorLen = sectorLen / 4
        val fatSectors = dword(buf, 44)
        if (fatSectors < 0 || fatSectors > Int.MAX_VALUE / sectorLen) throw IOException()
        // Total FAT entries, e.g. 2 FAT sectors of 128 entries give 256.
        val sectorMaxId = fatSectors * perSectorLen
        var dirSectorId = dword(buf, 48)
        val maxStreamLen = dword(buf, 56)
        if (maxStreamLen < sectorLen) throw IOException()
        var miniSectorId = dword(buf, 60)
        val miniSectors = dword(buf, 64)
        if (miniSectors < 0 || miniSectors > Int.MAX_VALUE / sectorLen) throw IOException()
        val miniSectorMaxId = miniSectors * perSectorLen
        var extraSectorId = dword(buf, 68)

        // FAT
        val FAT = ByteArray(sectorMaxId * 4).apply { fill(-0x12) }
        // FAT is prefilled with the 0xEE byte, which the chain loops treat as end of chain until
        // the real sector arrives. The header lists up to 109 FAT sector ids at offset 76, and
        // sector id n starts at file offset 512 + n * sectorLen.
        for (i in 0..108) {
            if (i * perSectorLen >= sectorMaxId) break
            FAT.lazyRead(512 + dword(buf, i * 4 + 76) * sectorLen, i * sectorLen, sectorLen)
        }

        // DIFAT
        var extraBuf: ByteArray? = null
        if (extraSectorId >= 0) ByteArray(sectorLen).also { extraBuf = it }.lazyRead(512 + extraSectorId * sectorLen, 0, sectorLen, 1)

        // miniFAT
        var miniFAT: ByteArray? = null
        if (miniSectorId >= 0) {
            // The miniFAT buffer must hold at least its first sector.
            if (miniSectorMaxId * 4 < sectorLen) throw IOException()
            ByteArray(miniSectorMaxId * 4).also { miniFAT = it }.lazyRead(miniSectorId * sectorLen + 512, 0, sectorLen, 2)
        }

        // first directory sector
        val dirBufs = mutableListOf<ByteArray>()
        if (dirSectorId >= 0) {
            ByteArray(sectorLen).also { dirBufs.add(it) }.lazyRead(dirSectorId * sectorLen + 512, 0, sectorLen, 3)
        }
        var extraPos = 0
        var miniStreamPos = 0
        // Tag 0 is a FAT sector, tag 1 a DIFAT sector; tags 2 and 3 need no follow-up.
        doRead { chunk ->
            when (chunk.tag) {
                0 -> {
                    // Each newly loaded FAT sector may extend the miniFAT and directory chains; a
                    // negative next id means end of chain or not yet loaded, and the saved ids let
                    // the next FAT arrival resume.
                    while (miniSectorId >= 0) {
                        val new = entryOf(FAT, miniSectorId)
                        if (new < 0) break
                        // Ensures the next sector still fits inside miniFAT after miniStreamPos
                        // advances.
                        if (miniStreamPos + sectorLen > miniFAT!!.size - sectorLen) throw IOException()
                        miniSectorId = new
                        miniStreamPos += sectorLen
                        miniFAT!!.lazyRead(512 + miniSectorId * sectorLen, miniStreamPos, sectorLen, 2)
                    }
                    while (dirSectorId >= 0) {
                        val new = entryOf(FAT, dirSectorId)
                        if (new < 0) break
                        if (dirBufs.size >= sectorMaxId) throw IOException()
                        dirSectorId = new
                        ByteArray(sectorLen).also { dirBufs.add(it) }.lazyRead(512 + dirSectorId * sectorLen, 0, sectorLen, 2)
                    }
                }
                1 -> {
                    // A DIFAT sector holds perSectorLen-1 FAT sector ids, numbered after the 109
                    // header ones, plus a next-DIFAT link in its last dword.
                    for (i in 0 until perSectorLen - 1) {
                        if ((extraPos + 109 + i) * perSectorLen >= sectorMaxId) break
                        FAT.lazyRead(512 + dword(extraBuf!!, i * 4) * sectorLen, (extraPos + 109 + i) * sectorLen, sectorLen)
                    }
                    extraSectorId = dword(extraBuf!!, sectorLen - 4)
                    if (extraSectorId >= 0 && (extraPos + 109 + perSectorLen - 1) * perSectorLen < sectorMaxId) {
                        extraBuf!!.fill(-0x12)
                        extraPos += perSectorLen - 1
                        // extraBuf is reused; its ids were already queued above, so it can be
                        // refilled.
                        extraBuf!!.lazyRead(512 + extraSectorId * sectorLen, 0, sectorLen, 1)
                    }
                }
            }
        }

        // process entries
        chunks.clear()
        // Streams are now laid end to end in sector-sized steps, rebuilding chunks from empty.
        // Directory entries are 128 bytes, and entry 0 is the root, whose start sector (offset
        // 116) is the mini stream.
        val dirsInSector = sectorLen / 128
        var streamPos = 0
        if (dirBufs.isEmpty()) throw IOException()
        val visited = BooleanArray(dirBufs.size * dirsInSector)
        val miniStreamStart = dword(dirBufs[0], 116)
        val entries = mutableListOf<Entry>()
        var childId = dword(dirBufs[0], 76)
        if (childId >= 0) entries.add(Entry(childId, ""))
        while (entries.isNotEmpty()) {
            val entry = entries.removeAt(entries.size - 1)
            // The visited check rejects cycles and entries reached twice in the red-black tree.
            if (entry.index >= visited.size || visited[entry.index]) throw IOException()
            visited[entry.index] = true
            val dir = dirBufs[entry.index / dirsInSector]
            val eoff = entry.index % dirsInSector * 128
            childId = dword(dir, eoff + 68)
            if (childId >= 0) entries.add(Entry(childId, entry.path))
            childId = dword(dir, eoff + 72)
            if (childId >= 0) entries.add(Entry(childId, entry.path))
            // Offsets 68 and 72 are siblings, 76 the child, 66 the type (1 storage, 2 stream), 64
            // the name length in bytes.
            when (ubyte(dir, eoff + 66)) {
                1 -> {
                    var folderId = dword(dir, eoff + 76)
                    var s = ""
                    // Drops the UTF-16 terminator: name length 10 gives 4 characters; 0 gives
                    // none.
                    for (i in 0 until minOf(uword(dir, eoff + 64), 64) / 2 - 1) {
                        s += uword(dir, eoff + i * 2).toChar()
                    }
                    if (folderId >= 0) entries.add(Entry(folderId, entry.path + s + "/"))
                }
                2 -> {
                    val len: Int = dword(dir, eoff + 120)
                    // Empty streams get no path entry, though their siblings were already pushed.
                    if (len == 0) continue
                    // Streams below the header cutoff live in mini sectors inside the mini stream.
                    val isBig = len >= maxStreamLen
                    var id = dword(dir, eoff + 116)
                    var s = ""
                    for (i in 0 until minOf(uword(dir, eoff + 64), 64) / 2 - 1) {
                        s += uword(dir, eoff + i * 2).toChar()
                    }
                    this.dir[entry.path + s] = streamPos
                    var added: Int
                    var steps = 0
                    if (isBig) {
                        while (true) {
                            var id2 = id
                            var new = entryOf(FAT, id)
                            // Merges physically consecutive sectors: chain 5, 6, 7, 10 gives one
                            // chunk of 3 sectors, then one of 1.
                            while (new == id2 + 1) new = entryOf(FAT, id2++ + 1)
                            steps += id2 - id + 1
                            if (steps > sectorMaxId) throw IOException()
                            chunks.add(Chunk(streamPos, 512 + id * sectorLen))
                            added = (id2 - id + 1) * sectorLen
                            streamPos += added
                            if (new < 0) break
                            id = new
                        }
                    } else {
                        val table = miniFAT ?: throw IOException()
                        while (true) {
                            // locate the mini sector inside the mini stream's sector chain
                            var sector = miniStreamStart
                            // Mini sector id maps to sector id / miniPerSector hops along the mini
                            // stream chain, at slot id % miniPerSector. Example: 512/64 gives 8
                            // per sector, so id 10 is one hop, slot 2.
                            var offset = id
                            val miniPerSector = sectorLen / miniSectorLen
                            var new = entryOf(table, id)
                            while (offset >= miniPerSector) {
                                sector = entryOf(FAT, sector)
                                offset -= miniPerSector
                            }
                            if (sector < 0) throw IOException()
                            var q = offset
                            var sector2 = sector
                            var id2 = id
                            // Merges consecutive mini sectors while they stay in the same or the
                            // next physical sector.
                            while (new == id2 + 1) {
                                q++
                                if (q >= miniPerSector) {
                                    val new2 = entryOf(FAT, sector2)
                                    if (new2 != sector2 + 1) break
                                    sector2 = new2
                                    q = 0
                                }
                                new = entryOf(table, id2 + 1)
                                id2++
                            }
                            steps += id2 - id + 1
                            // More steps than table entries means a looping chain.
                            if (steps > table.size / 4) throw IOException()
                            chunks.add(Chunk(streamPos, 512 + sector * sectorLen + offset * miniSectorLen))
                            added = (id2 - id + 1) * miniSectorLen
                            streamPos += added
                            if (new < 0) break
                            id = new
                        }
                    }
                }
            }
        }

        // sentinel after the last chunk
        chunks.add(Chunk(Int.MAX_VALUE, Int.MAX_VALUE))

        // Sorted so lazyRead's binary search works.
        if (chunks.size > 1) {
            chunks.sortBy { it.streamPos }
        }
    }

    /**
     * Reads length bytes of stream space into this array now, starting at its index 0.
     */
    protected fun ByteArray.read(streamPos: Int, length: Int = size): ByteArray {
        lazyRead(streamPos, 0, length)
        doRead()
        return this
    }

    /**
     * Virtual start of a stream, or Int.MAX_VALUE, the sentinel's position, when the path is
     * absent.
     */
    protected fun stream(name: String): Int {
        return dir[name] ?: Int.MAX_VALUE
    }
}
