package com.obrovex.viscomp.dialogs.openfile.OPDSUtils.Second;

/**
 * Holds three string fields, each null until assigned; nothing validates them.
 */
public class AuthFieldsOld {
    public String field_realm = null;
    public String field_nonce = null;
    public String field_qop = null;

    public AuthFieldsOld() {

    }
}
