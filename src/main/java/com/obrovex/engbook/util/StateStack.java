/*
 * Keeps a stack of inherited text formatting frames and turns the top frame into packed style
 * words for output. pushFrame copies the parent into the next reused slot and clears the per-frame
 * fields. popFrame walks down from the top, reports each passed frame's start and end markers to
 * the listener, drops frames through the nearest matching tag, and then reports any change of
 * spacing, indent or markup id. fillOutput and currentSize both read the top frame and share the
 * lastColorBits and lastLinkId state, and fillOutput also consumes the maxima that popFrame
 * collects. setBits, clearBits, setFlags and clearFlags change every frame down to the root, so a
 * later pop cannot bring an old value back.
 */
package com.obrovex.engbook.util;

import com.obrovex.book.format.BookTextBase;
import com.obrovex.book.format.TextBuffer2;
import com.obrovex.engbook.level2.AlFormatTag;

/**
 * Stack of formatting frames. Index 0 is the root and is never popped, top is the top, and fCount
 * is the allocated length. Frames are allocated once and reused: a pop only lowers top, and the
 * next push overwrites the slot with copyFrom.
 */
public class StateStack {
    public StackFrame[] frames;
    public int top;
    public int fCount;
    /**
     * Largest byte from bits 40 to 47 of flagsA seen in a popped top frame; maxFlagB does the same
     * for flagsB. fillOutput folds both in and zeroes them, keeping the old values in savedMaxA
     * and savedMaxB.
     */
    public int maxFlagA;
    public int maxFlagB;
    public int savedMaxA;
    public int savedMaxB;

    /**
     * Last values sent to the listener by popFrame; starting at -1 means the first popFrame
     * reports any value other than -1.
     */
    public int lastMarkupId = -1;
    public int lastSpacing = -1;
    public int lastIndent = -1;
    /**
     * Bits 28 to 31 and the link id last used by fillOutput or currentSize; both methods read and
     * update these, so their calls share one sequence.
     */
    public long lastColorBits = 0xffffffffL;
    public long lastLinkId = 0;
    /**
     * When set, pushFrame, pushRoot, popFrame and differs return at once, and popFrame then sends
     * nothing to the listener either.
     */
    public boolean disabled = false;

    public BookTextBase listener = null;

    public StateStack(BookTextBase _listener) {
        listener = _listener;

        savedMaxB = 0;
        maxFlagB = 0;
        savedMaxA = 0;
        maxFlagA = 0;
        top = 0;
        fCount = 64;
        frames = new StackFrame[fCount];
        for (int i = 0; i < fCount ; i++) {
            frames[i]= new StackFrame();
        }

        // initial style of the root frame
        frames[0].style = 3276800L;
        frames[0].flagsA = 0L;
        frames[0].flagsB = 0L;
        frames[0].linkBits = 0L;
    }

    /**
     * Keeps the existing frame objects and appends 64 new ones. fCount is raised only after the
     * loop because the loop bounds use the old length; for example, at 64 frames the array becomes
     * 128 with slots 64 to 127 new.
     */
    public void grow() {
        StackFrame[] n = new StackFrame[fCount + 64];
        if (fCount >= 0) System.arraycopy(frames, 0, n, 0, fCount);
        for (int i = fCount; i < fCount + 64; i++)
            n[i] = new StackFrame();
        frames = n;
        System.gc();
        fCount += 64;
    }

    /**
     * Only top moves back to the root; frames above keep stale values until pushFrame overwrites
     * them, and the last* caches are left as they are.
     */
    public void reset() {
        top = 0;
    }

    public void setBits(long bits2On) {
        for (int li = top; li >= 0; --li) {
            frames[li].style |= bits2On;
        }
    }
    public void clearBits(long bits2Off) {
        for (int li = top; li >= 0; --li) {
            // XOR with all ones gives the complement, so only the bits in bits2Off are cleared.
            frames[li].style &= (0xffffffffffffffffL ^ bits2Off);
        }
    }

    public void setFlags(long flags2On) {
        for (int li = top; li >= 0; --li) {
            frames[li].flagsA |= flags2On;
        }
    }

    public void clearFlags(long flags2Off) {
        for (int li = top; li >= 0; --li) {
            frames[li].flagsA &= (0xffffffffffffffffL ^ flags2Off);
            // Also clears bits 32 to 39 of flagsB and bit 59 of linkBits, the bit fillOutput tests
            // before its numbering step.
            frames[li].flagsB &= ~0xff00000000L;
            frames[li].linkBits &= 0xf7ffffffffffffffL;
        }
    }

