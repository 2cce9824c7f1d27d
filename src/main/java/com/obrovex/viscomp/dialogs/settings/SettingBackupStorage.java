package com.obrovex.viscomp.dialogs.settings;

import com.obrovex.engbook.forpublic.AlBitmap;

import java.io.ByteArrayOutputStream;

/**
 * Snapshot of the settings taken when UnitSettings opens, for its Cancel button: the serialized
 * preference objects, and beside them the four background bitmaps of the two colour profiles,
 * which are not serialized.
 */
public class SettingBackupStorage {
    public ByteArrayOutputStream outBackupBA = null;

    public AlBitmap outBackupBA_background_0 = null;
    public AlBitmap outBackupBA_backgroundTexture_0 = null;
    public AlBitmap outBackupBA_background_1 = null;
    public AlBitmap outBackupBA_backgroundTexture_1 = null;

    /**
     * Drops the snapshot. The bitmaps are only let go, not recycled: the profiles still show
     * them.
     */
    public void clear() {
        outBackupBA = null;
        outBackupBA_background_0 = null;
        outBackupBA_backgroundTexture_0 = null;
        outBackupBA_background_1 = null;
        outBackupBA_backgroundTexture_1 = null;
    }
}
