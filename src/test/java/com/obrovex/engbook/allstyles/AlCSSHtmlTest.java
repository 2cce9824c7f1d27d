package com.obrovex.engbook.allstyles;

import static org.junit.Assert.assertEquals;

import com.obrovex.book.format.BookTextBase;
import com.obrovex.engbook.util.AttrSet;
import com.obrovex.engbook.util.StackFrame;
import com.obrovex.engbook.util.StateStack;

import org.junit.Before;
import org.junit.Test;

public class AlCSSHtmlTest {
    // tag ids as the readers hash tag names
    private static final int P = "p".hashCode();
    private static final int DIV = "div".hashCode();
    private static final int B = "b".hashCode();
    private static final int SPAN = "span".hashCode();

    private static final long BOLD = 1L, ITALIC = 2L, UNDERLINE = 0x20L;
    private static final long ALIGN = 0x000C000000000000L, CENTER = 0x000C000000000000L, RIGHT = 0x0008000000000000L;

    private AlCSSHtml css;
    private StateStack stack;

    @Before
    public void setUp() {
        // a reader that keeps no text: only its style stack is used
        BookTextBase book = new BookTextBase() {
            @Override
            protected void appendChar(char ch, boolean addToHTML) {
            }
        };
        css = new AlCSSHtml();
        // options 0x20: alignment is read
        css.initDefaults(book, 65001, AlCSSHtml.CSSHTML_SET.html, 0x20L);
        stack = book.stateStack;
    }

    private static AttrSet classes(String... names) {
        AttrSet a = new AttrSet();
        for (String n : names)
            a.addClass(AlOneCSS.hash(n));
        return a;
    }

    // what a reader does on an opening tag
    private StackFrame open(int tag, AttrSet attrs) {
        stack.pushFrame(tag, attrs);
        css.applyElement(tag, attrs, stack);
        return stack.frames[stack.top];
    }

    // A book's sheet styles the element by tag, class and tag.class; the default sheet still applies.
    @Test
    public void bookSheetRuleIsAppliedToElement() {
        css.parseStyleSheet(new StringBuilder("p { font-style: italic }\n.note { text-decoration: underline }\n"
                + "p.note { text-align: center; font-weight: bold }"), "/text/a.html");

        StackFrame note = open(P, classes("note"));
        assertEquals(BOLD | ITALIC | UNDERLINE, note.style & (BOLD | ITALIC | UNDERLINE));
        assertEquals(CENTER, note.flagsA & ALIGN);
        stack.popFrame(P);

        StackFrame plain = open(P, classes("other"));
        assertEquals(ITALIC, plain.style & (BOLD | ITALIC | UNDERLINE));
        assertEquals(0, plain.flagsA & ALIGN);

        // b is bold by the default sheet
        assertEquals(BOLD, open(B, null).style & BOLD);
    }

    // "div > p" needs the parent, "div p" any ancestor, "p + p" the sibling closed just before.
    @Test
    public void combinatorsLookAtTheStack() {
        css.parseStyleSheet(new StringBuilder("div > p { font-weight: bold } div p { font-style: italic } "
                + "p + p { text-align: right }"), null);

        open(DIV, null);
        StackFrame first = open(P, null);
        assertEquals(BOLD | ITALIC, first.style & (BOLD | ITALIC));
        assertEquals(0, first.flagsA & ALIGN);
        stack.popFrame(P);

        assertEquals(RIGHT, open(P, null).flagsA & ALIGN);
        stack.popFrame(P);

        open(SPAN, null);
        StackFrame nested = open(P, null);
        assertEquals(ITALIC, nested.style & (BOLD | ITALIC));
        assertEquals(0, nested.flagsA & ALIGN);
    }

    // A style attribute wins over the sheets; with the book's CSS disabled only the defaults apply.
    @Test
    public void styleAttributeAndDisabledCss() {
        css.parseStyleSheet(new StringBuilder("p { text-align: center; font-weight: bold }"), null);

        StackFrame f = open(P, null);
        css.applyStyleAttribute(new StringBuilder("text-align: right; font-weight: normal"), stack);
        assertEquals(RIGHT, f.flagsA & ALIGN);
        assertEquals(0, f.style & BOLD);
        stack.popFrame(P);

        css.disabled = true;
        f = open(P, null);
        assertEquals(0, f.flagsA & ALIGN);
        assertEquals(0, f.style & BOLD);
        assertEquals(BOLD, open(B, null).style & BOLD);
    }
}
