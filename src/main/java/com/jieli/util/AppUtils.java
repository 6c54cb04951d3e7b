/*
 * Stateless static helpers shared by the device screens: screen size and dp conversion, the local
 * thumbnail folder and file name for a device file, a file existence check, writing a Bitmap as
 * JPEG, telling the camera from a list path, and building the device's HTTP URLs.
 */
package com.jieli.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.jieli.bean.FileInfo;

import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.0, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The thumbnail folder of the connected device, ending in '/'. */
    public static String getVideoThumbPath() {
        // The folder holds the UUID of the current device, so thumbnails of different devices stay
        // apart.
        return BitmapUtils.getSDPath() + IConstant.DIR_THUMB + VLCApplication.getInstance().getUUID() + "/";
    }

    /** Device path with '/' as '_' and the extension as .jpg, so front and rear don't clash. */
    public static String getVideoThumbName(FileInfo info) {
        // For example "/DCIM/front/0001.mp4" becomes "_DCIM_front_0001.jpg". A name with no dot
        // after its first character keeps all of it and gets ".jpg" added.
        String name = info.getPath().replace('/', '_');
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
    }

    public static boolean checkFileExist(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean bitmapToFile(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        // The parent folders are made first, because FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The result of compress is returned as is; an IOException while opening or closing
            // the file gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Camera type of a media list, from its path. */
    public static int getCameraType(String path) {
        // Any path that contains REAR_LIST_MARK anywhere counts as the rear camera; every other
        // path counts as the front.
        return path.contains(IConstant.REAR_LIST_MARK) ? IConstant.CAMERA_TYPE_REAR : IConstant.CAMERA_TYPE_FRONT;
    }

    public static String formatUrl(String address, int port, String path) {
        return "http://" + address + ":" + port + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
