/*
 * Reorders a line of characters held in a TextBuffer for right-to-left display. layoutText
 * classifies each character and groups runs of letters or digits into TextTokens, and makes every
 * other character its own token. It then merges numbers with their separators, so that a value
 * like 3.14% stays in one piece. If no left-to-right letter is present, the whole line's token
 * order is reversed and true is returned. Otherwise processRuns reverses only the stretches built
 * around right-to-left tokens and false is returned. The tokens and scratch buffers are instance
 * state that is rebuilt on each call.
 */
package com.obrovex.engbook.util;

import com.obrovex.text.CharClass;

import java.util.ArrayList;

public class TextLayoutProcessor {

	/**
	 * Staging area for reversed segments, grown in layoutText so that any index of the input text
	 * fits.
	 */
	private final TextBuffer scratch = new TextBuffer();
	/**
	 * Token list for the current line; it is cleared at the start of each layoutText call.
	 */
	private final ArrayList<TextToken> tokens = new ArrayList<>();
	private final StringBuilder builder = new StringBuilder();

	/**
	 * Reverses the order of tokens startIndex..endIndex in place while keeping the characters
	 * inside each token in order. This relies on the tokens covering one contiguous span of
	 * characters. It also applies the flag bits and flips mirrored brackets and guillemets.
	 */
	private void reorderSegments(TextBuffer buffer, int startIndex, int endIndex) {
		int index = tokens.get(endIndex).end;
		// Marks the tokens alternately, first by setting the 0x4000000000000000 bit and then by
		// clearing it, counted in the original token order.
		int parity = 1;

		for (int i = startIndex; i <= endIndex; i++) {
			TextToken token = tokens.get(i);

			for (int k = token.start; k <= token.end; k++) {
				if (parity > 0) {
					buffer.flags[k] |= 0x4000000000000000L;
				} else {
					buffer.flags[k] &= 0xbfffffffffffffffL;
				}
			}

			// Flip direction-sensitive code points

			if (token.kind == 3)
				switch (buffer.text[token.start]) {
					case '(':
						buffer.text[token.start] = ')';
						break;
					case ')':
						buffer.text[token.start] = '(';
						break;
					case '[':
						buffer.text[token.start] = ']';
						break;
					case ']':
						buffer.text[token.start] = '[';
						break;
					case '{':
						buffer.text[token.start] = '}';
						break;
					case '}':
						buffer.text[token.start] = '{';
						break;
					case '\u00AB':
						buffer.text[token.start] = '\u00BB';
						break;
					case '\u00BB':
						buffer.text[token.start] = '\u00AB';
						break;
				}

			parity ^= 1;           // 0 <-> 1
		}

		// Each token is written to scratch from the right end. For tokens A(0-2), B(3), C(4-5),
		// index starts at 5, so A lands in 3..5, B in 2, and C in 0..1.
		for (int i = startIndex; i <= endIndex; i++) {
			int segLen = tokens.get(i).end - tokens.get(i).start + 1;
			index -= segLen;
			int dst = index + 1;
			int src = tokens.get(i).start;

			if (segLen == 1) {
				scratch.text[dst] = buffer.text[src];
				scratch.widths[dst] = buffer.widths[src];
				scratch.flags[dst] = buffer.flags[src];
				scratch.positions[dst] = buffer.positions[src];
			} else {
				System.arraycopy(buffer.text, src, scratch.text, dst, segLen);
				System.arraycopy(buffer.widths, src, scratch.widths, dst, segLen);
				System.arraycopy(buffer.flags, src, scratch.flags, dst, segLen);
				System.arraycopy(buffer.positions, src, scratch.positions, dst, segLen);
			}
		}

		int chunkStart = tokens.get(startIndex).start;
		int chunkLen = tokens.get(endIndex).end - tokens.get(startIndex).start + 1;

		System.arraycopy(scratch.text, chunkStart, buffer.text, chunkStart, chunkLen);
		System.arraycopy(scratch.widths, chunkStart, buffer.widths, chunkStart, chunkLen);
		System.arraycopy(scratch.flags, chunkStart, buffer.flags, chunkStart, chunkLen);
		System.arraycopy(scratch.positions, chunkStart, buffer.positions, chunkStart, chunkLen);

		// The 0x800000000 bit is cleared on every character of the reordered span.
		for (int i = 0; i < chunkLen; i++) {
			buffer.flags[chunkStart + i] &= ~0x800000000L;
		}
	}

