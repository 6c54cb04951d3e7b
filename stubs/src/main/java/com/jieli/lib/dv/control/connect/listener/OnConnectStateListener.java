// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.connect.listener;

/** Connection state changes of the control client, delivered on the main looper (see Constants). */
public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}
