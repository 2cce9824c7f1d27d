package com.obrovex.viscomp.dialogs.openfile.OPDSUtils.Second;

import com.albroco.barebonesdigest.a;

/**
 * Holds one object of type a; null until a caller assigns it.
 */
public class AuthFieldNew {
    public a authObj = null;

    public AuthFieldNew() {
    }
}
