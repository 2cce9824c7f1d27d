/*
 * Pairs an Android Context with the listener for engine notifications; both start null.
 */
package com.obrovex.engbook.forpublic;

import android.content.Context;

public class EngBookOwner {
    public Context owner = null;
    public EngBookListener listener = null;
}
