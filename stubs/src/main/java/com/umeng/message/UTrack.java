/* Stand-in for Umeng push's UTrack: the callback of an alias request. */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
