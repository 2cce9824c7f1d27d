/*
 * Plain holder for one tap action: a number, a title given as resource id or string, a command and
 * an icon, filled by the static add factories.
 */
package com.obrovex.viscomp;

import com.obrovex.utils.finit;

public class TTAPInfo {
    public int num = 0;
    public int titleId = 0;
    public String titleStr = null;
    public finit.ECOMMANDS comm = finit.ECOMMANDS.command_nothins;
    public int icon = 0;

    /**
     * Uses icon 0; titleStr stays null in both factories.
     */
    static public TTAPInfo add(int num, int titleId, finit.ECOMMANDS command) {
        return TTAPInfo.add(num, titleId, command, 0);
    }

    static public TTAPInfo add(int num, int titleId, finit.ECOMMANDS command, int icon) {
        TTAPInfo res = new TTAPInfo();

        res.num = num;
        res.titleId = titleId;
        res.comm = command;
        res.icon = icon;

        return res;
    }
}
