/*
 * Turns an XML file into styled paragraphs for display, sorting each decoded character into text,
 * tag markup, attribute value, entity, comment or CDATA. isXML checks a ".xml" file by looking for
 * "<?xml" in its first 256 characters. initState sets up the format, picks a code page (detected
 * or from the options), resets the style stack and parser state, then runs parser over the whole
 * file. parser decodes bytes chunk by chunk and drives a state machine held in state.state_parser.
 * State changes go through setParserState, which adjusts paragraph flags and writes style and size
 * markers through doTextChar, the single point where characters join the current paragraph.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.util.AlPreferenceOptions;

/**
 * Fields used here but not declared here, such as state, parText, styleStack, mainPartition,
 * parserBuffer and use_cpR0, are inherited from AlFormat and shared by all methods below.
 */
public class AlFormatXML extends AlFormat {
	
	/**
	 * Only text has a named state; the other states are bare numbers: 1 after '<', 2 tag name, 3
	 * malformed markup, 4 inside tag, 5 waiting for '>', 6 after "<!", 8/9 comment, 13/14 CDATA,
	 * 16 attribute name, 17 before value, 256/512/768 values. While an entity is being collected,
	 * 0x1000 is added on top of the current state.
	 */
	protected static final int STATE_XML_TEXT = 0x0000;
	
	/**
	 * Collects an entity starting with '&' until a character ends it; the whole entity is then
	 * written in one of two styles.
	 */
	private final StringBuilder textBuffer = new StringBuilder();
	/**
	 * Holds the characters matched so far against a fixed marker ("!--", "![CDATA[", "-->",
	 * "]]>"); when the match fails, they are written out as ordinary characters.
	 */
	private final StringBuilder markupBuffer = new StringBuilder();
	/**
	 * Per-tag record (name characters and closed, ended, special flags), reset each time '<' opens
	 * a tag.
	 */
	private final AlXMLTag xmlTag = new AlXMLTag();

	/**
	 * Each listed state sets its own paragraph flags, then writes the current style and size as
	 * characters so that later characters carry them. States 0, 1, 3, 8 and 13 also start a new
	 * paragraph. States without a case (6, 9, 14, 16, 17) only store the number, keeping the
	 * previous flags.
	 */
	private void setParserState(final int stateNew) {
		switch (stateNew) {
			case STATE_XML_TEXT:
				clearParagraphFlag(0xF0000000L);
				clearParagraphProperty(0xC000000000000L);
				clearParagraphFlag(2048L);
				clearParagraphFlag(0x8000000L);
				newParagraph();
				setParagraphFlag(1L);
				clearParagraphFlag(2L);
				clearParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 1: // after '<'
				clearParagraphFlag(0xF0000000L);
				setParagraphProperty(0x4000000000000L);
				setParagraphFlag(2048L);
				setParagraphFlag(0x8000000L);
				newParagraph();
				clearParagraphFlag(1L);
				clearParagraphFlag(2L);
				setParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 2: // tag name
				clearParagraphFlag(1L);
				clearParagraphFlag(2L);
				setParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 3: // malformed markup
				newParagraph();
				clearParagraphFlag(0xF0000000L);
				clearParagraphFlag(1L);
				clearParagraphFlag(2L);
				clearParagraphFlag(128L);
				setParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 4: // inside tag
			case 5: // waiting for '>'
				clearParagraphFlag(0xF0000000L);
				clearParagraphFlag(1L);
				clearParagraphFlag(2L);
				setParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 8: // comment
				newParagraph();
				clearParagraphFlag(0xF0000000L);
				clearParagraphFlag(1L);
				setParagraphFlag(2L);
				clearParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 13: // CDATA
				newParagraph();
				clearParagraphFlag(0xF0000000L);
				setParagraphFlag(1L);
				setParagraphFlag(2L);
				clearParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
			case 256: // attribute value in single quotes
			case 512: // attribute value in double quotes
			case 768: // attribute value without quotes
				setParagraphFlagMasked(0xF0000000L, 0x70000000L);
				clearParagraphFlag(1L);
				clearParagraphFlag(2L);
				setParagraphFlag(128L);
				clearParagraphFlag(32L);
				doTextChar(getTextStyle(), true);
				doTextChar(getTextSize1(), true);
				break;
		}
		// Stored last, so the marker characters written above are still judged by doTextChar's
		// split test under the old state.
		state.state_parser = stateNew;
    }
	
