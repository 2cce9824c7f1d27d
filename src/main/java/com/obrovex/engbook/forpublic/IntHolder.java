/*
 * A mutable int box, set at construction and changeable afterwards through value.
 */
package com.obrovex.engbook.forpublic;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
