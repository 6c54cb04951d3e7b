// Stand-in for zqvideolibrary's VideoStatusListener (not served): a player reports its status
// changes with the video id set by setVideoId ("1" playing, "2" paused, "0" stopped).
package com.zhangqie.zqvideolibrary;

public interface VideoStatusListener {
    void statusChange(String videoId, String operation);
}
