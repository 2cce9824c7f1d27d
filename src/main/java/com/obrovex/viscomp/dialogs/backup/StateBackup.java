/*
 * Serializable selection state: loaded flag, chosen indexes and both lists, saved in the dialog
 * bundle across recreation.
 */
package com.obrovex.viscomp.dialogs.backup;

import java.io.Serializable;

public class StateBackup implements Serializable {
    public boolean isLoad = false;
    public int index1 = 0;
    public int index2 = 0;
    public String[] list1 = null;
    public String[] list2 = null;
}
