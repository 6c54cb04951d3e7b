/*
 * Dialog for download progress that inflates dialog_download_layout and keeps references to its
 * progress text, video size text, progress bar and cancel button. All three constructors call
 * initDialog after super, so getContext() already returns the dialog's context when the layout is
 * inflated.
 */
package com.example.administrator.lc_dvr.common.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lc.device.R;

public class DownLoadDialog extends Dialog{
	private TextView tv_progress,tv_video_size;
	private ProgressBar pb_progressbar;
	private RadioButton rb_cancel;
	private Context context;
	private View mView;
	public DownLoadDialog(Context context) {
		super(context);
		initDialog();
	}
	public DownLoadDialog(Context context, int theme) {
		super(context, theme);
		initDialog();
	}
	protected DownLoadDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}
	/**
	 * The lookups run on mView, the root that was just inflated with no parent, not on the
	 * dialog's window.
	 */
	private void initDialog(){
		this.context = getContext();
		mView = View.inflate(context, R.layout.dialog_download_layout, null);
		tv_progress = (TextView) mView.findViewById(R.id.tv_progress);
		tv_video_size = (TextView) mView.findViewById(R.id.tv_video_size);
		pb_progressbar = (ProgressBar) mView.findViewById(R.id.pb_progressbar);
		rb_cancel = (RadioButton) mView.findViewById(R.id.rb_cancel);


	}
	public void createDialog(){

	}
}