    /**
     * Ends a frame of pushRoot (an RTF group): the frame below gets back the style saved when this
     * one was pushed, as setBits and clearBits change every frame.
     */
    public void closeAll() {
        // Read before popFrame lowers top. At the root, with top 0, the root's own style is kept
        // and popFrame changes no frame.
        long saved = top > 0 ? frames[top].savedStyle : frames[top].style;
        popFrame(0);
        frames[top].style = saved;
    }

    /**
     * Walks down from the top and reports the start and end markers of each frame it passes. At
     * the nearest frame with a matching tag, that frame and all frames above it are dropped. If
     * nothing matches, the markers are still reported but top stays the same. The root is never
     * reached.
     */
    public void popFrame(int tag) {
        if (disabled) return;
        int li = top;

        // Stops above index 0, so the root is never dropped.
        while (li > 0) {
            if (frames[li].startMarker != -1L) {
                listener.addStartMarker(frames[li].startMarker);
            }
            if (frames[li].endMarker != -1L) {
                listener.addEndMarker(frames[li].endMarker);
            }
            if (frames[li].tag == tag) {
                // These values are read from the old top frame frames[top], not from the matched
                // frame. The alpha bits are shifted down 8 and merged into the new top after the
                // pop.
                final long alpha = (frames[top].flagsA & 0x3000000000000000L) >> 8;
                // Example: flagsA holding 0x050000000000 in bits 40 to 47 gives colors 5, which
                // raises maxFlagA if it was lower.
                int colors = (int) ((frames[top].flagsA & 0xff0000000000L) >> 40);
                if (colors > maxFlagA) maxFlagA = colors;
                colors = (int) ((frames[top].flagsB & 0xff0000000000L) >> 40);
                if (colors > maxFlagB) maxFlagB = colors;
                // top becomes the index just below the matched frame; for example, top 5 with a
                // match at 3 leaves top 2.
                li--;
                top = li;

                // Slot top + 1 still holds the closed child's data because a pop never clears it,
                // so the parent can record its tag and attributes.
                frames[top].lastChildTag = frames[top + 1].tag;
                frames[top].childAttrs.copyFrom(frames[top + 1].attrs);

                frames[top].flagsA |= alpha;
                break;
            }
            li--;
        }
        // Listener calls happen only for values that changed, and they also run after a pop that
        // matched nothing.
        if (lastSpacing != frames[top].spacing) {
            lastSpacing = frames[top].spacing;
            listener.setBookmarkHere(lastSpacing);
        }
        if (lastIndent != frames[top].indent) {
            lastIndent = frames[top].indent;
            listener.setAnchorValue(lastIndent);
        }
        if (lastMarkupId != frames[top].markupId) {
            lastMarkupId = frames[top].markupId;
            listener.setStyleStartHere(lastMarkupId);
        }
    }

    public void pushRoot() {
        if (disabled) return;
        pushFrame(0, null);
        // The copied parent style is kept so closeAll can restore it when this group ends.
        frames[top].savedStyle = frames[top].style;
    }

    public void pushFrame(int tag, AttrSet attrs) {
        if (disabled) return;
        // Counts the child on the parent before moving up.
        frames[top].childCount++;
        top++;
        // Grows before indexing, because top can reach fCount here.
        if (top >= fCount) grow();
        // The child inherits everything from its parent; the lines below reset what must not carry
        // over from the parent or from the slot's earlier use.
        frames[top].copyFrom(frames[top - 1]);
        frames[top].startMarker = -1L;
        frames[top].endMarker = -1L;
        frames[top].lastChildTag = 0;
        frames[top].childAttrs.clear();
        // Keeps bit 63 and bits 48 to 59 of flagsA. Bits 60 to 62, which include the alpha bits
        // popFrame merges back, and bits 0 to 47 start at zero.
        frames[top].flagsA &= 0x8fff000000000000L;
        // The low 48 bits of flagsB are cleared.
        frames[top].flagsB &= ~0xffffffffffffL;
        // Clears bits 42 to 44, the field fillOutput copies from list frames, along with bits 0,
        // 2, 3 and 5.
        frames[top].linkBits &= ~0x1c000000002dL;
        frames[top].tag = tag;
        frames[top].childCount = 0;
        // A null or empty set clears the slot, so attributes from its earlier use do not leak in.
        if (attrs == null || attrs.count == 0) {
            frames[top].attrs.clear();
        } else {
            attrs.copyTo(frames[top].attrs);
        }
    }

