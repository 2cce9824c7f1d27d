/*
 * Callback that receives a version string.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface ICheckVersion {
    public void versionNumber(String ver);
}
