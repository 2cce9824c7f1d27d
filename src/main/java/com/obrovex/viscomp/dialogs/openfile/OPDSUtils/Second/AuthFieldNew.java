package com.obrovex.viscomp.dialogs.openfile.OPDSUtils.Second;

import com.albroco.barebonesdigest.DigestAuthentication;

/**
 * Holds the digest challenge answered for a server or proxy; null until a caller assigns it.
 */
public class AuthFieldNew {
    public DigestAuthentication authObj = null;

    public AuthFieldNew() {
    }
}