    /**
     * Reads frames[top - 1], so this needs at least one frame pushed above the root.
     */
    public boolean differs(long mask) {
        if (disabled) return false;
        return ((frames[top].style & mask) != (mask & frames[top - 1].style));
    }

    public void fillOutput(final TextBuffer2 output) {
        // Bits 16 to 22 are replaced by the SizeTable entry. fontSize is rounded and capped at
        // 329: 12.6 gives 13.1, which truncates to 13.
        long style = (frames[top].style & (~0x7f0000L));
        int sizeIndex = (int) (frames[top].fontSize + 0.5F);
        if (sizeIndex > 329) sizeIndex = 329;
        style |= ((long)SizeTable.sizes[sizeIndex]) << 16;
        // When bit 31 is set and the link id in the low 40 bits of linkBits differs from the last
        // one, bit 28 is flipped if bits 28 to 31 equal the previous value. For example, a last
        // value of 0x80000000 followed by 0x80000000 again gives 0x90000000, so two adjacent links
        // do not get the same bits.
        if ((style & 0x80000000L) != 0 && lastLinkId != (frames[top].linkBits & 0x0FFFFFFFFFFL)) {
            if (lastColorBits == (style & 0xf0000000L)) {
                style = style ^ 0x10000000;
            }
            lastColorBits = style & 0xf0000000L;
            lastLinkId = (frames[top].linkBits & 0x0FFFFFFFFFFL);
        }
        output.styleA = style;
        output.styleC = frames[top].flagsB & ~0xffffffffffL;
        long flagsHigh = frames[top].flagsA & ~0xffffffffffL;

        // Starts from the larger of the two maxima moved to bits 32 to 39, then takes the highest
        // bits 32 to 39 of any frame.
        long mL = ((long)maxFlagA) << 32;
        if ((((long)maxFlagB) << 32) > mL)
            mL = (((long)maxFlagB) << 32);

        long colors0 = 0;
        long colors1 = 0;
        long colors2 = 0;
        long colors3 = 0;

        // Every frame from the root up counts when its low 40 bits are nonzero. Each of the low
        // four bytes is summed in its own variable, so additions do not carry into a neighbour
        // during the loop.
        for (int i = 0; i <= top; i++) {
            long mH;

            long lf = frames[i].flagsA;
            if ((lf & 0x0FFFFFFFFFFL) != 0) {
                mH = (lf & 0xff00000000L);
                if (mH > mL) mL = mH;
                colors0 += (lf & 0xFF);
                colors1 += (lf & 0xFF00);
                colors2 += (lf & 0xFF0000);
                colors3 += (lf & 0xFF000000L);
            }

            long lg = frames[i].flagsB;
            if ((lg & 0x0FFFFFFFFFFL) != 0) {
                mH = (lg & 0xff00000000L);
                if (mH > mL) mL = mH;
                colors0 += (lg & 0xFF);
                colors1 += (lg & 0xFF00);
                colors2 += (lg & 0xFF0000);
                colors3 += (lg & 0xFF000000L);
            }

        }
        // The maxima are consumed here, so the next call sees only pops made after this one.
        savedMaxA = maxFlagA;
        maxFlagA = 0;
        savedMaxB = maxFlagB;
        maxFlagB = 0;

        if (mL > 0xFEFFFFFFFFL)
            mL = 0xFEFFFFFFFFL;
        // Each sum is capped so its byte stays at most 0xFE; two frames with low byte 0x80 sum to
        // 0x100, which is capped to 0xFE.
        if (colors0 > 0xFE)
            colors0 = 0xFE;
        if (colors1 > 0xFEFF)
            colors1 = 0xFEFF;
        if (colors2 > 0xFEFFFF)
            colors2 = 0xFEFFFF;

        if (colors3 > 0xFEFFFFFFL)
            colors3 = 0xFEFFFFFFL;

        output.styleB = flagsHigh | mL | colors0 | colors1 | colors2 | colors3;
        output.styleD =  frames[top].linkBits;
        // специальная логика для нумерации артвлинов
        if ((output.styleD & 0x800000000000000L) != 0) {
            // Clears bits 42 to 57 of the output before the list fields are added.
            output.styleD = output.styleD & 0xFC0003ffffffffffL;
            if ((output.styleD & 0x0400000000000000L) != 0L) {
                // это уровень деления
                int frameID = findFrame(AlFormatTag.TAG_OL);
                if (frameID == -1) {
                    frameID = findFrame(AlFormatTag.TAG_LIST);
                }
                if (frameID != -1) {
                    // Bits 45 to 57 of the list frame hold a counter that is increased by one and
                    // written back, so with 2 stored this item gets 3 and the next item 4.
                    long tp = frames[frameID].linkBits & 0x03FFE00000000000L;
                    tp += (1L << 45);
                    output.styleD |= tp;
                    // Bits 42 to 44 come from the same list frame.
                    output.styleD |= frames[frameID].linkBits & 0x1C0000000000L;
                    frames[frameID].linkBits &= 0xFC001fffffffffffL;
                    frames[frameID].linkBits |= tp;

                }
            } else {
                // An unordered item takes only bits 42 to 44 from the nearest UL frame, with no
                // counter.
                int frameID = findFrame(AlFormatTag.TAG_UL);
                if (frameID != -1) {
                    output.styleD |= frames[frameID].linkBits & 0x1C0000000000L;
                }
            }
        }
    }

