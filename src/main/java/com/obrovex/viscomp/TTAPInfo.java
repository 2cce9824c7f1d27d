package com.obrovex.viscomp;

import com.obrovex.utils.finit;

/**
 * Holds one tap entry. titleStr is never set by add and stays null.
 */
public class TTAPInfo {
    public int num = 0;
    public int titleId = 0;
    public String titleStr = null;
    public finit.ECOMMANDS comm = finit.ECOMMANDS.command_nothins;
    public int icon = 0;

    static public TTAPInfo add(int _n, int _t, finit.ECOMMANDS _c) {
        // With no icon given, icon is 0.
        return TTAPInfo.add(_n, _t, _c, 0);
    }

    static public TTAPInfo add(int _n, int _t, finit.ECOMMANDS _c, int _i) {
        TTAPInfo res = new TTAPInfo();

        res.num = _n;
        res.titleId = _t;
        res.comm = _c;
        res.icon = _i;

        return res;
    }
}
