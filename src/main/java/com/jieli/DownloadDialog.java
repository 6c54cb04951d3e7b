/*
 * Downloads one device file as soon as the dialog is built and shows its progress. newInstance
 * puts the DownloadInfo and the application context in plain fields. onCreateDialog builds the
 * view, wires the cancel button and calls download(). OkHttp then streams the body on its worker
 * thread, and progress() and finished() hop back to the main thread through the shared handler.
 * The fields call and target are shared between the cancel button, the stream loop and finished(),
 * which uses the call's cancelled state to decide whether any UI still needs updating.
 */
package com.jieli;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.MessageEvent;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.service.FileUtil;
import com.jieli.bean.DownloadInfo;
import com.jieli.util.AppUtils;
import com.jieli.util.ClientManager;
import com.jieli.util.HttpManager;
import com.lc.device.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads one file of the J1 device (HTTP 8080) to <SD>/VOC/<name>, with its progress in a
 * JieliDownloadDialog. Cancel stops the download and drops the partial file.
 */
public class DownloadDialog extends DialogFragment {
    private DownloadInfo info;
    private Context context;
    private File target;
    private Call call;
    private TextView tv_download;
    private TextView tv_progress;
    private ProgressBar pb_progressbar;
    /**
     * Bound to the main looper, so the UI work posted from OkHttp's worker thread in progress()
     * and finished() runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadDialog newInstance(DownloadInfo info, Context context) {
        DownloadDialog dialog = new DownloadDialog();
        dialog.info = info;
        // The application context is kept because the media scan in finished() can run after the
        // dialog and its activity are gone.
        dialog.context = context.getApplicationContext();
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download_layout, null);
        tv_download = view.findViewById(R.id.tv_download);
        tv_progress = view.findViewById(R.id.tv_progress);
        pb_progressbar = view.findViewById(R.id.pb_progressbar);
        ((TextView) view.findViewById(R.id.tv_video_size)).setText(info.getName());
        tv_download.setText("正在下载");
        tv_progress.setText("0%");
        pb_progressbar.setMax(100);
        ((RadioButton) view.findViewById(R.id.rb_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling makes OkHttp fail the call or break the read loop. Either way
                // finished() deletes the partial file and returns before touching the UI, because
                // this dialog is already being dismissed.
                if (call != null) call.cancel();
                dismissAllowingStateLoss();
            }
        });
        JieliDownloadDialog dialog = new JieliDownloadDialog(getActivity());
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        // With both flags off, the dialog only closes through the cancel button or the timed
        // dismiss in finished().
        setCancelable(false);
        // The request starts here, so each new dialog built for this fragment begins a fresh
        // download.
        download();
        return dialog;
    }

    private void download() {
        target = new File(BitmapUtils.getSDPath() + "/VOC/" + info.getName());
        // The parent folder is created so that FileOutputStream can open the target; a file
        // already there with the same name is overwritten.
        target.getParentFile().mkdirs();
        String url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, info.getPath());
        call = HttpManager.downloadFile(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                finished(call, false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean ok = false;
                // Try-with-resources closes the file, the stream and the response even on error.
                // The file is opened before the status check, so a non-200 reply leaves an empty
                // file, which finished() deletes because ok stays false.
                try (Response r = response; InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    if (r.code() == 200) {
                        // When the server sends no length (-1) or 0, the size from DownloadInfo is
                        // used; if that is 0 too, the percent stays at 0 for the whole download.
                        long total = r.body().contentLength() > 0 ? r.body().contentLength() : info.getSize();
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n, shown = -1;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Multiplying before dividing keeps precision: 4096 bytes done of 8192
                            // gives 409600 / 8192 = 50.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Only a change of percent is posted, so the main thread gets at most
                            // one update per percent rather than one per 8 KB buffer.
                            if (percent != shown) progress(shown = percent);
                        }
                        // Success needs a 200 reply read to its end; any IOException, including
                        // one caused by cancel, leaves ok false.
                        ok = true;
                    }
                } catch (IOException ignored) {
                }
                // Called after the try block, so the file is already closed when finished()
                // deletes it or hands it to the media scan.
                finished(call, ok);
            }
        });
    }

    /**
     * Called on OkHttp's thread; the views are only touched inside the posted Runnable.
     */
    private void progress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pb_progressbar.setProgress(percent);
                tv_progress.setText(percent + "%");
            }
        });
    }

    private void finished(Call call, final boolean ok) {
        // The delete runs before the cancel check, so a cancelled download also loses its partial
        // file.
        if (!ok) target.delete();
        // After a cancel the UI is left alone, because the cancel button has already dismissed the
        // dialog.
        if (call.isCanceled()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On success the bar is forced to 100, since the last posted percent can be below
                // 100 when the content length differs from the bytes read. Success also posts
                // MessageEvent "15" on the default EventBus and asks FileUtil to scan the new
                // file.
                if (ok) {
                    pb_progressbar.setProgress(100);
                    tv_progress.setText("100%");
                    tv_download.setText("下载完成");
                    EventBus.getDefault().post(new MessageEvent("15"));
                    FileUtil.fileScanVideo(context, target.getPath());
                } else {
                    tv_download.setText("下载失败");
                }
                // The result stays visible for 2000 ms. dismissAllowingStateLoss still works if
                // the activity has saved its state in the meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 2000);
            }
        });
    }
}