    /**
     * Takes the low 9 bits of style, clears bit 3 if bits 3 and 4 are both set, sets bits 3 and 4
     * if bit 9 is set, and moves bits 24 to 26 to bits 9 to 11. Example: 0x18 gives 0x10, while
     * 0x218 gives 0x18 because the bit 9 rule runs last.
     */
    public int currentCode() {
        int a = (int)(frames[top].style & 0x1ffL);
        if ((frames[top].style & 0x18L) == 0x18L)
            a = a & ~8;
        if ((frames[top].style & 0x200L) == 0x200L)
            a = a | 0x18;
        int b = (int)(((frames[top].style & 0x7000000L) >> 24) << 9);
        a |= b;
        return a;
    }

    /**
     * Uses the same size lookup and link flip as fillOutput, with bits 28 to 31 moved to bits 7 to
     * 10 above the size; a second call for the same link id does not flip again.
     */
    public int currentSize() {
        int a = (int) (frames[top].fontSize + 0.5F);
        if (a > 329) a = 329;

        a = SizeTable.sizes[a];
        long c = frames[top].style & 0xf0000000L;
        if ((c & 0x80000000L) != 0 && lastLinkId != (frames[top].linkBits & 0x0FFFFFFFFFFL)) {
            if (lastColorBits == c) {
                c = c ^ 0x10000000L;
            }
            lastColorBits = c;
            lastLinkId = (frames[top].linkBits & 0x0FFFFFFFFFFL);
        }
        int b = (int)((c >> 28) << 7);
        a |= b;
        return a;
    }

    /**
     * Searches from just below top down to index 1, so neither the top frame nor the root can
     * match, and returns the nearest match.
     */
    public int findFrame(int tag) {
        for (int li = top - 1; li > 0; --li) {
            if (frames[li].tag == tag) {
                return li;
            }
        }
        return -1;
    }

    public boolean hasSpecialFrame() {
        for (int li = top - 1; li > 0; --li) {
            final int et = frames[li].tag ;
            if (et == AlFormatTag.TAG_P ||
                    et == AlFormatTag.TAG_H1 || et == AlFormatTag.TAG_H2 || et == AlFormatTag.TAG_H3) {
                return true;
            }
        }
        return false;
    }

    public void setFontSize(int size100) {
        frames[top].fontSize = size100;
    }

    /**
     * Each popFrame starts at index li, since top equals li at that point, so the loop drops
     * frames one by one down to targetDepth. For example, top 5 with targetDepth 2 pops frames 5,
     * 4 and 3.
     */
    public void closeAbove(int targetDepth) {
        for (int li = top; li > targetDepth; li--) {
            popFrame(frames[li].tag);
        }
    }

    /**
     * style is ignored; the root style is always reset to the constructor value.
     */
    public void setRoot(long style, long flagsA, long flagsB, long linkBits) {
        frames[0].style = 3276800L;
        frames[0].flagsA = flagsA;
        frames[0].flagsB = flagsB;
        frames[0].linkBits = linkBits;
    }
}
