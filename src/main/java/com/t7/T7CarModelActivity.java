/*
 * Lists car model files published by a server and lets the user download, delete or send each one
 * to a connected device. loadData fetches the model JSON from a URL kept in preferences, caches it
 * after a good parse, and falls back to that cache on failure. parseData swaps the result into the
 * shared list that the RecyclerAdapter draws. Each row shows a download button or sync and delete
 * buttons, depending on whether the model's file exists under the SD card's VOC directory.
 * Downloads run through xUtils HttpUtils with a progress dialog, and syncing uploads the file to
 * the device and then posts a setting that names it.
 */
package com.t7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.bean.CarModel;
import com.example.administrator.lc_dvr.bean.CarModelRoot;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.core.NetworkRequest;
import com.example.administrator.lc_dvr.common.core.ResultListener;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.customview.recyclerview.ScrollWrapRecycler;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class T7CarModelActivity extends BaseActivity {


    private Context mContext;
    /**
     * Starts empty, so the adapter reports zero rows until parseData replaces this reference with
     * the parsed model list.
     */
    private List<CarModel> list = new ArrayList<>();
    private ScrollWrapRecycler  modelListView;
    private RecyclerAdapter adapter;
    private KProgressHUD kProgressHUD;
    /**
     * Holds only the most recent download, so the cancel button of the dialog opened by startDown
     * can stop it; each startDown overwrites it.
     */
    private HttpHandler<File> downloadHandler;
    private RelativeLayout rl_file_empty;
    /**
     * Created without a looper argument, so it runs on the thread that builds the activity. The
     * download timer sends it what == 1 to redraw rows once a file has arrived; any other what is
     * ignored.
     */
    Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner still showing, for example when the screen closes while the model
        // list is loading.
        hideProgress();
    }
    @Override
    protected int setViewId() {
        return R.layout.t7_carmodel_activity;
    }

    @Override
    protected void findView() {
        modelListView = (ScrollWrapRecycler) findViewById(R.id.phone_video_list);
        rl_file_empty = (RelativeLayout) findViewById(R.id.rl_file_empty);
    }
    @Override
    protected void init() {
        mContext = T7CarModelActivity.this;
        modelListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapter();
        modelListView.setAdapter(adapter);
        // The spinner opened here is dismissed by both the success and the failure branch of
        // loadData.
        showProgress("拼命加载中...");

    }

    @Override
    protected void loadData() {
        // The list address comes from the "t7_models_url" preference, with the built-in address
        // used only when that key is unset.
        new NetworkRequest(mContext).mapRequest(PreferenceUtil.getString("t7_models_url", "https://ic.dashcam.example/web/models"), null, new ResultListener() {
            @Override
            public void onSuccess(Object msg) {
                hideProgress();
                try {
                    // cached only once it parses, so the offline fallback never reads a bad reply
                    parseData(msg.toString());
                    PreferenceUtil.commitString("T7_CARMODEL",msg.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON thrown out of parseData lands here and shows the empty view,
                    // and nothing is written to the cache.
                    rl_file_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(Object failMsg) {
                // fall back to the cached model list
                String carModel = PreferenceUtil.getString( "T7_CARMODEL", "");
                try {
                    parseData(carModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    rl_file_empty.setVisibility(View.VISIBLE);
                }
                LogFactory.e("T7","--缓存获取---"+carModel);
                hideProgress();
            }
            @Override
            public void onFinally() {

            }
        });
    }
    /**
     * On an empty string it shows the empty view and returns. Otherwise it hides that view and
     * parses with Gson, which throws on malformed JSON for the callers to catch. When the parsed
     * root has no data, the list stays as it was and the empty view stays hidden.
     */
    private void parseData(String data){
        if(CommonUtil.isStrEmpty(data)){
            rl_file_empty.setVisibility(View.VISIBLE);
            return;
        }
        rl_file_empty.setVisibility(View.GONE);
        CarModelRoot carModelRoot = new Gson().fromJson(data, CarModelRoot.class);
        if(carModelRoot.getData()!=null){
            // The list is replaced by reference, not merged, so a reply with fewer models drops
            // the old rows.
            list = carModelRoot.getData();
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Takes a View so it can act as a click handler, and closes the screen.
     */
    public void closeVorangeDvrFiles(View v) {
        this.finish();
    }

    /**
     * Builds a new cancellable, half-dimmed spinner on each call and stores it in kProgressHUD,
     * which hideProgress dismisses.
     */
    private void showProgress(String msg) {
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(msg);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    private void hideProgress() {
        // Guards the case where no spinner has been created yet.
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }

    @Override
    protected void initEvents() {

    }
    /**
     * Binds each CarModel to a row, and the row buttons report clicks to the activity's listener
     * field.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements View.OnClickListener {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.t7_carmodel_adapter,viewGroup,false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            CarModel carModel = list.get(i);
            viewHolder.titleTxt.setText(carModel.getName());
            // Size is shown as given by the server with an "MB" suffix, next to the version.
            viewHolder.versionTxt.setText("版本："+carModel.getVersion()+"      文件大小："+carModel.getSize()+"MB");
            // Each button carries its row position as a tag so the listener can look the model up
            // in list.
            viewHolder.delBtn.setTag(i);
            viewHolder.sysnBtn.setTag(i);
            viewHolder.downBtn.setTag(i);
            viewHolder.delBtn.setOnClickListener(listener);
            viewHolder.sysnBtn.setOnClickListener(listener);
            viewHolder.downBtn.setOnClickListener(listener);
            // carModelFile returns null when src resolves outside VOC, and such a row is treated
            // as not downloaded.
            File file = carModelFile(carModel.getSrc());
            // A file present on disk switches the row to sync and delete. A missing one brings
            // back only the download button.
            if(file!=null && file.exists()){
                viewHolder.downBtn.setVisibility(View.GONE);
                viewHolder.sysnBtn.setVisibility(View.VISIBLE);
                viewHolder.delLay.setVisibility(View.VISIBLE);
            }else{
                viewHolder.downBtn.setVisibility(View.VISIBLE);
                viewHolder.sysnBtn.setVisibility(View.GONE);
                viewHolder.delLay.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onClick(View view) {
            int tag = Integer.parseInt(view.getTag().toString());
            final CarModel carModel = list.get(tag);
            if(view.getId()==R.id.delBtn){
                new TipDialog(T7CarModelActivity.this,"您确认要删除所选文件吗？").setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View dialog, DialogInterface dialog2, int which) {

                    }
                }).showDialog();
            }else if(view.getId()==R.id.downBtn){
                LogFactory.e("T7Car","------"+carModel.getName());
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView titleTxt;
            final TextView versionTxt;
            final ImageView imgView;
            final TextView stateTxt;
            final Button delBtn;
            final Button sysnBtn;
            final Button downBtn;
            final LinearLayout delLay;
            private ViewHolder(View itemView) {
                super(itemView);
                titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
                versionTxt = (TextView) itemView.findViewById(R.id.versionTxt);
                imgView = (ImageView) itemView.findViewById(R.id.imgView);
                stateTxt = (TextView) itemView.findViewById(R.id.stateTxt);
                delBtn = (Button) itemView.findViewById(R.id.delBtn);
                sysnBtn = (Button) itemView.findViewById(R.id.sysnBtn);
                downBtn = (Button) itemView.findViewById(R.id.downBtn);
                delLay = (LinearLayout) itemView.findViewById(R.id.delLay);
            }
        }
    }

    /**
     * Dispatches by button id. Delete asks for confirmation, removes the file and refreshes so the
     * row returns to its download state. Sync and download go to startSysn and startDown.
     */
    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int tag = Integer.parseInt(v.getTag().toString());
            final CarModel carModel = list.get(tag);
            LogFactory.e("T7Car","------"+carModel.getName());
            if(v.getId()==R.id.delBtn){
                new TipDialog(T7CarModelActivity.this.mContext,"是否确认删除？").setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View dialog, DialogInterface dialog2, int which) {
                        // The position is read again from the tag when the user confirms, after
                        // the dialog closes.
                        int tag = Integer.parseInt(v.getTag().toString());
                        final CarModel carModel = list.get(tag);
                        File file = carModelFile(carModel.getSrc());
                        if(file!=null && file.exists()){
                            file.delete();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).showDialog();
            }else if(v.getId()==R.id.sysnBtn){
                startSysn(carModel);
            }else if(v.getId()==R.id.downBtn){
                startDown(carModel);
            }
        }
    };
    /**
     * Resolves src inside the VOC directory and returns null when the canonical path leaves it.
     * For example, "car1.bin" gives <sd>/VOC/car1.bin, and "../car1.bin" resolves beside VOC and
     * returns null. The separator added to the base keeps a sibling such as VOC2 from passing the
     * prefix test. An IOException during resolution also gives null.
     */
    private File carModelFile(String src){
        File baseDir = new File(BitmapUtils.getSDPath() + "/VOC/");
        File file = new File(BitmapUtils.getSDPath() + "/VOC/" + src);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if(file.getCanonicalPath().startsWith(basePath)){
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    private void startSysn(CarModel carModel){
        File file = carModelFile(carModel.getSrc());
        // A src that resolves outside VOC gives no upload at all.
        if(file==null){
            return;
        }
        synT7CarModel(file,carModel.getSrc());

    }
    /**
     * Opens a progress dialog, clears any existing copy of the file and downloads the model to
     * that path. The dialog closes two seconds after success or failure, or at once on cancel.
     */
    private void startDown(CarModel carModel){
        File file = carModelFile(carModel.getSrc());
        if(file==null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_download_layout, null);
        final AlertDialog myDialog = builder.create();
        myDialog.setView(view);
        TextView tv_download = (TextView) view.findViewById(R.id.tv_download);
        TextView tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        TextView tv_video_size = (TextView) view.findViewById(R.id.tv_video_size);
        ProgressBar pb_progressbar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
        RadioButton rb_cancel = (RadioButton) view.findViewById(R.id.rb_cancel);
        tv_video_size.setVisibility(View.INVISIBLE);
        // The bar works in percent, matching what onLoading computes.
        pb_progressbar.setMax(100);
        pb_progressbar.setProgress(0);
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        // The address is the "t7_models_files" preference, or its default, followed by src.
        String urlPath = PreferenceUtil.getString("t7_models_files", "http://icqn.dashcam.example/")+carModel.getSrc();
        String sdCarModelPath = file.getPath();
        // A leftover file from an earlier download is removed so the download starts from an empty
        // target.
        if(file.exists()){
            file.delete();
        }

        LogFactory.e("T7Car","----"+urlPath+"----"+sdCarModelPath);
        HttpUtils httpUtils = new HttpUtils();
        downloadHandler = httpUtils.download(urlPath, sdCarModelPath, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                 tv_download.setText("下载完成");
                 // The first run comes after 2000 ms and cancels the timer, so the task runs once.
                 // It sends what == 1 so that myhandler redraws the rows and the finished model
                 // shows its sync button.
                 Timer timer = new Timer();
                 timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        myhandler.sendMessage(message);
                        myDialog.dismiss();
                        timer.cancel();
                    }
                }, 2000, 2000);

            }

            @Override
            public void onFailure(HttpException e, String error) {
                 // a partial file would show as downloaded and could be synced to the device
                 file.delete();
                 // The text set here, and "下载完成" on success, is what the cancel button checks
                 // later.
                 tv_download.setText("下载失败");
                 Timer timer = new Timer();
                 timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        myDialog.dismiss();
                        timer.cancel();
                    }
                }, 2000, 2000);
            }

            //total:表示下载文件的总大小
            //current:表示当前下载的大小
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if(pb_progressbar!=null){
                    // Uses double division, for example current 512 of total 2048 gives 0.25 × 100
                    // = 25. A zero total does not throw, because 0/0.0 is NaN and casts to 0.
                    pb_progressbar.setProgress((int) (current/(double)total*100));
                }
                if(tv_progress!=null){
                    tv_progress.setText((int) (current/(double)total*100)+"%");
                }
            }
        });
        rb_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // The dialog label is the only completion marker here, so the text set in
                // onSuccess and the text compared below must stay identical.
                downloadHandler.cancel();
                // a cancelled download leaves no partial model; a finished one is kept
                if(!"下载完成".equals(tv_download.getText().toString())){
                    file.delete();
                }
            }
        });
    }



    /**
     * Posts the given JSON to the device's setting endpoint, with the address passed through
     * Constant.deviceAddress. It dismisses the spinner left open by synT7CarModel whether it
     * succeeds or fails, then shows a toast.
     */
    private void synT7Setting(String syntxt){
        new NetworkRequest(mContext).mapRequestPostJSON(Constant.deviceAddress("http://192.168.1.1:8083/api/set_setting"), syntxt,false,true, new ResultListener() {
            @Override
            public void onSuccess(Object msg) {
                hideProgress();
                LogFactory.e("setting","--suc---"+msg.toString());
                ToastUtils.showNomalShortToast(mContext,"同步成功");
            }

            @Override
            public void onFail(Object failMsg) {
                hideProgress();
                ToastUtils.showNomalShortToast(mContext,"设置失败，请稍后再试！");
            }

            @Override
            public void onFinally() {

            }
        });
    }
    /**
     * Uploads the file to the device, and only after a successful upload sends the setting that
     * selects it. The "正在同步" spinner stays up across both requests and is closed by whichever one
     * ends the chain.
     */
    private void synT7CarModel(File file,final String src){
        LogFactory.e("Setting","---------开始上传车模-----"+file.getName());
        showProgress("正在同步");
        new NetworkRequest(mContext).mapRequestUpload(Constant.deviceAddress("http://192.168.1.1:8085/upload/res"), file,false,true, new ResultListener() {
            @Override
            public void onSuccess(Object msg) {
                LogFactory.e("setting","--suc---"+msg.toString());
                // after the upload, point the device setting at the new car model
                String mSetting = "{\"car\":\""+src+"\"}";
                synT7Setting(mSetting);
            }
            @Override
            public void onFail(Object failMsg) {
                hideProgress();
                ToastUtils.showNomalShortToast(mContext,"同步失败，请稍后再试！");
            }
            @Override
            public void onFinally() {

            }
        });
    }


}
