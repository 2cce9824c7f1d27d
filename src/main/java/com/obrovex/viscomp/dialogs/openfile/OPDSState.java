/*
 * Tracks navigation through OPDS catalogs as a stack of OneHistory entries indexed by level, with
 * negative levels for the catalog list and downloads. Each entry carries a logicLevel, and
 * consecutive entries opened with startLogical false share one. The header title, the logical
 * count and decLevel(false) all group entries by it. incLevel and decLevel move the level and
 * rebuild feed for the new entry through clearLevel.
 */
package com.obrovex.viscomp.dialogs.openfile;

import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneFeed;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneHistory;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneLink;

import java.io.Serializable;
import java.util.ArrayList;

public class OPDSState implements Serializable {
    public static final int LEVEL_DOWNLOADS = -2;
    public static final int LEVEL_ROOTLIST = -1;
    public static final int LEVEL_ROOT = 0;

    /**
     * Index of the current entry in history, or a negative LEVEL_ constant. getHistory() calls
     * history.get(level), so it throws at negative levels and callers must be at LEVEL_ROOT or
     * deeper.
     */
    private int level = LEVEL_ROOTLIST;
    public ArrayList<OneHistory> history = new ArrayList<>();
    public OPDSCatalogData activeOPDS = null;
    public String lastError = null;

    public OneFeed feed = null;
    public OneLink searchLinkSipmle = null;
    public OneLink searchLinkOpen = null;
    public String searchPattern = null;
    public OneEntry bookForRead = null;

    /**
     * Creates a fresh feed tied to the active catalog and the current entry, and drops any book
     * chosen for reading.
     */
    private void clearLevel() {
        feed = new OneFeed(activeOPDS, getHistory());
        feed.main = new OneEntry(feed);
        bookForRead = null;
    }

    public String getHeaderTitle(boolean shortTitle) {
        StringBuilder sb = new StringBuilder();
        int lastShow = 0;
        // Only the last three logical levels are named, and deeper paths begin with ".. /" except
        // in short form. Example: current logicLevel 4 gives lastShow 2, so the first entries at
        // logic levels 2, 3 and 4 are appended.
        int lastLevel = getHistory().logicLevel - 3;

        if  (lastLevel >= 0) {
            if (!shortTitle) {
                sb.append('.');
                sb.append('.');
                sb.append(' ');
                sb.append('/');
            }
            lastShow = lastLevel + 1;
        }

        for (int i = 0; i <= level; i++)
            if (getHistory(i).logicLevel == lastShow) {
                sb.append(getHistory(i).titles);
                if (getHistory(i).logicLevel != getHistory().logicLevel) {
                    sb.append(' ');
                    sb.append('/');
                }
                lastShow++;
            }

        if (!shortTitle) {
            int num = getLogicalCount();


            // The " #n" suffix counts entries at the current logical level, for example " #3" on
            // its third step.
            if (num > 1) {
                sb.append(' ');
                sb.append('#');
                sb.append(num);
            }


        }
        return sb.toString();
    }

    /**
     * Counts the consecutive entries, ending at the current one, that share its logicLevel.
     * Example: logic levels 0,1,1,1 at level 3 give 3.
     */
    public int getLogicalCount() {
        int level = getLevel();
        int lastLevel = getHistory().logicLevel;
        int num = 1;

        for (int i = level - 1; i >= 0; i--) {
            if (lastLevel == getHistory(i).logicLevel) {
                num++;
            } else {
                break;
            }
        }

        return num;
    }

    public void incLevel(boolean startLogical) {
        // The new entry inherits the current logicLevel, plus one when startLogical; from the
        // catalog list it is always 0. Entries beyond the old level are reused, with
        // startPosition1 reset to -1.
        int lastLevel = (level >= 0) ? history.get(level).logicLevel : -1;

        level++;
        if (level >= history.size())
            history.add(new OneHistory());
        else
            history.get(level).startPosition1 = -1;

        if (startLogical) lastLevel++;
        if (lastLevel < 0) lastLevel = 0;

        history.get(level).logicLevel = lastLevel;

        clearLevel();
    }

    public void decLevel(boolean decLevel) {
        // Without decLevel, jumps back to the nearest earlier entry with a different logicLevel.
        // With logic levels 0,1,1,2 at level 3 that is level 2, and from there level 0. At level 0
        // it goes to the catalog list.
        if (!decLevel) {
            int lev = level;
            int lastLevel = getHistory().logicLevel;

            while (lev > 0) {
                lev--;
                if (getHistory(lev).logicLevel != lastLevel)
                    break;
            }

            if (lev == level)
                level = LEVEL_ROOTLIST;
            else level = lev;
        } else {
            // Steps back one entry; from LEVEL_ROOT this reaches LEVEL_ROOTLIST, and negative
            // levels stay put.
            if (level >= LEVEL_ROOT)
                level--;
        }

        // feed is rebuilt only when a history entry is current.
        if (level >= LEVEL_ROOT)
            clearLevel();
    }

    public OneHistory getHistory() {
        return history.get(level);
    }

    public OneHistory getHistory(int lev) {
        // Returns null outside 0..level, so entries kept beyond the current level stay hidden.
        return (lev >= LEVEL_ROOT && lev <= level) ? history.get(lev) : null;
    }

    public OneHistory getRoot() {
        return history.get(0);
    }

    public void setLevelDownLoads() {
        level = LEVEL_DOWNLOADS;
    }
    public void setLevelOPDSList() {
        level = LEVEL_ROOTLIST;
    }
    public int getLevel() {
        return level;
    }
}
