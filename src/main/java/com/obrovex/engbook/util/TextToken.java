/*
 * Inclusive character range start..end in a TextBuffer, with its class kind.
 */
package com.obrovex.engbook.util;

class TextToken
{
    public int start;
    public int end;
    public int kind;
}