	/**
	 * Finds stretches that contain right-to-left tokens and reverses those that hold at least two
	 * of them.
	 */
	private void processRuns(TextBuffer buffer) {
		int currentRunStart = -1;
		int nestedParenIndex = -1;
		int runLength = 0;

		for (int i = 0; i < tokens.size(); i++) {
			if (currentRunStart != -1 && tokens.get(i).kind == 1) {
				runLength++;
				nestedParenIndex = -1;
			}

			if (currentRunStart == -1 && tokens.get(i).kind == 1) {
				currentRunStart = i;

				// The run start is extended backward over digits, control characters and
				// punctuation. It stops at a space, a left-to-right token, or a '<' or '>'.
				for (int k = i; k > 0; k--) {
					int prev = k - 1;
					boolean needbreak = false;

					switch (tokens.get(prev).kind) {
						case 3:
							if (buffer.text[tokens.get(prev).start] != '>' && buffer.text[tokens.get(prev).start] != '<')
								break;
						case 4:
						case 2:
							needbreak = true;
					}
					if (needbreak)
						break;
					currentRunStart--;
				}
				runLength = 1;
			} else if (currentRunStart != -1 && tokens.get(i).kind == 2) {
				nestedParenIndex = i;
			} else if (currentRunStart != -1 && tokens.get(i).kind == 3) {
				char c = buffer.text[tokens.get(i).start];

				if ((c == '>' || c == '<') && nestedParenIndex == -1)
					nestedParenIndex = i;
			} else if (currentRunStart != -1 && tokens.get(i).kind == 4) {
				// A left-to-right token closes the run. The run ends just before the token
				// recorded in nestedParenIndex when one is set, otherwise just before the
				// left-to-right token. For a(0) sp(1) a(2) sp(3) n(4), tokens 0..2 are reversed.
				int endRunIndex = nestedParenIndex != -1 ? nestedParenIndex - 1 : i - 1;

				if (runLength > 1)
					reorderSegments(buffer, currentRunStart, endRunIndex);
				currentRunStart = -1;
			}
		}

		// A run still open at the end of the line extends through the last token.
		if (currentRunStart != -1) {
			int endRunIndex = tokens.size() - 1;

			if (runLength > 1)
				reorderSegments(buffer, currentRunStart, endRunIndex);
		}
	}

	public final boolean layoutText(TextBuffer buffer) {
		boolean res = false;
		int bufLen = buffer.count;

		tokens.clear();

		int lastType = 0;
		int specialText = 0;
		TextToken currentToken = null;

		// Types 1, 4 and 5 accumulate into one token while the type repeats. Spaces, control
		// characters and other symbols are added right away as one-character tokens, and lastType
		// is reset to 0.
		for (int i = 0; i < bufLen; i++) {
			char ch = buffer.text[i];
			int currentType;

			if (CharClass.isRtlLetter(ch)) {
				currentType = 1;
			} else if (CharClass.isLtrLetter(ch)) {
				currentType = 4;
				specialText = 1;
			} else if (CharClass.isDigit(ch)) {
				currentType = 5;
			} else if (ch < ' ') {
				currentType = 6;
			} else if (ch == ' ') {
				currentType = 2;
			} else {
				currentType = 3;
			}

			if (lastType != currentType) {
				if (lastType != 0) {
					tokens.add(currentToken);
				}
				currentToken = new TextToken();
				currentToken.start = i;
				currentToken.end = i;
				currentToken.kind = currentType;
			} else {
				currentToken.end = i;
			}

			boolean needAddToken = currentType != 1 && currentType != 4 && currentType != 5;
			if (needAddToken) {
				tokens.add(currentToken);
				lastType = 0;
			} else {
				if (i == bufLen - 1) {
					tokens.add(currentToken);
				}
				lastType = currentType;
			}
		}

		if (tokens.size() > 0) {
			// Capacity must exceed bufLen because reorderSegments writes scratch at the original
			// character indices.
			while (bufLen >= scratch.capacity)
				TextBuffer.grow(scratch);

			// Merge numbers with their separators until no pattern is left
			while (true) {
				// Builds one pattern character per token, so an index into builder is also an
				// index into tokens. For "3.14%", the pattern d.d% first merges 14 and % into one
				// token, then d.d merges everything into 3.14%.
				builder.setLength(0);

				for (int i = 0; i < tokens.size(); i++) {
					switch (tokens.get(i).kind) {
						case 1:
							builder.append('a');
							break;
						case 2:
							builder.append(' ');
							break;
						case 3:
							switch (buffer.text[tokens.get(i).start]) {
								case '%':
									builder.append('%');
									break;
								case ',':
									builder.append(',');
									break;
								case '-':
									builder.append('-');
									break;
								case '.':
									builder.append('.');
									break;
								case '/':
									builder.append('/');
									break;
								default:
									builder.append('!');
									break;
							}
							break;
						case 4:
							builder.append('n');
							break;
						case 5:
							builder.append('d');
							break;
						case 6:
							builder.append('o');
					}
				}

				int index;

				if ((index = builder.indexOf("d%")) != -1) {
					tokens.get(index).end = tokens.get(index + 1).end;
					tokens.remove(index + 1);
				} else if ((index = builder.indexOf("d.d")) != -1) {
					tokens.get(index).end = tokens.get(index + 2).end;
					tokens.remove(index + 1);
					tokens.remove(index + 1);
				} else if ((index = builder.indexOf("d/d")) != -1) {
					tokens.get(index).end = tokens.get(index + 2).end;
					tokens.remove(index + 1);
					tokens.remove(index + 1);
				} else if ((index = builder.indexOf("d-d")) != -1) {
					tokens.get(index).end = tokens.get(index + 2).end;
					tokens.remove(index + 1);
					tokens.remove(index + 1);
				} else if ((index = builder.indexOf("d,d")) != -1) {
					tokens.get(index).end = tokens.get(index + 2).end;
					tokens.remove(index + 1);
					tokens.remove(index + 1);
				} else {
					break;
				}
			}

			// Any left-to-right letter limits reversal to the right-to-left runs. Otherwise all
			// tokens are reversed and true is returned.
			if (specialText != 0) {
				processRuns(buffer);
			} else if (tokens.size() > 0) {
				reorderSegments(buffer, 0, tokens.size() - 1);
				res = true;
			}
		}

		return res;
	}
}
