/*
 * Shows a full-screen colour picker popup that holds one colour as a six-digit hex string without
 * "#". There are three ways to set it: the initial colour from the constructor, ten preset
 * swatches, or three HSV seek bars. Each way goes through the same preview panel and finalColor.
 * Swatch and seek-bar changes are reported 200 ms later on a new View whose tag is finalColor.
 * Confirm reports at once, with the confirm button as the View. Close, or a tap above pop_layout,
 * dismisses the popup.
 */
package com.t7.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.lc.device.R;

public class T7ColorSetView extends PopupWindow {

    private LinearLayout colorLay;
    private SeekBar seek1,seek2,seek3;
    private Button closeBtn,confirmBtn;
    private LinearLayout colorItem1,colorItem2,colorItem3,colorItem4,colorItem5,colorItem6,colorItem7,colorItem8,colorItem9,colorItem10;
    private Context mContext;
    private View view;
    /**
     * The current colour as hex digits without "#". It is written by setColor and seekChangeColor
     * and read when a report is sent.
     */
    private String finalColor;
    private View.OnClickListener listener;

    /**
     * Shared by the constructor and the swatches. isChange decides whether the new colour is
     * reported back, so the initial colour set in the constructor is never sent to the listener.
     */
    private void setColor(String color,boolean isChange){
        // An empty colour returns early and leaves the preview, finalColor and the seek bars
        // unchanged.
        if(CommonUtil.isStrEmpty(color)){
            return;
        }
        finalColor=color;
        if(isChange){
            sysnColor();
        }
        String colorStr="#" + color;
        LogFactory.e("colorView","=="+"colorStr"+"=="+colorStr);
        // Color.parseColor throws IllegalArgumentException if the digits do not form a valid
        // colour, so the tag must hold six or eight hex digits.
        colorLay.setBackgroundColor(Color.parseColor(colorStr));
        //RGB转hsv
        int colorPick =Color.parseColor(colorStr);
        float[] hsv = new float[3];
        // hsv gets hue in degrees (0 to 360) and saturation and value from 0 to 1. For example,
        // "FF0000" gives {0, 1, 1}.
        Color.colorToHSV(colorPick, hsv);
        //更新滑动条值
        seek1.setProgress((int) hsv[0]);
        // Scales by 100, so "FF0000" puts the bars at 0, 100 and 100. seekChangeColor divides by
        // getMax(), so the round trip matches when both bars have a max of 100. These setProgress
        // calls do not recolour anything, because only onStopTrackingTouch calls seekChangeColor.
        seek2.setProgress((int) (hsv[1]*100));
        seek3.setProgress((int) (hsv[2]*100));
        LogFactory.e("colorView","----0:" + hsv[0]+"--1--"+hsv[1]+"---2-"+hsv[2]+"--"+"colorStr"+"--"+colorStr);
    }

    private void seekChangeColor(){
        // Unlike seek2 and seek3, seek1's progress is used directly as the hue in degrees.
        float hue = seek1.getProgress();
        float saturation = (float) seek2.getProgress()/seek2.getMax();
        float value = (float) seek3.getProgress()/seek3.getMax();
        LogFactory.e("colorView","1-----"+hue+"2-----"+saturation+"3---"+value+"---"+seek2.getMax()+"--"+seek3.getMax());
        int c = Color.HSVToColor(new float[]{hue,saturation,value});
        colorLay.setBackgroundColor(c);
        LogFactory.e("colorView","---done---"+c+"----"+String.format("%06X",c & 0xFFFFFF));
        // The mask drops the alpha byte and %06X pads with zeros. For example, hue 0 with full
        // saturation and value gives 0xFFFF0000, which becomes "FF0000", and pure blue becomes
        // "0000FF".
        finalColor=String.format("%06X",c & 0xFFFFFF);
        sysnColor();
    }

    private void sysnColor(){
        LogFactory.e("T7","---同步时间---"+finalColor);
        // The Handler posts to the looper of the calling thread. finalColor is read when the
        // runnable runs, not when it is posted, so two changes within 200 ms both report the later
        // colour.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new, detached View is made only to carry the tag to the listener.
                View view = new View(mContext);
                view.setTag(finalColor);
                listener.onClick(view);
            }
        },200);

    }

    public T7ColorSetView(Context mContext, View.OnClickListener itemsOnClick,String color) {
        super();
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_t7color_layout, null);
        this.listener=itemsOnClick;
        this.mContext=mContext;
        colorLay = (LinearLayout) view.findViewById(R.id.colorLay);
        seek1 = (SeekBar) view.findViewById(R.id.seek1);
        seek2 = (SeekBar) view.findViewById(R.id.seek2);
        seek3 = (SeekBar) view.findViewById(R.id.seek3);
        closeBtn = (Button) view.findViewById(R.id.closeBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        colorItem1 = (LinearLayout) view.findViewById(R.id.c1);
        colorItem2 = (LinearLayout) view.findViewById(R.id.c2);
        colorItem3 = (LinearLayout) view.findViewById(R.id.c3);
        colorItem4 = (LinearLayout) view.findViewById(R.id.c4);
        colorItem5 = (LinearLayout) view.findViewById(R.id.c5);
        colorItem6 = (LinearLayout) view.findViewById(R.id.c6);
        colorItem7 = (LinearLayout) view.findViewById(R.id.c7);
        colorItem8 = (LinearLayout) view.findViewById(R.id.c8);
        colorItem9 = (LinearLayout) view.findViewById(R.id.c9);
        colorItem10 = (LinearLayout) view.findViewById(R.id.c10);

        //设置当前背景色
        setColor(color,false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The popup stays open after confirm. Only close or a tap above the panel dismisses it.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag goes on the confirm button itself, the view passed to this method.
                view.setTag(finalColor);
                itemsOnClick.onClick(view);
            }
        });

        // All ten swatches share the same handler body. Each swatch must carry a tag holding hex
        // digits without "#", or getTag().toString() throws a NullPointerException.
        colorItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        colorItem10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String color=view.getTag().toString();
                setColor(color,true);
            }
        });

        // onProgressChanged only logs. The colour is recomputed once, when the finger lifts, so a
        // drag sends a single delayed report.
        seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogFactory.e("colorView","---progress---"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekChangeColor();
            }
        });

        seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogFactory.e("colorView","---progress---"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekChangeColor();
            }
        });

        seek3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogFactory.e("colorView","---progress---"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekChangeColor();
            }
        });


        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // Touches outside the popup window can dismiss it, while focusable lets the window take
        // input.
        this.setOutsideTouchable(true);
        //设置弹出窗体背景和动画效果
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setAnimationStyle(R.style.t7_color_anim);
        //添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop() is in the root view's coordinates, the same space as event.getY(), so y
                // < height means the touch was in the dimmed area above the panel.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN, which is needed for the
                // later ACTION_UP to reach this listener.
                return true;
            }
        });
    }
}