	/**
	 * Returns false without reading when ext is null or not exactly ".xml" (case-sensitive).
	 * Otherwise it tries three code pages in turn and returns true at the first read whose 256
	 * characters contain "<?xml".
	 */
	public static boolean isXML(AlFiles afiles, String ext) {
		if (ext != null && ".xml".contentEquals(ext)) {
			final int l = 256;
			char[] test = new char[l];

	        // The same test array is filled again for each code page; a false return skips the
	        // string check for that attempt.
	        boolean res = getTestBuffer(afiles, 1251, test, l, true);
	        if (res) {
	        	final String tst = String.copyValueOf(test);
	        	if (tst.contains("<?xml")) return true;
	        }

	        res = getTestBuffer(afiles, 1200, test, l, true);
	        if (res) {
	        	final String tst = String.copyValueOf(test);
	        	if (tst.contains("<?xml")) return true;
	        }
	        
            res = getTestBuffer(afiles, 1201, test, l, true);
            if (res) {
	        	final String tst = String.copyValueOf(test);
	        	if (tst.contains("<?xml")) return true;
            }
		}
		return false;
	}

	@Override
	protected void doTextChar(final char value, final boolean positionPlus) {
        
		boolean needNewP = false;
		// A paragraph already has text: count soft hyphens (173), extend the end position, and
		// mark haveLetter once any character other than space (32) or no-break space (160)
		// appears.
		if (parText.length > 0) {
			if (value == 173)
				softHyphenCount++;
    		mainPartition.size++;
    		parText.add(value);

    		parText.positionE = state.start_position;
            parText.haveLetter |= (value != 160 && value != 32);
    		// Long text is split only at a non-letter, non-digit character in text state, and not
    		// while inserting from a tag. For example, once the paragraph holds 16385 characters
    		// and a ',' arrives, the comma is added and a new paragraph starts after it.
    		needNewP = (parText.length > 16384 && !state.insertFromTag && state.state_parser == STATE_XML_TEXT &&!AlUnicode.isLetterOrDigit(value));
		} else if (value != 32) {
    		parText.positionS = parText.positionE = state.start_position;
			parText.paragraph = styleStack.buffer[styleStack.position].paragraph;
			parText.prop1 = styleStack.buffer[styleStack.position].prop1;
			parText.prop2 = styleStack.buffer[styleStack.position].prop2;
			parText.prop3 = styleStack.buffer[styleStack.position].prop3;
			parText.sizeStart = mainPartition.size;
			parText.haveLetter = (value != 160);
			mainPartition.size++;
			parText.add(value);
		}

		// Split after adding the character, so the breaking character ends the old paragraph.
		if (needNewP) {
			newParagraph();
		}
    }


	@Override
	public void initState(final AlBookOptions lbo, final AlFiles afiles, final AlPreferenceOptions opt) {
		
		// Cleared before the base initialisation runs.
		lbo.formatOptionsShift = 0;
		
		super.initState(lbo, afiles, opt);
		
        ident = "XML";
        supportSource = true;
        mimeType = "application/xml";
        supportEdit = true;
        supportChangeCP = true;

        // A codePage of -1 in the options means detect the code page from the file.
        autoCodePage = lbo.codePage == -1;

        state.state_parser = STATE_XML_TEXT;

        if (autoCodePage) {
        	setCP(detectCodePage(true, true, true, true), true);
        	
        	// If detection leaves use_cpR0 unset (-1), the default code page from the options is
        	// used instead.
        	if (use_cpR0 == -1)
        		setCP(lbo.codePageDefault, true);
	     } else
        	setCP(lbo.codePage, true);
        
        
        // The style stack is reset to its bottom entry before the first state is set, so
        // doTextChar copies flags from buffer[0].
        styleStack.position = 0;
        setParserState(STATE_XML_TEXT);
        state.clearSkipped();
        
        // Parses the whole file in one pass; the file size is cast to int.
        parser(0, (int) aFiles.getSize());
        newParagraph();
	}

