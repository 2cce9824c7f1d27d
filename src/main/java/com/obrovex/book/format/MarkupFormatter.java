/*
 * Turns parsed HTML-like markup into styled text and a contents list on top of HtmlParser.
 * hasPendingContent handles the inline emphasis tags and isSkipping the rest; an opening tag
 * usually sets a style bit and its closing tag clears it, while other tags drive paragraph, list,
 * table and text-collection actions. Text gathered into pendingText while tagState.collecting is
 * set is turned by endPendingText into the title, a contents entry or style-sheet rules. After
 * layout, postProcess runs recordAnchors over every line to map paragraph starts to the start and
 * end markers that cover them.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.level2.AlFormatTag;

import java.util.HashMap;

public class MarkupFormatter extends HtmlParser {

	/**
	 * Layout length at the last self-closing empty-line or hr tag; another such tag adds an empty
	 * line only if text was laid out since, so a run of them yields one.
	 */
	public int lastPosition = 0;

	/**
	 * Paragraph start to the target of the start marker that covers the paragraph.
	 */
	public final HashMap<Integer, Integer> pageIndex = new HashMap<>();
	/**
	 * Paragraph start to the end marker that covers it: start, end and target packed.
	 */
	public final HashMap<Integer, Long> anchorCache = new HashMap<>();

	/**
	 * Set when a ruby element opens; cleared by its close or by the first rp inside it.
	 */
	private boolean needAddSpace = false;

	/**
	 * Title attribute of the open abbr or acronym, shown in parentheses when it closes; null when
	 * there is none.
	 */
	private String lastA = null;

	public String separator = "/_";

	/**
	 * Null or blank text becomes "*", so a content entry never has an empty label; nothing is
	 * added while tagState.skipNext is set.
	 */
	public void appendStyledText(String str, int styleLevel) {
		if (str == null) str = "*";

		str = str.trim();

		if (str.length() == 0) str = "*";

		if (!tagState.skipNext) {
			addContentEntry(ContentItem.create(str, tagState.startPos, styleLevel));
		}
	}

	protected void recordAnchors(TextRun textRun)
	{
		int offset = 0;
		// The scan below starts at index lineIndex - 1 and stops before index 0, so the character
		// at 0 is never counted.
		int index = textRun.lineIndex - 1;

		Bookmarks.BookmarkPosition foundStart = null;
		Bookmarks.BookmarkPosition foundEnd = null;

		// trailing private-use characters are excluded from the range match
		if (((textRun.styleD & 0xfff000L) != 0) || ((textRun.styleD & 0xffff000000L) != 0)){
			for (; index  > 0; index--) {
				if ((textRun.text[index] >= 0xE000) && (textRun.text[index] <= 0xF7FF))
					offset++;
				else
					break;
			}
		}

		if ((textRun.styleD & 0xfff000L) != 0) {
			for (int i = 0; i < startMarkers.size(); i++) {
				Bookmarks.BookmarkPosition found = startMarkers.get(i);

				// A marker matches when it begins at or before the paragraph start and reaches its
				// last counted character; with endIndex 100, lineIndex 10 and offset 2 the marker
				// end must be at least 108. Later list entries overwrite earlier ones, so the last
				// match wins.
				if (found.start <= textRun.endIndex &&
						found.end >= textRun.endIndex + textRun.lineIndex - offset) {

					foundStart = found;
				}
			}

			if (foundStart != null) {
				// Marks the run as having a pageIndex entry, keyed by its endIndex.
				textRun.styleD |= 0x10000000000L;
				pageIndex.put(textRun.endIndex, foundStart.target);
			}
		}

		if ((textRun.styleD & 0xffff000000L) != 0) {
			for (int i = 0; i < endMarkers.size(); i++) {
				Bookmarks.BookmarkPosition found = endMarkers.get(i);

				if (found.start <= textRun.endIndex &&
						found.end >= textRun.endIndex + textRun.lineIndex - offset) {

					foundEnd = found;
				}
			}

			if (foundEnd != null) {
				// Marks the run as keyed in anchorCache; in the packed value target fills the low
				// 16 bits, end starts at bit 16 and start at bit 40.
				textRun.styleD |= 0x20000000000L;
				// start, end and target packed into one value
				anchorCache.put(textRun.endIndex, ((long) foundEnd.start << 40L) | ((long) foundEnd.end << 16L) |
						foundEnd.target);
			}
		}
	}


    public void endPendingText(boolean addNested) {
		// true starts a new collection, turning collecting on and dropping earlier pending text;
		// false ends it and hands the text to the title, text or style flag, checked in that order
		// so only one is consumed.
		if (addNested) {
            tagState.collecting = true;
			pendingText.clear();
		} else {
            if (pendingText.titleFlag) {
                String prep = pendingText.text.toString();
                // title keeps the trimmed text; appendStyledText trims again and substitutes "*"
                // if it is empty.
                title = prep.trim();
                appendStyledText(prep, tagState.level);
                pendingText.titleFlag = false;
            } else if (pendingText.textFlag) {
                appendStyledText(pendingText.text.toString().trim(), tagState.level);
                pendingText.textFlag = false;
            } else if (pendingText.styleFlag) {
               // The collected style sheet joins the book's styles, separator being its base path.
               this.styles.parseStyleSheet(pendingText.text, separator);
                pendingText.styleFlag = false;
            }
            tagState.collecting = false;
		}
	}

	@Override
	public void postProcess() {
		super.postProcess();

        // With option bit 0x40 set no anchors are recorded and startMarkers is kept.
        if ((formatOptions & 0x40L) == 0) {
            for (TextRun tr: layout.lines) {
                recordAnchors(tr);
            }
            startMarkers.clear();
        }
	}

	// cases are hash codes of tag names
	@Override
	protected boolean hasPendingContent() {
		// Returns whether the tag was one of the inline style tags; a self-closing one is
		// recognised but changes nothing.
		boolean recognised = false;
		switch (currentTag.tag) {
			case AlFormatTag.TAG_UNDERLINE:
			case AlFormatTag.TAG_U:
			case AlFormatTag.TAG_INS:
				recognised = true;
				if (currentTag.closing) {
					// Closing always clears the bit and opening sets it; the bits here are 32 for
					// underline, 64 for strikethrough, 1 for bold and 2 for italic.
					clearStyleAndFlush(32L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(32L);
				}
				break;
			case AlFormatTag.TAG_STRIKETHROUGH:
			case AlFormatTag.TAG_STRIKE:
			case AlFormatTag.TAG_S:
			case AlFormatTag.TAG_DEL:
				recognised = true;
				if (currentTag.closing) {
					clearStyleAndFlush(64L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(64L);
				}
				break;
			case AlFormatTag.TAG_STRONG:
			case AlFormatTag.TAG_B:
				recognised = true;
				if (currentTag.closing) {
					clearStyleAndFlush(1L);
				} else if (!currentTag.selfClosing) {
					// Bold and italic open only when stateStack.differs is false for their bit;
					// with deferStyles the bit is toggled rather than set through
					// setStyleBitsFlush.
					if (deferStyles) {
						if (!stateStack.differs(1L)) {
							toggleStyleBits(1L);
						}
					} else if (!stateStack.differs(1L)) {
						setStyleBitsFlush(1L);
					}
				}
				break;
			case AlFormatTag.TAG_I:
			case AlFormatTag.TAG_EM:
			case AlFormatTag.TAG_DFM:
			case AlFormatTag.TAG_EMPHASIS:
				recognised = true;
				if (currentTag.closing) {
					clearStyleAndFlush(2L);
				} else if (!currentTag.selfClosing) {
					if (deferStyles) {
						if (!stateStack.differs(2L)) {
							toggleStyleBits(2L);
						}
					} else if (!stateStack.differs(2L)) {
						setStyleBitsFlush(2L);
					}
				}
				break;
		}

		return recognised;
	}

	// cases are hash codes of tag names
	@Override
	protected boolean isSkipping() {
		// Returns true for tags handled here; unrecognised tags and a div inside a special frame
		// return false, and table tags return handleTag's result.
		boolean handled = false;
		switch (currentTag.tag) {
			case AlFormatTag.TAG_SPACING:
				handled = true;
				if (currentTag.closing) {
					clearStyleAndFlush(256L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(256L);
				}
				break;
			case AlFormatTag.TAG_ACRONYM:
			case AlFormatTag.TAG_ABBR:
				handled = true;
				if (currentTag.closing) {
					// On close the saved title is appended as " (title)" in style bit 8, the bit
					// sup also uses, then forgotten, so each title is shown once.
					if (lastA != null) {
						setStyleBitsFlush(8L);
						appendChar(' ', false);
						appendChar('(', false);
						appendString(lastA, false);
						appendChar(')', false);
						clearStyleAndFlush(8L);
						lastA = null;
					}
				} else if (!currentTag.selfClosing) {
					lastA = null;

					StringBuilder buf = currentTag.getAttr(AlFormatTag.TAG_TITLE);
					if (buf != null)
						lastA = buf.toString();
				}
				break;
			case AlFormatTag.TAG_EMPTY_LINE:
			case AlFormatTag.TAG_HR:
				handled = true;
				if (currentTag.closing) {
					flushParagraph();
					markEmptyLine();
				} else if (!currentTag.selfClosing) {
					flushParagraph();
					markEmptyLine();
				} else {
					flushParagraph();
					// Self-closing form: an empty line is marked only if layout.totalLength
					// changed since the previous one, so two hr tags with no text between give one
					// empty line.
					if (lastPosition != layout.totalLength) {
						markEmptyLine();
					}
					lastPosition = layout.totalLength;
				}
				break;
			case AlFormatTag.TAG_OPTION:
				handled = true;
				if (!currentTag.closing && !currentTag.selfClosing) {
					appendChar(' ', false);
				}
				break;
			case AlFormatTag.TAG_SCRIPT:
				handled = true;
				if (currentTag.closing) {
					// resourceLevel counts nested script elements; nesting is raised only at the
					// outermost open and lowered when the count returns to 0, and a close with
					// count 0 is ignored.
					if (tagState.resourceLevel > 0) {
						tagState.resourceLevel--;
						if (tagState.resourceLevel == 0) {
							tagState.decNesting();
							if (tagState.nesting != 0) {
								tagState.state = 18;
							}
						}
					}
				} else if (!currentTag.selfClosing) {
					if (tagState.resourceLevel == 0) {
						tagState.incNesting();
					}
					tagState.resourceLevel++;
					tagState.state = 18;
				}
				break;
			case AlFormatTag.TAG_A:
				handled = true;
				if (currentTag.closing) {
					clearStyleAndFlush(4L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(4L);
				}
				break;
			case AlFormatTag.TAG_DIV:
				// Returning false leaves such a div to the caller.
				if (stateStack.hasSpecialFrame())
					return false;
				// otherwise handled like the paragraph tags below
			case AlFormatTag.TAG_P:
			case AlFormatTag.TAG_DD:
			case AlFormatTag.TAG_DT:
				handled = true;
				if (currentTag.closing) {
					flushParagraph();
				} else if (!currentTag.selfClosing) {
					// An opening paragraph tag flushes with flushForced, a closing one with
					// flushParagraph, and a self-closing one also marks an empty line.
					flushForced();
				} else {
					flushParagraph();
					markEmptyLine();
				}
				break;
			case AlFormatTag.TAG_Q:
			case AlFormatTag.TAG_CITE:
			case AlFormatTag.TAG_BLOCKQUOTE:
				handled = true;
				if (currentTag.closing) {
					flushParagraph();
				} else if (!currentTag.selfClosing) {
					flushParagraph();
					replaceStyleBits(206158430208L, nextToggleMask());
				}
				break;
			case AlFormatTag.TAG_BR:
				handled = true;
				flushParagraph();
				break;
			case AlFormatTag.TAG_LI:
				handled = true;
				if (currentTag.closing) {
					// Only the closing form passes false to flushAndMark.
					flushAndMark(false);
				} else if (!currentTag.selfClosing) {
					flushAndMark(true);
				} else {
					flushAndMark(true);
				}
				break;
			case AlFormatTag.TAG_OL:
			case AlFormatTag.TAG_UL:
				handled = true;
				if (currentTag.closing) {
					endList();
				} else if (!currentTag.selfClosing) {
					// Ordered or unordered comes from the tag itself; the type and start
					// attributes may be null.
					applyListStyle(currentTag.tag == AlFormatTag.TAG_UL, 
							currentTag.getAttr(AlFormatTag.TAG_TYPE), currentTag.getAttr(AlFormatTag.TAG_START));
				}
				break;
			case AlFormatTag.TAG_RP:
				handled = true;
				if (!currentTag.closing && !currentTag.selfClosing) {
					// A space is inserted only once after the ruby tag opens.
					if (needAddSpace) {
						appendChar(' ', true);
					}
					needAddSpace = false;
				}
				break;
			case AlFormatTag.TAG_TD:
			case AlFormatTag.TAG_TH:
			case AlFormatTag.TAG_TR:
			case AlFormatTag.TAG_TABLE:
				// Table tags go to handleTag with the inverse of skipNested, and its result is
				// returned as is.
				return handleTag(!skipNested);
			case AlFormatTag.TAG_TT:
				handled = true;
				if (currentTag.closing) {
					clearStyleAndFlush(128L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(128L);
				}
				break;
			case AlFormatTag.TAG_PRE:
				handled = true;
				if (currentTag.closing) {
					flushParagraph();
					clearInnerFlags(1099511627776L);
                    // Recomputed from the two bits tested in tagState.flags instead of cleared, so
                    // an enclosing code or pre can keep it true.
                    tagState.preformatted = (tagState.flags & 0x30000000000L) != 0;
				} else if (!currentTag.selfClosing) {
					flushParagraph();
					replaceStyleBits(206158430208L, nextToggleMask());
					setInnerFlags(1099511627776L);
					tagState.preformatted = true;
				}
				break;
			case AlFormatTag.TAG_SUB:
				handled = true;
				if (currentTag.closing) {
					clearStyleAndFlush(16L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(16L);
				}
				break;
			case AlFormatTag.TAG_SUP:
				handled = true;
				if (currentTag.closing) {
					clearStyleAndFlush(8L);
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(8L);
				}
				break;
			case AlFormatTag.TAG_CODE:
				handled = true;
				if (currentTag.closing) {
					clearInnerFlags(2199023255552L);
					clearStyleAndFlush(128L);
                    tagState.preformatted = (tagState.flags & 0x30000000000L) != 0;
				} else if (!currentTag.selfClosing) {
					setStyleBitsFlush(128L);
					setInnerFlags(2199023255552L);
					tagState.preformatted = true;
				}
				break;
			case AlFormatTag.TAG_RUBY:
				handled = true;
				if (currentTag.closing) {
					needAddSpace = false;
				} else if (!currentTag.selfClosing) {
					needAddSpace = true;
				}
				break;
			case AlFormatTag.TAG_STYLE:
				handled = true;
				if (currentTag.closing) {
					// The nesting raised at open is lowered before endPendingText hands the
					// collected text to parseStyleSheet.
					tagState.decNesting();
					endPendingText(false);
				} else if (!currentTag.selfClosing) {
					tagState.incNesting();
					// The flag routes the text collected from here to the style sheet when
					// endPendingText(false) runs at the close.
					pendingText.styleFlag = true;
					endPendingText(true);
				}
				break;
			case AlFormatTag.TAG_PAGEBREAK:
				handled = true;
				// Opening and self-closing forms both break the page; the closing tag is ignored.
				if (!currentTag.closing) {
					flushParagraph();
					setFlagsF(9007199254740992L);
				}
				break;
		}

		return handled;
	}

	/**
	 * The element whose text startCollect collects, 0 when none.
	 */
	protected int collectTag = 0;

	/**
	 * The value of attribute hash of the tag being read, null when it has none.
	 */
	protected String attr(int hash) {
		StringBuilder sb = currentTag.getAttr(hash);
		return sb == null ? null : sb.toString();
	}

	/**
	 * The text of element tag is collected into pendingText from here.
	 */
	protected void startCollect(int tag) {
		collectTag = tag;
		pendingText.clear();
		tagState.collecting = true;
	}

	/**
	 * Collection ends: the text collected, trimmed.
	 */
	protected String endCollect() {
		collectTag = 0;
		tagState.collecting = false;
		// pendingText is not cleared here; the next startCollect clears it.
		return pendingText.text.toString().trim();
	}
}
