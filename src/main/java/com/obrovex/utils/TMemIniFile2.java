/*
 * Holds an INI-style file in memory as ordered sections of ordered key/value strings, parsed from
 * UTF-16LE text when constructed and written back only by UpdateFile. The typed Read methods look
 * a value up and fall back to the caller's default. Each Write method first reads the current
 * value, stores a new string only if it differs, and marks the data dirty. A one-entry cache of
 * the last section name and its map is shared by parsing, reading and writing, so every lookup
 * passes through it.
 */
package com.obrovex.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TMemIniFile2 {

    /**
     * Set by any Write that changes a value; cleared by UpdateFile unless writing fails, so a
     * failed save is retried by the next call.
     */
    private boolean needSave = false;
    /**
     * Cache of the last section used; actualMap stays null when that section doesn't exist, which
     * makes the next access look the section up again.
     */
    private String actualSection = null;
    private LinkedHashMap<String, String> actualMap = null;
    /**
     * Section name to key map, kept in first-seen order, which UpdateFile reproduces when writing.
     */
    private final LinkedHashMap<String , LinkedHashMap<String, String>> secMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();

    private final static String TAG = "REALINI";

    private final String iniName;

    /**
     * A missing, unreadable or directory path leaves no sections, and an IOException during
     * reading keeps whatever lines were parsed before it.
     */
    public TMemIniFile2(String fn) {
        iniName = fn;
        File pFile = new File(iniName);
        if (pFile.exists() && !pFile.isDirectory() && pFile.canRead())
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pFile), "UTF-16LE"));
                try {

                String line;
                if ((line = reader.readLine()) != null) {
                    // Only the first line can carry the byte-order mark that UpdateFile writes; it
                    // is removed here because trim does not strip U+FEFF.
                    if (line.length() > 1 && line.charAt(0) == 0xfeff )
                        line = line.substring(1);
                    add(line.trim());
                    while ((line = reader.readLine()) != null) {
                        add(line.trim());
                    }
                }

                } finally {
                    reader.close();
                }

            } catch (IOException ignored) {
            }
    }

    /**
     * Lines of one character or less are ignored; "[name]" selects a section and merges into it if
     * the name repeats, while "[]" is skipped and leaves the previous section current.
     */
    private void add(String line) {
        int len = line.length();
        if (len > 1) {
            if (line.charAt(0) == '[' && line.charAt(len - 1) == ']') {
                if (len > 2) {
                    actualSection = line.substring(1, len - 1);
                    actualMap = secMap.get(actualSection);
                    if (actualMap == null) {
                        actualMap = new LinkedHashMap<String, String>();
                        secMap.put(actualSection, actualMap);
                    }
                }
            } else {
                // Splits at the first '=' without trimming around it, so "a = b" gives key "a "
                // and value " b"; lines with no '=', a leading '=', or before any section are
                // dropped, and a repeated key replaces the value but keeps its first position.
                int p = line.indexOf('=');
                if (p > 0 && actualMap != null) {
                    if (p == len - 1)
                        actualMap.put(line.substring(0, p), "");
                    else
                        actualMap.put(line.substring(0, p), line.substring(p + 1));
                }
            }
        }
    }

    private void log(String str) {
        log(str, false);
    }

    /**
     * Only the exact string "1" reads as true, so a stored "true" reads as false; the default is
     * used only when an argument is null or the section or key is absent.
     */
    public boolean ReadBool(String section, String item, boolean defValue) {
        if (section != null && item != null) {
            // Reuses the cached map when the name matches case-sensitively; otherwise the cache is
            // repointed, possibly to null when the section doesn't exist.
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
            }

            if (actualMap != null) {
                String data = actualMap.get(item);
                if (data != null) {
                    return "1".contentEquals(data);
                }
            }
        }
        return defValue;
    }

    /**
     * Float.valueOf accepts what Float.toString writes, such as "1.5" or "1.0E10"; a malformed
     * value prints a stack trace and returns the default.
     */
    public float ReadFloat(String section, String item, float defValue) {
        if (section != null && item != null) {
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
            }

            if (actualMap != null) {
                String s1 = actualMap.get(item);
                if (s1 != null){
                    try {
                        return Float.valueOf(s1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return defValue;
    }

    /**
     * A value such as "1.5" or one beyond int range fails Integer.parseInt and yields the default.
     */
    public int ReadInteger(String section, String item, int defValue) {
        if (section != null && item != null) {
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
            }

            if (actualMap != null) {
                String s1 = actualMap.get(item);
                if (s1 != null){
                    try {
                        return Integer.parseInt(s1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return defValue;
    }

    /**
     * Unlike the other readers, the default comes back only when an argument is null or the
     * section is absent; a missing key inside an existing section returns "". A null default
     * becomes "".
     */
    public String ReadString(String section, String item, String defValue) {
        if (section != null && item != null) {
            if (defValue == null)
                defValue = "";

            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
            }

            if (actualMap != null) {
                String data = actualMap.get(item);
                if (data != null)
                    return data;
                else
                    return "";
            }
        }
        return defValue;
    }

    /**
     * Returns true without touching the file when no Write changed a value; otherwise rewrites the
     * whole file and returns false on an IOException.
     */
    public boolean UpdateFile() {
        if (needSave) {
            log("saved " + iniName, true);
            File pFile = new File(iniName);
            try {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pFile, false), "UTF-16LE"));
                try {
                // Writes the byte-order mark that the constructor strips from the first line.
                writer.write(0xfeff);
                for (String sSectionName : secMap.keySet()) {
                    // Sections and keys come out in insertion order, ended by newLine's platform
                    // separator; a section with no keys is written as its header alone.
                    writer.write(String.format("[%s]", sSectionName));
                    writer.newLine();
                    HashMap<String, String> pKeys = secMap.get(sSectionName);
                    if (pKeys != null) {
                        for (Map.Entry<String, String> entry : pKeys.entrySet()) {
                            writer.write(String.format("%s=%s", entry.getKey(), entry.getValue()));
                            writer.newLine();
                        }
                    }
                }
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                return false;
            }

        }
        needSave = false;

        return true;
    }

    /**
     * Reading with !value as default makes a missing key differ from value, so it gets stored as
     * "1" or "0".
     */
    public void WriteBool(String section, String item, boolean value) {
        if (ReadBool(section, item, !value) != value) {
            // The read has already pointed the cache at the section if it exists, so this branch
            // mainly creates a new empty section.
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
                if (actualMap == null) {
                    actualMap = new LinkedHashMap<String, String>();
                    secMap.put(actualSection, actualMap);
                }
            }

            actualMap.put(item, value ? "1" : "0");
            needSave = true;
        }
    }

    public void WriteFloat(String section, String item, float value) {
        // the default differs from value, so a missing key counts as a change
        if (ReadFloat(section, item, ( (value == 0) ? -1.234568e9f : -value )) != value) {
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
                if (actualMap == null) {
                    actualMap = new LinkedHashMap<String, String>();
                    secMap.put(actualSection, actualMap);
                }
            }

            actualMap.put(item, Float.toString(value));
            needSave = true;
        }
    }

    public void WriteInteger(String section, String item, int value) {
        // the default differs from value, so a missing key counts as a change
        if (ReadInteger(section, item, ( (value == 0) ? 0xffff : -value ) ) != value) {
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
                if (actualMap == null) {
                    actualMap = new LinkedHashMap<String, String>();
                    secMap.put(actualSection, actualMap);
                }
            }
            actualMap.put(item, Integer.toString(value));
            needSave = true;
        }
    }

    public void WriteString(String section, String item, String value) {
        // The marker default comes back only when the section doesn't exist, so writing into a new
        // section counts as a change; otherwise the stored text, or "" for a missing key, is
        // compared.
        String val = ReadString(section, item, "meaningless meaning");
        if (value == null)
            value = "";

        if (!val.contentEquals(value)) {
            if (actualMap == null || actualSection == null || !actualSection.contentEquals(section)) {
                actualSection = section;
                actualMap = secMap.get(actualSection);
                if (actualMap == null) {
                    actualMap = new LinkedHashMap<String, String>();
                    secMap.put(actualSection, actualMap);
                }
            }
            actualMap.put(item, value);
            needSave = true;
        }
    }

    private void log(String msg, boolean isError) {
        MainLog.logMessage(TAG, msg, isError);
    }
}
