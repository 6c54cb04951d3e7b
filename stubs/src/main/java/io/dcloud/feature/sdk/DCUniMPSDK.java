/* Stand-in for the uni-app mini-program host SDK (io.dcloud DCUniMPSDK). There is no mini program
 * to run: startApp makes the given splash class, shows its view over the calling activity and
 * closes it once the "mini program" has loaded (LOAD_MILLIS later); it keeps the id, page and
 * arguments it was started with. A run plays the mini program: sendEvent delivers one of its
 * events (on the main thread) to the registered event callback, closeApp closes it.
 */
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

import org.json.JSONObject;

public class DCUniMPSDK {
    public static final long LOAD_MILLIS = 1000;
    private static final DCUniMPSDK instance = new DCUniMPSDK();

    private IUniMPOnCloseCallBack onCloseCallBack;
    private IOnUniMPEventCallBack onEventCallBack;
    /** The running mini program's id (null when none runs), the page it was started at ("" = its default page) and its arguments. */
    public String appid;
    public String path;
    public JSONObject arguments;

    public interface IUniMPOnCloseCallBack {
        void onClose(String appid);
    }

    public interface IOnUniMPEventCallBack {
        void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback callback);
    }

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public void startApp(Context context, String appid, Class<? extends IDCUniMPAppSplashView> splashClass,
                         String redirectPath, JSONObject arguments) throws Exception {
        this.appid = appid;
        this.path = redirectPath;
        this.arguments = arguments;
        final IDCUniMPAppSplashView splash = splashClass.getDeclaredConstructor().newInstance();
        final FrameLayout container = new FrameLayout(context);
        container.addView(splash.getSplashView(context, appid));
        ((Activity) context).addContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.onCloseSplash(container);
            }
        }, LOAD_MILLIS);
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        onCloseCallBack = callBack;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        onEventCallBack = callBack;
    }

    /** The mini program sends an event with its data (a JSONObject or its text); the returned callback records the answers. */
    public DCUniMPJSCallback sendEvent(String event, Object data) {
        DCUniMPJSCallback callback = new DCUniMPJSCallback();
        if (onEventCallBack != null) {
            onEventCallBack.onUniMPEventReceive(event, data, callback);
        }
        return callback;
    }

    /** The user closes the running mini program. */
    public void closeApp() {
        String closed = appid;
        appid = null;
        if (closed != null && onCloseCallBack != null) {
            onCloseCallBack.onClose(closed);
        }
    }
}
