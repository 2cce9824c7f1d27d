package com.vallezo.android.sdk.mc.reader.statistics.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the e-ink device SDK's JSON helper, handing on to fastjson.
 */
public class JSONUtils {
    /**
     * True when s parses as a JSON object.
     */
    public static boolean isJSONString(String s) {
        if (s == null || s.trim().isEmpty())
            return false;
        try {
            return JSON.parse(s) instanceof JSONObject;
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONObject parseObject(String s) {
        return JSON.parseObject(s);
    }

    public static String toJson(Object o) {
        return JSON.toJSONString(o);
    }
}
