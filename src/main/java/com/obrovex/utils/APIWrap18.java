/*
 * Lists storage roots where the app can keep files. The list holds the primary external storage
 * path, plus at most one more root found by probing fixed mount-point names. Returns null when the
 * primary storage directory is unavailable.
 */
package com.obrovex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class APIWrap18 {

    public static ArrayList<String> getExternalDirs(Context context) {
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            ArrayList<String> x = new ArrayList<>();
            x.add(file.getAbsolutePath() + APIWrap.getAppPackageFiles());

            // The probe runs only when primary storage is mounted, read-only included.
            if (hasExternalSDCard()) {
                final List<String> readableDirs = Arrays.asList(
                        "/mnt/ext_sd",
                        "/mnt/ext_card",
                        "/mnt/extSdCard",
                        "/mnt/external",
                        "/mnt/external_sd",
                        "/mnt/externalSdCard",
                        "/mnt/sdcard1",
                        "/storage/ext_card",
                        "/storage/external_sd",
                        "/storage/external_SD",
                        "/storage/ext_sd",
                        "/storage/external",
                        "/storage/extSdCard",
                        "/storage/externalSdCard",
                        "/storage/sdcard1");

                for (String rawFileName : readableDirs) {
                    File directory = new File(rawFileName);

                    if(directory.exists() && directory.canRead()) {
                        final String absolutePath = directory.getAbsolutePath();

                        // Skips a candidate that is a prefix of the primary entry, since it is the
                        // same storage, e.g. /storage/sdcard1 when the primary path begins with
                        // /storage/sdcard1. The first other readable candidate ends the search.
                        if(!x.get(0).startsWith(absolutePath)) {
                            x.add(directory.getAbsolutePath() + "/Android/data/");
                            return x;
                        }
                    }
                }
            }

            return x;
        }

        return null;
    }


    public static boolean hasExternalSDCard() {
        // Any failure while reading the state counts as no card.
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

}
