// Stand-in for zqvideolibrary's ZQVideoPlayerStandard (not served): the player of layout rows;
// all its work is ZQVideoPlayer's.
package com.zhangqie.zqvideolibrary;

import android.content.Context;
import android.util.AttributeSet;

public class ZQVideoPlayerStandard extends ZQVideoPlayer {
    public ZQVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
