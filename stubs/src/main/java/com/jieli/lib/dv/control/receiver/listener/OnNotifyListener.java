// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/** Device notifications, delivered on the main looper. */
public interface OnNotifyListener {
    void onNotify(NotifyInfo notifyInfo);
}
