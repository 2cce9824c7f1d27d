/*
 * Turns the bytes of a plain text file into paragraphs for the book engine. initState picks a code
 * page, detecting it when none is set. It then either parses the whole file at once, or splits it
 * into byte-range partitions and loads the ones near the start and around the read position
 * through loadPartition. parser decodes each byte window into chars and sends them to doTextChar,
 * which fills the shared parText buffer and counts chars in mainPartition.size. Line feeds end
 * paragraphs.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.util.AlOneStyleStack;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlFormatTXT extends AlFormat
{
	private int pendingOffset;

	/**
	 * Style whose paragraph and prop values are copied into every paragraph as it starts; it is
	 * set from styleStack.buffer[0] in initState.
	 */
	private AlOneStyleStack defaultStyle;
	
    void applyFormatOption() {
    }

	@Override
	protected void doTextChar(char ch, boolean inc) {


		if (parText.length > 0) {
			if (ch == '\u00ad')
				softHyphenCount++;
	    	mainPartition.size++;
			parText.add(ch);
	    	parText.positionE = state.start_position;
			// Once any char other than a space or no-break space is added, haveLetter stays true
			// for the rest of the paragraph.
			parText.haveLetter |= (ch != '\u00a0') && (ch != ' ');

			// A paragraph longer than 16384 chars is cut after the next char that is not a letter
			// or digit. That char stays in the old paragraph, and the cut happens only outside tag
			// insertion and while the parser state is 0.
			if (parText.length > 16384 && !AlUnicode.isLetterOrDigit(ch)  && !state.insertFromTag) {
				if (state.state_parser == 0)
					newParagraph();
			}
		} else {
			// An empty paragraph ignores spaces, so leading spaces and tabs (which reach here as
			// spaces) never start a paragraph.
			if (ch != ' ') {
				parText.positionS = state.start_position;
				parText.positionE = state.start_position;

				parText.paragraph = defaultStyle.paragraph;
				parText.prop1 = defaultStyle.prop1;
				parText.prop2 = defaultStyle.prop2;
				parText.prop3 = defaultStyle.prop3;
				// Char offset of the paragraph's first char in the whole text, taken before the
				// size counter moves.
				parText.sizeStart = mainPartition.size;
				parText.haveLetter = ch != '\u00a0';
				mainPartition.size++;
				parText.add(ch);
			}
		}
	}

	@Override
	public void initState(AlBookOptions at, AlFiles base, AlPreferenceOptions profileOptions) {
        at.formatOptionsShift = 0L;

		super.initState(at, base, profileOptions);

		ident = "TEXT";
    	supportSource = true;
    	supportEdit = true;
    	supportChangeCP = true;

    	// A code page of -1 means it must be detected; if detection also gives -1, the profile
    	// default is used.
    	boolean doubleStage = (at.codePage == -1);
    	
    	autoCodePage = doubleStage;
    	
    	state.state_parser = 0;
        if (doubleStage) {
            setCP(detectCodePage(true, true, true, true), true);
            if (use_cpR0 == -1) {
            	setCP(at.codePageDefault, true);
            }
        } else
            setCP(at.codePage, true);
        
        pendingOffset = 0;

		// Bit 0 of formatOptions is what triggers applyFormatOption.
		if ((at.formatOptions & 1L) != 0L) {
		    applyFormatOption();
        }
        
        
    	state.state_parser = 0;
        defaultStyle = styleStack.buffer[0];
        
        int fileSize = (int) aFiles.getSize();
        

    	this.mainPartition.initBySize(fileSize);
    	
    	if (!mainPartition.simple) {
    		int partStart = mainPartition.part.get(0).fileNum;
    		
    		int partEnd = fileSize;

    		// split the file into parts of about 128 KB, cut at points found by getTXTPoint
    		for (;;) {

    			// Parts are about 128 KB and each cut is moved to the point getTXTPoint returns.
    			// With fileSize 300000, cuts fall near 131072 and 262144, and the last part takes
    			// the rest because 262144 + 131072 is not below 283616. This keeps a final part
    			// from being 16 KB or less.
    			if (partStart + 131072 < fileSize - 16384)
    				partEnd = mainPartition.getTXTPoint(partStart + 131072);
    			else
    				partEnd = fileSize;

    			mainPartition.addPartition(Integer.toString(partStart), mainPartition.size, partEnd - partStart,
    					partStart, 1, false);
    			partStart = partEnd;
    			if (partEnd >= fileSize)
    				break;
    		}
    		AlSectionProperties spA = mainPartition.part.get(0);
    		
    		int t = spA.length;
    		int partCount = mainPartition.part.size();
    		
    		// Parts after the first are loaded until the running byte length passes 16384.
    		for (int i = 1; i < partCount; i++) {
    			if (t <= 16384) {
    				mainPartition.loadPart(i, false);
    				spA = mainPartition.part.get(i);
    				t += spA.length;
    			}
    		}
   

    		// Clearing the low 14 bits rounds the read position down to a 16 KB boundary (50000
    		// gives 49152). Parts from the one holding that boundary are then loaded until over
    		// 16384 bytes are covered.
    		int i = mainPartition.getPartIndex(at.readPosition & 0xFFFFC000);
    		if (i >= 0)
    			for (t = 0; i < partCount; i++) {
    				if (t <= 16384) {
    					mainPartition.loadPart(i, true);
    					spA = mainPartition.part.get(i);
    					t += spA.length;
    				} else
    					break;
    			}
    	} else {
    		// With no partitions the whole file is parsed, and the last paragraph is flushed.
    		parser(0, (int) aFiles.getSize());
    		newParagraph();
    	}
	}



	@Override
	public void loadPartition(int id) {
		state.state_parser = 0;
		parser(mainPartition.part.get(id).start_pos, mainPartition.part.get(id).start_pos + mainPartition.part.get(id).length);
	}
	
	@Override
	protected void parser(int startadr, int endadr) {
		int m = 0;
		int l;
		
		for (int i = startadr; i < endadr; i = i + m) {
			// Windows are 16 KB, read with 4 extra bytes so a multibyte char at the window end can
			// be decoded past l. The next window starts at i + m, just after the last char read.
			if (i + 0x4000 > endadr) {
				l = aFiles.getByteBuffer(i, buffer, endadr - i + 4);
				if (l > endadr - i)
					l = endadr - i;
			} else
				l = aFiles.getByteBuffer(i, buffer, 0x4000 + 4) - 4;


			char ch;
            int uch;

			
	    	for (m = 0; m < l;) {
	    		state.start_position = i + m;
	    		// Masking with 0xFF gives the unsigned byte value.
	    		ch = (char) ((char) buffer[m++] & 0xFF);
	    		
            switch (use_cpR0) {
                case 65001:
                    if ((ch & 128) != 0) {
                        /* Generic UTF-8 */
                        if ((ch & 32) == 0) {
                            // Two-byte form: C3 A9 gives (3 << 6) + 0x29 = 0xE9.
                            ch = (char) (((ch & 0x1F) << 6) + ((char) buffer[m++] & 0x3F));
                        } else if ((ch & 16) == 0) {
                            ch = (char) (((ch & 0x1F) << 6) + ((char) buffer[m++] & 0x3F));
                            ch = (char) ((ch << 6) + ((char) buffer[m++] & 0x3F));
                        } else if ((ch & 8) == 0) {
                            // Four-byte form leaves the code point minus 0x10000: F0 9F 98 80
                            // gives 0xF600, which is sent as 0xD83D followed by 0xDE00.
                            uch = (((ch & 7) << 6) + ((char) buffer[m++] & 0x3F)) << 6;
                            uch = (uch + ((char) buffer[m++] & 0x3F)) << 6;
                            uch = uch + ((char) buffer[m++] & 0x3F) - 0x10000;

                            // high surrogate goes out first, the low one below
                            doTextChar((char) ((uch >>> 10) + 0xD800), true);

                            ch = (char) (0xDC00 + (uch & 0x3FF));
                        } else {
                            // Five- and six-byte lead bytes skip their continuation bytes and give
                            // '?'.
                            if ((ch & 4) == 0)
                                m += 4;
                            else if ((ch & 2) == 0)
                                m += 5;
                            ch = '?';
                        }

                    }
                    break;
                case 1200:
                    /* UTF-16 little endian */
                    ch = (char) (ch | ((char) buffer[m++] << 8));
                    break;
                case 1201:
                    /* UTF-16 big endian */
                    ch = (char) (ch << 8);
                    ch = (char) (ch | ((char) buffer[m++] & 0xFF));
                    break;

                // for the table code pages the high 16 bits of the entry give the step to the next char
                case 936:
                    if ((ch & 128) != 0) {
                        // The index puts the lead byte in the low 8 bits and the next byte in the
                        // high 8; m is moved by the step stored in the entry.
                        uch = aziaTable936[(char) (ch + ((char) buffer[m] << 8))];
                        m += (uch >> 16);
                        ch = (char) uch;
                    }
                    break;
                case 932:
                    if ((ch & 128) != 0) {
                        uch = aziaTable932[(char) (ch + ((char) buffer[m] << 8))];
                        m += (uch >> 16);
                        ch = (char) uch;
                    }
                    break;
                case 950:
	    				/* Big5 handler */
                    if ((ch & 128) != 0) {
                        uch = aziaTable950[(char) (ch + ((char) buffer[m] << 8))];
                        m += (uch >> 16);
                        ch = (char) uch;
                    }
                    break;
                case 949:
                    if ((ch & 128) != 0) {
                        uch = aziaTable949[(char) (ch + ((char) buffer[m] << 8))];
                        m += (uch >> 16);
                        ch = (char) uch;
                    }
                    break;
                default:
	    				/* ANSI */
                    if ((ch & 128) != 0) {
                        // data_cp holds one entry for each high byte, indexed from 0x80.
                        ch -= 0x80;

                        ch = (char) (data_cp[ch]);
                    }
                    break;
            }


	    		// private use area characters are dropped
	    		if (ch >= 0xE000 && ch <= 0xF7FF)
	    			ch = 0;
	    			
	    		// Control chars other than line feed and tab are dropped, so a CR LF pair acts as
	    		// one line feed.
	    		if (ch < 32) {
	    			if (ch == 10) {
	    				// A line feed on an empty paragraph still records an empty paragraph, so
	    				// blank lines are kept.
	    				if (parText.length > 0)
	    					newParagraph();
	    				else
							newEmptyTextParagraph();
	    				
	    			} else if (ch == 9) 
						doTextChar(' ', true);
	    		} else 
	    			doTextChar(ch, true);

	    	}
		}

	    // The paragraph still open at the end of the range is closed here.
	    newParagraph();
	}

}
