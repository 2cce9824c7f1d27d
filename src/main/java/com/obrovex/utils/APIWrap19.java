/*
 * Lists storage roots for the app on API 19 and later, starting from the app-specific external
 * directories the platform reports. It adds each readable volume under /storage whose name is nine
 * characters with a dash at index 4 and on which none of those directories already lies. If that
 * still leaves a single entry, it probes fixed mount-point names for one more. Each added root
 * gets the /Android/data/ suffix. Returns null when the platform reports no usable directory.
 */
package com.obrovex.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(19)
public class APIWrap19 {

    public static ArrayList<String> getExternalDirs (final Context context) {
        final ArrayList<String> allInStorage = new ArrayList<String>();
        try {
            File f = new File("/storage/");
            if (f.isDirectory() && f.canRead()) {
                // The filter only collects matching names such as ABCD-1234 into allInStorage; it
                // rejects every entry, so the array from listFiles is not used.
                f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                            if (name.length() == 9 && name.charAt(4) == '-') {
                                File f = new File(dir + "/" + name);
                                if (f.isDirectory() && f.canRead()) {
                                    allInStorage.add(f.getAbsolutePath());
                                }
                            }
                            return false;
                    }
                });

            }
        } catch (Exception e) {
            // A failed scan is printed, and the method goes on with the platform-reported
            // directories only.
            e.printStackTrace();
        }

        File[] result = context.getExternalFilesDirs(null);

        if (result != null) {
            ArrayList<String> x = new ArrayList<>();
            for (int i = 0; i < result.length; i++) {
                // Entries for unavailable volumes come back null and are skipped.
                if (result[i] != null) {
                    x.add(result[i].getAbsolutePath());
                }
            }

            if (x.size() > 0) {
                if (allInStorage.size() > 0) {
                    for (int i = 0; i < allInStorage.size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < x.size(); j++) {
                            // A volume counts as known when any app directory starts with its
                            // path, e.g. /storage/ABCD-1234 covers
                            // /storage/ABCD-1234/Android/data/...; otherwise its data root is
                            // appended.
                            if (x.get(j).startsWith(allInStorage.get(i))) {
                                found = true;
                            }
                        }

                        if (!found) {
                            x.add(allInStorage.get(i) + "/Android/data/");
                        }
                    }
                }

                // The fallback probe runs only when no second root was found and primary storage
                // is mounted. It adds the first readable candidate that is not a prefix of the
                // first entry.
                if (x.size() == 1 && hasExternalSDCard()) {
                    final List<String> readableDirs = Arrays.asList(
                            "/mnt/ext_card",
                            "/mnt/external_sd",
                            "/mnt/ext_sd",
                            "/mnt/external",
                            "/mnt/extSdCard",
                            "/mnt/externalSdCard",
                            "/mnt/sdcard1",
                            "/storage/ext_card",
                            "/storage/external_sd",
                            "/storage/ext_sd",
                            "/storage/external",
                            "/storage/extSdCard",
                            "/storage/externalSdCard",
                            "/storage/sdcard1");

                    for (String rawFileName : readableDirs) {
                        File directory = new File(rawFileName);

                        if(directory.exists() && directory.canRead()) {
                            final String absolutePath = directory.getAbsolutePath();

                            if (!x.get(0).startsWith(absolutePath)) {
                                x.add(directory.getAbsolutePath() + "/Android/data/");
                                break;
                            }
                        }
                    }
                }

                return x;
            }
        }

        return null;
    }

    public static boolean hasExternalSDCard() {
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

    /**
     * Same check as hasExternalSDCard, but exceptions from reading the state propagate.
     */
    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

}
