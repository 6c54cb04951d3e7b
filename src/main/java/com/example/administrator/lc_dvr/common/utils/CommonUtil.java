package com.example.administrator.lc_dvr.common.utils;

import java.util.Collection;
import java.util.Map;

public class CommonUtil {

    public static boolean isStrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isStrNotEmpty(String s) {
        return !isStrEmpty(s);
    }

    /** A string, collection or map that holds something. */
    public static boolean isNotEmpty(Object o) {
        if (o == null) return false;
        if (o instanceof String) return isStrNotEmpty((String) o);
        if (o instanceof Collection) return !((Collection<?>) o).isEmpty();
        if (o instanceof Map) return !((Map<?, ?>) o).isEmpty();
        return true;
    }

    /** An AIT Config.cgi reply: its first line is "0" and then "OK" when the command was taken. */
    public static boolean isMediaSuccess(String reply) {
        return reply != null && reply.trim().startsWith("0") && reply.contains("OK");
    }
}