	@Override
	protected void parser(final int startPosition, final int endPosition) {
		
		int currentPosition = startPosition;
		
		while (currentPosition < endPosition) {
			int bufferLength;
			// Last chunk: asks for the remainder plus 4, then clamps the length to the real
			// remainder so no bytes past endPosition are parsed.
			if (currentPosition + 16384 > endPosition) {
				bufferLength = aFiles.getByteBuffer(currentPosition, parserBuffer, endPosition - currentPosition + 4);
		
				if (bufferLength > endPosition - currentPosition) bufferLength = endPosition - currentPosition;
			} else {
				// Full chunk: the 4 lookahead bytes are subtracted so a character may start only
				// within the first 16384 bytes.
				bufferLength = aFiles.getByteBuffer(currentPosition, parserBuffer, 16384 + 4) - 4;
			}
			
			int bufferPosition = 0;
			while (bufferPosition < bufferLength) {				

				// Byte offset of the character's first byte; paragraphs take their start and end
				// positions from it.
				state.start_position = currentPosition + bufferPosition;
				
				int symbol = parserBuffer[bufferPosition++] & 0xff;
				
				// Decodes one character, possibly consuming more bytes, according to the active
				// code page.
				switch (use_cpR0) {
					case 932:
						if (symbol >= 128) {
							// Double-byte tables: the index is the lead byte in the low 8 bits and
							// the next byte in the high 8 bits. The entry's low 16 bits are the
							// character, and its higher bits are how many extra bytes to consume.
							int j = aziaTable932[(symbol + (((short)parserBuffer[bufferPosition]) << 8)) & 0xffff];
							bufferPosition += j >> 16;
							symbol = (char) j;
						}
						break;
					case 936:
						if (symbol >= 128) {
							int j = aziaTable936[(symbol + (((short)parserBuffer[bufferPosition]) << 8)) & 0xffff];
							bufferPosition += j >> 16;
							symbol = (char) j;
						}
						break;
					case 950:
						if (symbol >= 128) {
							int j = aziaTable950[(symbol + (((short)parserBuffer[bufferPosition]) << 8)) & 0xffff];
							bufferPosition += j >> 16;
							symbol = (char) j;
						}
						break;
					case 949:
						if (symbol >= 128) {
							int j = aziaTable949[(symbol + (((short)parserBuffer[bufferPosition]) << 8)) & 0xffff];
							bufferPosition += j >> 16;
							symbol = (char) j;
						}
						break;
					case 1201:
						// First byte is the high byte of the 16-bit unit.
						symbol = (char) ((symbol << 8) | ((char)parserBuffer[bufferPosition++] & 0xff));
						break;
					case 1200:
						// First byte is the low byte; the cast to char trims the sign-extended
						// second byte to 16 bits.
						symbol = (char) (symbol | ((char)parserBuffer[bufferPosition++] << 8));
						break;
					case 65001:
						// Lead byte 110xxxxx takes one more byte and 1110xxxx takes two. 11110xxx
						// takes three and yields a surrogate pair. Lead bytes with bit 0x08 set
						// skip bytes and become '?'.
						if ((symbol & 0x80) != 0) {
							if ((symbol & 0x20) == 0) {
								symbol = ((symbol & 0x1F) << 6) + ((char)parserBuffer[bufferPosition++] & 0x3F);
							} else if ((symbol & 0x10) == 0) {
								symbol = ((symbol & 0x0F) << 6) + ((char)parserBuffer[bufferPosition++] & 0x3F);
								symbol = (symbol << 6) + ((char)parserBuffer[bufferPosition++] & 0x3F);
							} else if ((symbol & 0x08) != 0) {
								if ((symbol & 0x04) == 0) 
									bufferPosition += 4;
								else if ((symbol & 0x02) == 0) 
									bufferPosition += 5;
									
								symbol = '?';								
							} else {
								symbol = ((symbol & 0x07) << 6) + ((char)parserBuffer[bufferPosition++] & 0x3F);
								symbol = (symbol << 6) + ((char)parserBuffer[bufferPosition++] & 0x3F);
								symbol = (symbol << 6) + ((char)parserBuffer[bufferPosition++] & 0x3F);
								// Example: F0 9F 98 80 gives 0x1F600, minus 65536 is 0xF600. High
								// = 0x3D + 0xD800 = 0xD83D and low = 0xDC00 + 0x200 = 0xDE00.
								symbol -= 65536;
								// The high surrogate is added directly; only the low surrogate
								// goes on through the state machine.
								doTextChar((char) ((symbol >>> 10) + 0xD800), true);
								symbol = (char) ((0xDC00 + (symbol & 0x3FF)));
							}
						}	
						break;
					default:		
						if (symbol >= 128) {
							// Single-byte code pages: bytes 128..255 map through data_cp at index
							// symbol - 128.
							symbol = data_cp[symbol - 128];
						}
						break;
				}

				// Characters in 0xE000..0xF7FF become 0, which the control branch below writes as
				// a space.
				if (symbol >= 0xE000 && symbol <= 0xF7FF)
					symbol = 0;
				
				// Control characters never reach the state machine. CR and LF end the paragraph in
				// text or comment state and become a space elsewhere, including while an entity is
				// open, since the 0x1000 bit makes the state non-zero.
				if (symbol < 32) {
					if (symbol == 13 || symbol == 10) {
						if (state.state_parser != STATE_XML_TEXT && state.state_parser != 8) {
							doTextChar(' ', true);
						} else {
							newParagraph();
						}
					} else {
						doTextChar(' ', true);
					}
					continue;
				}

				boolean again;
				
				// Each character passes through once; again is set only in the default branch.
				do {
					again = false;
					
					// an entity (&...) is being collected
					if ((state.state_parser & 0x1000) != 0) {
						// The first character that is not an ASCII letter or digit ends the entity
						// and is consumed here, not re-dispatched. In "&amp<b>" the '<' is shown
						// with the entity and does not open a tag.
						if ((!AlUnicode.isLetterOrDigit((char) symbol) && !(symbol == '#' && textBuffer.length() == 1)) || symbol <= 32 || symbol >= 128) {
							// A ';' ends a proper entity: it is written with class bits
							// 0x10000000, then the class saved from the style top is restored.
							// Anything else writes the collected text plus that character with
							// flag 32 set, e.g. "&amp " keeps the space with it.
							if (symbol == ';') {
								final long klass = styleStack.buffer[styleStack.position].paragraph & 0xF0000000L;
								setParagraphFlagMasked(0xF0000000L, 0x10000000L);
								doTextChar(getTextSize1(), true);
								doTextString(textBuffer.toString(), true);
								doTextChar((char) symbol, true);
								setParagraphFlagMasked(0xF0000000L, klass);
								doTextChar(getTextSize1(), true);
							} else {
								setParagraphFlag(32L);
								doTextChar(getTextStyle(), true);
								doTextString(textBuffer.toString(), true);
								doTextChar((char) symbol, true);
								clearParagraphFlag(32L);
								doTextChar(getTextStyle(), true);
							}
							
							// Removing the bit returns to the state that started the entity: 0,
							// 256, 512 or 768.
							state.state_parser -= 0x1000;
						} else 
							textBuffer.append((char) symbol);
						break;
					}
				
					switch (state.state_parser) {
						case STATE_XML_TEXT:
							state.start_position_par = state.start_position;
							// Every character above '<' (60) is plain text; '<' and '&' are the
							// only ones below that need checking.
							if (symbol > 60) {
								doTextChar((char) symbol, true);
							} else if (symbol == '<') {
								// State 1 starts a new paragraph for the tag; '<' is written under
								// state 1's flags, then class bits 0x60000000 apply to what
								// follows.
								setParserState(1);
								xmlTag.resetTag(state.start_position);
								
								doTextChar((char) symbol, true);
								setParagraphFlagMasked(0xF0000000L, 0x60000000L);
								doTextChar(getTextStyle(), true);
								doTextChar(getTextSize1(), true);
							} else if (symbol == '&') {
								   // Added directly, not through setParserState, so no flags
								   // change and no paragraph starts.
								   state.state_parser += 0x1000;
							       textBuffer.setLength(0);
							       textBuffer.append('&');
							} else {
								doTextChar((char) symbol, true);
							}	
							break;
						case 1: // after '<'
							// Only an ASCII letter may begin a tag name.
							if (AlUnicode.isLetter((char) symbol) && symbol < 128) {
								setParserState(2);

								xmlTag.add2Tag((char) symbol);
								doTextChar((char) symbol, true);
								
							} else if (symbol == '>') {
								setParserState(STATE_XML_TEXT);
								
								if (xmlTag.tag == 0)
									setParagraphFlag(32L);
								doTextChar((char) symbol, true);

								setParserState(STATE_XML_TEXT);
							} else if (symbol == '?') {
								   xmlTag.special = true;
								   doTextChar((char) symbol, true);
							} else if (symbol == '!') {
								// "<!" is held in markupBuffer and not yet written, until state 6
								// knows whether a comment or CDATA follows.
								setParserState(6);
							    markupBuffer.setLength(0);
							    markupBuffer.append((char) symbol);
							} else if (AlUnicode.isSpace((char) symbol)) {
								doTextChar((char) symbol, true);
							} else if (symbol == '/') {
								// A second '/' in the same tag makes it malformed. Otherwise the
								// class bits are cleared only around the '/' itself.
								if (xmlTag.closed)
									setParserState(3);
								if (state.state_parser != 3) {
									clearParagraphFlag(0xF0000000L);
									doTextChar(getTextStyle(), true);
									doTextChar(getTextSize1(), true);
								}
								doTextChar((char) symbol, true);
								if (state.state_parser != 3) {
									setParagraphFlagMasked(0xF0000000L, 0x60000000L);
									doTextChar(getTextStyle(), true);
									doTextChar(getTextSize1(), true);
								}
								xmlTag.closed = true;
							    xmlTag.resetAttr();
							} else {
								setParagraphFlag(32L);
								doTextChar(getTextStyle(), true);
								doTextChar(getTextSize1(), true);
								// Any other character after '<' is shown with flag 32 and parsing
								// falls back to text.
								doTextChar((char) symbol, false);
								
								setParserState(STATE_XML_TEXT);
							}
							break;
						case 2: // tag name
							if (symbol == '>') {
								doTextChar((char) symbol, true);
								setParserState(STATE_XML_TEXT);
							} else if (AlUnicode.isSpace((char) symbol)) {
								doTextChar((char) symbol, true);
								setParserState(4);
							} else if (symbol == '&') {
								setParserState(3);
								
								doTextChar((char) symbol, true);
							} else if (symbol == '<') {
								setParserState(3);

								doTextChar((char) symbol, true);
							} else if (symbol == '?') {
								doTextChar((char) symbol, true);
								setParserState(5);
							} else if (symbol == '/') {
								setParserState(5);
								if (xmlTag.closed)
									setParserState(3);

								doTextChar((char) symbol, true);
								xmlTag.ended = true;
							} else if (symbol == ':') {
								// ':' calls clearTag on the name collected so far, e.g. for a
								// prefix before ':'.
								xmlTag.clearTag();
								doTextChar((char) symbol, true);
							} else if (AlUnicode.isLetterOrDigit((char) symbol) || symbol == '-' || symbol == '_') {
								xmlTag.add2Tag((char) symbol);
								doTextChar((char) symbol, true);
							} else {
								setParserState(3);

								doTextChar((char) symbol, true);
							}
							break;
						case 3: // malformed markup
							if (symbol == '>') {
								doTextChar((char) symbol, true);
								setParserState(STATE_XML_TEXT);
							} else if (symbol == '<') {
								setParserState(1);

								xmlTag.resetTag(state.start_position);
								doTextChar((char) symbol, true);
							} else {
								doTextChar((char) symbol, true);
							}
							break;
						case 4: // inside tag
							if (symbol == '>') {
								doTextChar((char) symbol, true);
								setParserState(STATE_XML_TEXT);
							} else if (symbol == '/') {
								// Set directly: states 4 and 5 share the same flag setup, so no
								// flags or markers need rewriting.
								state.state_parser = 5;
								if (xmlTag.closed)
									setParserState(3);
								doTextChar((char) symbol, true);
								xmlTag.ended = true;
							} else if (AlUnicode.isLetter((char) symbol)) {
								// A letter starts an attribute name; state 16 has no case in
								// setParserState, so the inside-tag flags stay.
								xmlTag.clearAttrName();
								setParserState(16);
								doTextChar((char) symbol, true);
							} else if (!AlUnicode.isSpace((char) symbol) && symbol != '?') {
								setParserState(3);
								doTextChar((char) symbol, true);
							} else {
								doTextChar((char) symbol, true);
							}
							break;
						case 5: // waiting for '>'
							// After '/' or '?', characters other than '>' are dropped without
							// being written.
							if (symbol == '>') {
								doTextChar((char) symbol, true);
								setParserState(STATE_XML_TEXT);
							}
							break;
						case 6: // after "<!"
							markupBuffer.append((char) symbol);
							// Grows markupBuffer one character at a time while it still matches a
							// prefix of "!--" or "![CDATA[". For "<!DOCTYPE", "!D" matches
							// neither, so "!D" is written and the rest is read as a tag name.
							if (markupBuffer.length() <= 3 && "!--".substring(0, markupBuffer.length()).contentEquals(markupBuffer)) {
								if (markupBuffer.length() == 3) {
									// The marker is written before the state change, so it stays
									// in the tag's paragraph; the comment body starts a new one.
									doTextString("!--", true);
									setParserState(8);
								}
							} else if (markupBuffer.length() <= 8 && "![CDATA[".substring(0, markupBuffer.length()).contentEquals(markupBuffer)) {
								if (markupBuffer.length() == 8) {
									doTextString("![CDATA[", true);
									setParserState(13);
								}
							} else {
								setParserState(2);
								doTextBuffer(markupBuffer, true);
							}
							break;
						case 8: // comment
							if (symbol == '-') {
								markupBuffer.setLength(0);
								markupBuffer.append((char) symbol);
								setParserState(9);
							} else {
								doTextChar((char) symbol, true);
							}
							break;
						case 9: // possible end of comment
							markupBuffer.append((char) symbol);
							// "-->" is written under state 1's flags, in its own paragraph, before
							// returning to text. A failed match such as "-x" goes back to state 8
							// directly, without a new paragraph, and writes the held characters.
							if (markupBuffer.length() <= 3 && "-->".substring(0, markupBuffer.length()).contentEquals(markupBuffer)) {
								if (markupBuffer.length() == 3) {
									setParserState(1);
									doTextString("-->", true);
									setParserState(STATE_XML_TEXT);
								}
							} else {
								state.state_parser = 8;
								doTextString(markupBuffer.toString(), true);
							}
							break;
						case 13: // CDATA
							if (symbol == ']') {
								markupBuffer.setLength(0);
								markupBuffer.append((char) symbol);
								setParserState(14);
							} else {
								doTextChar((char) symbol, true);
							}
							break;
						case 14: // possible end of CDATA
							markupBuffer.append((char) symbol);
							if (markupBuffer.length() <= 3 && "]]>".substring(0, markupBuffer.length()).contentEquals(markupBuffer)) {
								if (markupBuffer.length() == 3) {
									setParserState(1);
									doTextString("]]>", true);
									setParserState(STATE_XML_TEXT);
								}
							} else if (symbol == ']') {
								doTextChar(markupBuffer.charAt(0), true);
								markupBuffer.deleteCharAt(0);
							} else {
								state.state_parser = 13;
								doTextString(markupBuffer.toString(), true);
							}
							break;
						case 16: // attribute name
							if (symbol == '=' || AlUnicode.isSpace((char) symbol)) {
								setParserState(17);
								doTextChar((char) symbol, true);
							} else if (symbol == '/') {
								setParserState(4);
					            if (xmlTag.closed)
					            	setParserState(3);
					            doTextChar((char) symbol, true);
					            xmlTag.closed = true;
					        } else if (symbol == '>') {
								doTextChar((char) symbol, true);
								setParserState(STATE_XML_TEXT);
							} else if (symbol == '<' || symbol == '&') {
					            setParserState(3);
								doTextChar((char) symbol, true);
					         } else if (symbol == ':') {
					            new IntHolder(currentPosition + bufferPosition);
					            xmlTag.clearAttrName();
					            doTextChar((char) symbol, true);
					         } else if (AlUnicode.isLetterOrDigit((char) symbol) || symbol == '-' || symbol == '_') {
								doTextChar((char) symbol, true);
							} else {
								setParserState(3);

								doTextChar((char) symbol, true);
							}
							break;
						case 17: // before attribute value
							if (symbol == '\'') {
								doTextChar((char) symbol, true);
								setParserState(256);
							} else if (symbol == '\"') {
								doTextChar((char) symbol, true);
								setParserState(512);
							} else if (symbol == '=' || AlUnicode.isSpace((char) symbol)) {
								doTextChar((char) symbol, true);
							} else if (symbol == '&') {
								// The state is set to 768 first so the value flags apply, then the
								// entity bit is added.
								setParserState(768);
								state.state_parser += 0x1000;
						        textBuffer.setLength(0);
						        textBuffer.append((char) symbol);
							} else if (!AlUnicode.isLetterOrDigit((char) symbol) && !AlUnicode.isPunctuation((char) symbol)) {
								setParserState(3);
								doTextChar((char) symbol, true);
							} else {
								setParserState(768);
								doTextChar((char) symbol, true);
							}
							break;
						case 256: // attribute value in single quotes
						case 512: // attribute value in double quotes
							// Only the quote that opened the value closes it; the other quote is
							// ordinary content, e.g. 'a"b'.
							if (symbol == '\'' && state.state_parser == 256) {
								setParserState(4);
								doTextChar((char) symbol, true);
							} else if (symbol == '\"' && state.state_parser == 512) {
								setParserState(4);
								doTextChar((char) symbol, true);
			        		} else if (symbol == '&') {
								state.state_parser += 0x1000;
						           
						        textBuffer.setLength(0);
						        textBuffer.append((char) symbol);
			        		} else if (AlUnicode.isSpace((char) symbol)) {
							   doTextChar((char) symbol, true);
							} else {
							    doTextChar((char) symbol, true);
							}
							break;
						case 768: // attribute value without quotes
							// '>' is written under inside-tag flags (state 4) before text resumes.
							if (symbol == '>') {
								setParserState(4);
								doTextChar((char) symbol, true);
								setParserState(STATE_XML_TEXT);
			        		} else if (symbol == ';' || AlUnicode.isSpace((char) symbol)) {
			        			setParserState(4);
								doTextChar((char) symbol, true);
							} else if (symbol == '&') {
								state.state_parser += 0x1000;
						        textBuffer.setLength(0);
						        textBuffer.append((char) symbol);
							} else {
							    doTextChar((char) symbol, true);
							}
							break;
						default:
							again = true;
							break;
					}
				} while (again);	
			}
			// Advances by the bytes actually consumed, which may go past bufferLength when a
			// multibyte character straddles the chunk end; the next read starts there.
			currentPosition += bufferPosition;
		}

		// Closes the last paragraph of the parsed range.
		newParagraph();
	}
}
