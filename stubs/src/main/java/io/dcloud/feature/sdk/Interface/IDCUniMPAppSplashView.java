/* Stand-in for the mini-program SDK's splash interface (io.dcloud IDCUniMPAppSplashView): the view
 * shown while the mini program loads, and its removal from the container once it has loaded.
 */
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid);

    void onCloseSplash(ViewGroup container);
}
