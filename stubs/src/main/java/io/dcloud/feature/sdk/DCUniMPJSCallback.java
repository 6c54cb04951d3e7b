/* Stand-in for the mini-program SDK's callback to the mini program's script (io.dcloud
 * DCUniMPJSCallback): what the app sends back is recorded, in order, for a run or test to read.
 */
package io.dcloud.feature.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DCUniMPJSCallback {
    public final List<Object> invoked = new CopyOnWriteArrayList<>();

    public void invoke(Object data) {
        invoked.add(data);
    }
}
