/*
 * Builds a sorted list of text-to-speech voices, each with a sequence number within its locale. A
 * scan must call beforeScan first to create the shared locale counter, then addVoiceToArray for
 * each Voice, then afterScan. afterScan discards the counter and sorts the list by locale display
 * name and then by that number. getVoice maps a stored name back to the platform Voice.
 */
package com.obrovex.ttsservice;

import android.os.Build;
import android.speech.tts.Voice;

import androidx.annotation.RequiresApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class TTSUsedVoiced implements Serializable {


    public String officialName = null;
    public String congifName = null;
    public String addonName = null;
    public int index = -1;
    public boolean online = false;


    private static HashMap<String, Integer> voiceCountByLocale = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean addVoiceToArray(ArrayList<TTSUsedVoiced> dest, Voice voice) {
        TTSUsedVoiced newVoice = new TTSUsedVoiced();

        newVoice.online = voice.isNetworkConnectionRequired();

        newVoice.officialName = voice.getLocale().getDisplayName();
        newVoice.congifName = voice.getName();

        // female is tested first because every name containing it also contains male.
        if (newVoice.congifName.contains("female")) {
            newVoice.addonName = "Female";
        } else {
            if (newVoice.congifName.contains("male")) {
                newVoice.addonName = "Male";
            }
        }

        if (newVoice.officialName != null && newVoice.congifName != null) {

            // Numbers voices within one locale display name from 1 upward: the first English
            // (United States) voice gets 1, the next 2.
            Integer countIndex = voiceCountByLocale.get(newVoice.officialName);
            if (countIndex != null) {
                newVoice.index = countIndex.intValue() + 1;
            } else {
                newVoice.index = 1;
            }

            voiceCountByLocale.put(newVoice.officialName, newVoice.index);

            dest.add(newVoice);
        }

        // Returns true whether or not the voice was added.
        return true;
    }

    public static void afterScan(ArrayList<TTSUsedVoiced> dest) {
        voiceCountByLocale = null;

        if (dest.size() > 1) {
            Collections.sort(dest, new Comparator<TTSUsedVoiced>() {
                @Override
                public int compare(TTSUsedVoiced o1, TTSUsedVoiced o2) {
                    if (!o1.officialName.contentEquals(o2.officialName)) {
                        return o1.officialName.compareTo(o2.officialName);
                    }
                    return Integer.compare(o1.index, o2.index);
                }
            });
        }
    }

    public static void beforeScan() {
        voiceCountByLocale = new HashMap<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Voice getVoice(Set<Voice> rawArray, String name) {
        for (Voice voice : rawArray) {
            // Exact name match, and the first hit wins; returns null when no voice has that name.
            if (name.contentEquals(voice.getName())) {
                return voice;
            }
        }
        return null;
    }
}
