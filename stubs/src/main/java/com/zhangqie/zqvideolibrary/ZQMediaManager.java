// Stand-in for zqvideolibrary's ZQMediaManager (not served): keeps the source that the one
// playing player (ZQVideoPlayer) plays; null when none plays.
package com.zhangqie.zqvideolibrary;

public class ZQMediaManager {
    static Object currentDataSource;

    public static Object getCurrentDataSource() {
        return currentDataSource;
    }
}
