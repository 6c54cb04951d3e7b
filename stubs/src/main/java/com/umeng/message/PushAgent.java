/* Stand-in for Umeng push's PushAgent: keeps the alias this device is known by, per alias type,
 * and tells the caller through UTrack.ICallBack.
 */
package com.umeng.message;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent {
    private static final PushAgent instance = new PushAgent();
    public final Map<String, String> aliases = new ConcurrentHashMap<>();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        callBack.onMessage(true, type + ": " + alias);
    }
}
