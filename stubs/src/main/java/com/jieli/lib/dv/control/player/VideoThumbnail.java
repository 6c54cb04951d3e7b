// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.player;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.model.PictureInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Receives the cover frames that the device sends on its thumbnail port after a cover request
 * (standin.J1Device): per frame the video path (UTF), width, height, length and the bytes, until
 * the device closes the stream. Frames reach the OnFrameListener on the main looper.
 */
public class VideoThumbnail {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnFrameListener listener;
    private volatile Socket socket;
    private volatile boolean receiving;

    public boolean create(final int port, final String address) {
        close();
        final Socket s = new Socket();
        socket = s;
        receiving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(address, port), 5000);
                    DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                    while (true) {
                        final String path;
                        try {
                            path = in.readUTF();
                        } catch (EOFException e) {
                            break;
                        }
                        final PictureInfo info = new PictureInfo(path, in.readInt(), in.readInt());
                        final byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                OnFrameListener l = listener;
                                if (l != null) l.onFrame(frame, info);
                            }
                        });
                    }
                } catch (IOException ignored) {
                } finally {
                    if (socket == s) receiving = false;
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "VideoThumbnail").start();
        return true;
    }

    public void setOnFrameListener(OnFrameListener listener) {
        this.listener = listener;
    }

    public boolean isReceiving() {
        return receiving;
    }

    public boolean close() {
        Socket s = socket;
        socket = null;
        receiving = false;
        if (s == null) return true;
        try {
            s.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
