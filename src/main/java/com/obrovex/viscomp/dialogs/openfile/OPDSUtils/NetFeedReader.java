/*
 * Turns the pull-parser events of an Atom-style feed into feed data: the overridden startTag,
 * characters and endTag callbacks each take one parser event and share three pieces of state, the
 * inherited bit mask `state`, the text buffer `sb` and the current `entry`. A tracked element's
 * start tag sets its bit and empties `sb`, and characters keeps appending text. Its end tag cleans
 * that text and stores it on the current entry when both the feed and entry bits are set, or on
 * activeState.feed.main when only the feed bit is set. Each entry is built between its own start
 * and end tags and is then passed to activeState.feed.addEntry.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import android.text.Html;
import android.text.Spanned;

import com.obrovex.viscomp.dialogs.openfile.OPDSState;

import org.xmlpull.v1.XmlPullParser;

public class NetFeedReader extends NetBaseReader {
    /**
     * Each tag name below is paired with a bit in the inherited `state` mask: startTag sets the
     * bit and endTag clears it. The FEED and ENTRY bits, tested together, decide whether a value
     * goes to the current entry or to the feed's main record.
     */
    private static final String TAG_AUTHOR = "author";
    private static final int STATE_AUTHOR = 0x10;
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_CONTENT = "content";
    private static final int STATE_CONTENT = 0x08;
    private static final String TAG_FEED = "feed";
    private static final int STATE_FEED = 0x01;
    private static final String TAG_ENTRY = "entry";
    private static final int STATE_ENTRY = 0x02;
    private static final String TAG_TITLE = "title";
    private static final int STATE_TITLE = 0x04;
    private static final String TAG_NAME = "name";
    private static final int STATE_NAME = 0x20;

    private static final String TAG_LANGUAGE = "language";
    private static final int STATE_LANGUAGE = 0x100;
    private static final String TAG_ISSED = "issued";
    private static final int STATE_ISSED = 0x200;

    private static final String TAG_SUMMARY = "summary";
    private static final int STATE_SUMMARY = 0x80;

    /**
     * Taken from the type attribute of the tracked element that opened most recently. While it is
     * true, untracked child tags are echoed into sb as "<name>" and "</name>" so that text2Html
     * can decode them later. For example, <title type="xhtml"><div>Hi</div></title> collects
     * "<div>Hi</div>" and stores "Hi".
     */
    private boolean isPresentHTML = false;

    private static final String TAG_LINK = "link";
    private static final String ATTR_REL = "rel";
    private static final String ATTR_HREF = "href";
    private static final String ATTR_TYPE = "type";
    private static final String TAG_PRICE = "price";
    private static final String ATTR_CURRENCYCODE = "currencycode";

    private static final String TAG_ID = "id";
    private static final int STATE_ID = 0x40;
    private static final String TAG_UPDATED = "updated";
    private static final int STATE_UPDATED = 0x400;
    private static final String TAG_ICON = "icon";
    private static final int STATE_ICON = 0x800;

    private static final String TAG_FORMAT = "format";
    private static final int STATE_FORMAT = 0x1000;

    private static final String ATTR_LABEL = "label";
    /**
     * The type attribute must equal one of these two strings exactly; any other value leaves the
     * text undecoded.
     */
    public static final String TYPEMIME_TEXT_HTML1 = "text/html";
    public static final String TYPEMIME_TEXT_HTML2 = "xhtml";


    // Normalizes whitespace in place; returns true if any text remains.
    private static boolean prepareText(StringBuilder sb, boolean title) {
        // In title mode every control character below ' ' becomes a space. For example, "A\n\tB  C
        // " turns into "A  B  C ", then into "A B C " after spaces are collapsed, and finally into
        // "A B C" after the trailing space is trimmed.
        if (sb == null) return false;

        if (title) {
            for (int i = 0; i < sb.length(); i++)
                if (sb.charAt(i) < ' ') sb.setCharAt(i, ' ');
        } else for (int i = 0; i < sb.length(); i++) {
            // Body text keeps its line breaks. Each '\r' becomes '\n', so a "\r\n" pair turns into
            // two newlines, which the passes below then shrink.
            char ch = sb.charAt(i);
            if (ch == '\r') sb.setCharAt(i, '\n');
            else if (ch == '\t') sb.setCharAt(i, ' ');
        }


        // Deletes one character of each double space per pass until none is left, so a run of any
        // length ends up as a single space.
        int i;
        while ((i = sb.indexOf("  ")) != -1)
            sb.deleteCharAt(i);

        if (!title) {
            // First a space that sits alone between two newlines is removed, then newline runs are
            // cut down to two. For example, "a\r\n\r\nb" becomes "a\n\n\n\nb" and then "a\n\nb".
            while ((i = sb.indexOf("\n \n")) != -1)
                sb.deleteCharAt(i + 1);
            while ((i =sb.indexOf("\n\n\n")) != -1)
                sb.deleteCharAt(i);
        }

        // After the collapse there is at most one space at each end, so trimming one character per
        // end is enough. Leading or trailing newlines are kept.
        if (sb.length() > 0 && sb.charAt(0) == ' ')
            sb.deleteCharAt(0);
        if ((i = sb.length() - 1) >= 0 && sb.charAt(i) == ' ')
            sb.deleteCharAt(i);


        return sb.length() >= 1;
    }

    /**
     * Decodes HTML entities and tags to plain text. If paired <b>/<i> tags or any <p>/<br> remain,
     * the markup was escaped once more, so a second pass strips it: "&lt;b&gt;x&lt;/b&gt;" becomes
     * "<b>x</b>" and then "x".
     */
    private void text2Html(StringBuilder sb) {
        Spanned sp = Html.fromHtml(sb.toString());
        sb.setLength(0);
        sb.append(sp.toString());

        if ((sb.indexOf("<b>") != -1 && sb.indexOf("</b>") != -1) ||
                (sb.indexOf("<i>") != -1 && sb.indexOf("</i>") != -1) ||
                (sb.indexOf("<p>") != -1) || (sb.indexOf("<br>")) != -1) {
            sp = Html.fromHtml(sb.toString());
            sb.setLength(0);
            sb.append(sp.toString());
        }
    }


    public NetFeedReader(OPDSState state) {
        super(state);
    }

    /**
     * Shared text buffer. Every tracked start tag empties it, and the matching end tag reads it,
     * so it holds only the current element's text.
     */
    StringBuilder sb = new StringBuilder();
    /**
     * Set when an entry starts inside the feed, and read by every entry-level branch until the
     * entry's end tag adds it to the feed.
     */
    private OneEntry entry = null;

    @Override
    public void endDocument() {
    }

    @Override
    public void characters(XmlPullParser xpp) {
        // Appends every text event whatever the state, including whitespace between elements. That
        // stray text is dropped when the next tracked start tag resets sb.
        sb.append(xpp.getText());
    }


    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean endTag(XmlPullParser xpp) {
        boolean result = false;
        String name = xpp.getName();

        if (name == null) return result;
        // Drops a namespace prefix, so "atom:title" and "title" are handled alike.
        int ind = name.indexOf(':');
        if (ind != -1) name = name.substring(ind + 1);

        // While inside content or summary, any other closing tag is ignored, so nested markup adds
        // only its text and never ends the element early.
        if ((state & STATE_CONTENT) != 0 && !name.contentEquals(TAG_CONTENT)) return false;
        if ((state & STATE_SUMMARY) != 0 && !name.contentEquals(TAG_SUMMARY)) return false;

        // The feed's closing tag clears every bit. It is the only case in which endTag returns
        // true.
        if (name.contentEquals(TAG_FEED)) {
            result = true;
            state = 0;
        } else if (name.contentEquals(TAG_ENTRY)) {
            // An entry counts only when it was opened inside the feed; its bit is then cleared so
            // that later values go to the feed's main record again.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                activeState.feed.addEntry(entry);
                state &= ~STATE_ENTRY;
            }
        } else if (name.contentEquals(TAG_NAME)) {
            // An author name inside an entry goes to entry.authors; with the feed and author bits
            // set but no entry bit, it goes to the feed's main record. Names that are empty after
            // cleaning are skipped.
            if ((state & (STATE_ENTRY | STATE_FEED | STATE_AUTHOR | STATE_NAME)) ==
                    (STATE_ENTRY | STATE_FEED | STATE_AUTHOR | STATE_NAME)) {
                if (prepareText(sb, true)) entry.authors.add(sb.toString());
                state &= ~STATE_NAME;
            } else if ((state & (STATE_ENTRY | STATE_FEED | STATE_AUTHOR | STATE_NAME)) ==
                    (STATE_FEED | STATE_AUTHOR | STATE_NAME)) {
                if (prepareText(sb, true)) activeState.feed.main.authors.add(sb.toString());
                state &= ~STATE_NAME;
            }
        } else if (name.contentEquals(TAG_AUTHOR)) {
            if ((state & (STATE_ENTRY | STATE_AUTHOR)) == (STATE_ENTRY | STATE_AUTHOR))
                state &= ~STATE_AUTHOR;
        } else if (name.contentEquals(TAG_TITLE)) {
            // Any exception from decoding is swallowed, and the raw collected text is used
            // instead.
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            // A title that is empty after cleaning is stored as a single space rather than left
            // unset. A title found outside a feed is dropped, but its bit is still cleared.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.title = sb.toString();
                else
                    entry.title = " ";
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.title = sb.toString();
                else
                    activeState.feed.main.title = " ";
            }
            state &= ~STATE_TITLE;
        } else if (name.contentEquals(TAG_LANGUAGE)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.lang = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.lang = sb.toString();
            }

            state &= ~STATE_LANGUAGE;
        } else if (name.contentEquals(TAG_ISSED)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.year = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.year = sb.toString();
            }

            state &= ~STATE_ISSED;
        } else if (name.contentEquals(TAG_FORMAT)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            // Format is stored only on entries; a feed-level format is discarded.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.format = sb.toString();
            }

            state &= ~STATE_FORMAT;
        } else if (name.contentEquals(TAG_CONTENT)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                // Entry content keeps its paragraph breaks (body mode), while feed-level content
                // is flattened to one line (title mode). The summary branch below follows the same
                // rule.
                if (prepareText(sb, false))
                    entry.content = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.content = sb.toString();
            }
            state &= ~STATE_CONTENT;
        } else if (name.contentEquals(TAG_SUMMARY)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, false))
                    entry.summary = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.summary = sb.toString();
            }
            state &= ~STATE_SUMMARY;
        } else if (name.contentEquals(TAG_CATEGORY)) {
        } else if (name.contentEquals(TAG_PRICE)) {
            // Only the first price of an entry is kept. Its text is the currency code placed in sb
            // by startTag followed by the amount, so currencycode="USD" with text "4.99" gives
            // "USD4.99", uncleaned.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (entry.price == null) entry.price = sb.toString();
            }
        } else if (name.contentEquals(TAG_LINK)) {
        } else if (name.contentEquals(TAG_ID)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.id = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.id = sb.toString();
            }
            state &= ~STATE_ID;
        } else if (name.contentEquals(TAG_UPDATED)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.updated = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.updated = sb.toString();
            }
            state &= ~STATE_UPDATED;
        } else if (name.contentEquals(TAG_ICON)) {
            if (isPresentHTML) try {text2Html(sb);} catch (Exception ignored){}

            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                if (prepareText(sb, true))
                    entry.icon = sb.toString();
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                if (prepareText(sb, true))
                    activeState.feed.main.icon = sb.toString();
            }
            state &= ~STATE_ICON;
        } else
            if (isPresentHTML) sb.append("</").append(name).append('>');

        return result;
    }

    @Override
    public void startTag(XmlPullParser xpp) {
        // Tags nested in content or summary are not acted on or echoed; only their text reaches sb
        // through characters.
        if ((state & (STATE_CONTENT | STATE_SUMMARY)) != 0) return;

        String name = xpp.getName();
        if (name == null) return;
        int ind = name.indexOf(':');
        if (ind != -1) name = name.substring(ind + 1);


        // XmlPullParser returns null for a missing attribute, which counts as not HTML.
        String type = xpp.getAttributeValue(null, ATTR_TYPE);
        boolean isHTML = type != null && (type.contentEquals(TYPEMIME_TEXT_HTML1) || type.contentEquals(TYPEMIME_TEXT_HTML2));
        
        
        if (name.contentEquals(TAG_FEED)) {
            state |= STATE_FEED;
        } else if (name.contentEquals(TAG_ENTRY)) {
            // A new entry starts only when the feed bit is the only bit set, so an entry tag met
            // while another tracked element is open is ignored.
            if (state == STATE_FEED) {
                state |= STATE_ENTRY;
                entry = new OneEntry(activeState.feed);
            }
        } else if (name.contentEquals(TAG_NAME)) {
            // A name is tracked only inside an open author. It ORs its own type flag into the
            // author's flag rather than replacing it.
            if ((state & (STATE_FEED | STATE_AUTHOR)) == (STATE_FEED | STATE_AUTHOR)) {
                if (name.contentEquals(TAG_NAME)) {
                    state |= STATE_NAME;
                    sb.setLength(0);
                    isPresentHTML |= isHTML;
                }
            }
        } else if (name.contentEquals(TAG_AUTHOR)) {
            // Author is tracked only inside an entry and not while one is already open.
            if ((state & (STATE_ENTRY | STATE_AUTHOR)) == STATE_ENTRY) {
                state |= STATE_AUTHOR;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_TITLE)) {
            // Title, language, issued, format, content, summary, id, updated and icon all start
            // the same way anywhere inside the feed; endTag decides where the value is stored.
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_TITLE;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_LANGUAGE)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_LANGUAGE;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_ISSED)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_ISSED;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_FORMAT)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_FORMAT;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_CONTENT)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_CONTENT;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_SUMMARY)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_SUMMARY;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_CATEGORY)) {
            // A category contributes only its label attribute, added to the genres of the entry or
            // of the feed's main record. A missing or empty label is skipped.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                String label = xpp.getAttributeValue(null, ATTR_LABEL);
                if (label != null && label.length() > 0) entry.genres.add(label);
            } else  if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                String label = xpp.getAttributeValue(null, ATTR_LABEL);
                if (label != null && label.length() > 0) activeState.feed.main.genres.add(label);
            }
        } else if (name.contentEquals(TAG_PRICE)) {
            // Seeds sb with the currency code (empty if absent) so that the amount text is
            // appended after it.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                String currencycode = xpp.getAttributeValue(null, ATTR_CURRENCYCODE);
                sb.setLength(0);
                if (currencycode != null) sb.append(currencycode);
            }
        } else if (name.contentEquals(TAG_LINK)) {
            // Links are taken only from attributes at the start tag. Each attribute is null when
            // absent, and the result of OneLink.addLink is appended to the links of the entry or
            // of the feed's main record.
            if ((state & (STATE_FEED | STATE_ENTRY)) == (STATE_FEED | STATE_ENTRY)) {
                entry.links.add(OneLink.addLink(entry,
                        xpp.getAttributeValue(null, "title"),
                        xpp.getAttributeValue(null, ATTR_HREF),
                        xpp.getAttributeValue(null, ATTR_TYPE),
                        xpp.getAttributeValue(null, ATTR_REL)));
            } else if ((state & (STATE_FEED | STATE_ENTRY)) == STATE_FEED) {
                activeState.feed.main.links.add(OneLink.addLink(activeState.feed.main,
                        xpp.getAttributeValue(null, "title"),
                        xpp.getAttributeValue(null, ATTR_HREF),
                        xpp.getAttributeValue(null, ATTR_TYPE),
                        xpp.getAttributeValue(null, ATTR_REL)));
            }
        } else if (name.contentEquals(TAG_ID)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_ID;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_UPDATED)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_UPDATED;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (name.contentEquals(TAG_ICON)) {
            if ((state & STATE_FEED) == STATE_FEED) {
                state |= STATE_ICON;
                sb.setLength(0);
                isPresentHTML = isHTML;
            }
        } else if (isPresentHTML) {
            sb.append("<").append(name).append('>');
        }
    }

}
