// Stand-in for zqvideolibrary's ZQUtils (not served): the one helper the callers use.
package com.zhangqie.zqvideolibrary;

public class ZQUtils {
    /** True when uri is one of a player's sources (ZQVideoPlayer.dataSourceObjects). */
    public static boolean dataSourceObjectsContainsUri(Object[] dataSourceObjects, Object uri) {
        if (dataSourceObjects == null || uri == null) return false;
        for (Object o : dataSourceObjects) {
            if (uri.equals(o)) return true;
        }
        return false;
    }
}
