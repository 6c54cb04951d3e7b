/*
 * Shows a full-screen popup for controlling an ambient light. It picks a color from a color plate
 * or from three RGB seek bars, keeps a list of saved colors, and sets brightness, sound level,
 * on/off state and a lighting mode. No device work happens here: each action is reported to the
 * View.OnClickListener passed to the constructor, as a View whose tag is a Map with an "index" key
 * naming the action and a "val" key holding its value. Color edits go through refreshView or
 * seekChange into the shared colorArr and curColor, and setLightColor sends colorArr with the zone
 * chosen by the top and bottom toggles. Saved colors live in colorList, are drawn by refreshColor
 * into eight slots and are stored under the "color-list" preference as one comma-joined string,
 * which the constructor reads back before the first display.
 */
package com.seltaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.xinfeng.util.NumUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Context given to the constructor must be a BaseActivity on every path that shows a toast,
 * because those paths cast mContext to it.
 */
public class LightSetModelView extends PopupWindow {

    private Context mContext;
    private android.view.View view;
    private View.OnClickListener listener;
    private ScrollView colorLay;
    private ScrollView modelLay;
    private LinearLayout colorLine;
    private LinearLayout modelLine;
    private RelativeLayout colorSLay;
    private RelativeLayout modelSLay;
    private TextView colorTxt;
    private TextView modelTxt;
    private LinearLayout topColorLay;
    private ImageView topRaido;
    private LinearLayout bottomColorLay;
    private ImageView bottomRadio;
    private ImageView lightControl;
    private SeekBar soundSeekBar;
    private SeekBar allSeekBar;
    private SeekBar fenSeekBar1;
    private SeekBar fenSeekBar2;
    private LinearLayout allLightLay;
    private LinearLayout fenLightLay;
    private TextView redTxt;
    private TextView greenTxt;
    private TextView blueTxt;
    private SeekBar redSeek;
    private SeekBar greenSeek;
    private SeekBar blueSeek;
    private ImageView allRadio;
    private LinearLayout allRadioLay;
    private ImageView fenRadio;
    private LinearLayout fenRadioLay;
    private Button addColorBtn;
    private Button delColorBtn;
    private LinearLayout customerLay;
    private LinearLayout helpLay;

    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    private RadioButton radio5;
    private RadioButton radio6;

    private LinearLayout color1;
    private LinearLayout color2;
    private LinearLayout color3;
    private LinearLayout color4;
    private LinearLayout color5;
    private LinearLayout color6;
    private LinearLayout color7;
    private LinearLayout color8;

    private LinearLayout colorLay1;
    private LinearLayout colorLay2;
    private LinearLayout colorLay3;
    private LinearLayout colorLay4;
    private LinearLayout colorLay5;
    private LinearLayout colorLay6;
    private LinearLayout colorLay7;
    private LinearLayout colorLay8;

    private ColorPickerView mViewPlate;
    /**
     * Mode buttons in radio1 to radio6 order, so setCheck's 1-based mode number n selects element
     * n-1.
     */
    private List<RadioButton> modeButtons = new ArrayList<>();
    /**
     * Saved colors, oldest first, each stored as "#" plus the three channel strings; element i is
     * drawn in slot i, and adding drops the oldest entry once eight are stored.
     */
    private List<String> colorList = new ArrayList<>();
    /**
     * Outer slot layouts: they take clicks, receive the selection border and are shown or hidden.
     * Each slot's view tag must be its 0-based position, because selColorView and
     * longClickSetColor parse it as the index.
     */
    private List<LinearLayout> colorLayout = new ArrayList<>();
    /**
     * Inner swatches, parallel to colorLayout; refreshColor paints each one's background with the
     * saved color.
     */
    private List<LinearLayout> colorLayoutin = new ArrayList<>();

    /**
     * Last color set by the plate or the RGB bars. It starts empty, and while it is empty
     * addColorBtn asks the user to pick a color instead of saving.
     */
    private String curColor = "";
    /**
     * -1 means no slot is selected; delColorBtn resets it to -1 after removing an entry.
     */
    private int curIndex = -1;  //当前选中的颜色下标

    /**
     * Red, green and blue channel strings, in that order, written by refreshView, seekChange and
     * longClickSetColor. setLightColor puts this same array object into the outgoing map, not a
     * copy, so a later edit also changes what a held map sees.
     */
    private String[] colorArr = new String[3];

    public LightSetModelView(Context context, final View.OnClickListener itemsOnClick) {
        //初始化
        view = LayoutInflater.from(context).inflate(R.layout.activity_seltaria_setting, null);
        // Kept both as this field and as the captured itemsOnClick; setLightColor and setCheck,
        // which run outside the constructor, use the field.
        listener = itemsOnClick;
        mContext = context;
        colorLay = view.findViewById(R.id.colorLay);
        modelLay = view.findViewById(R.id.modelLay);
        colorLine = view.findViewById(R.id.colorLine);
        modelLine = view.findViewById(R.id.modelLine);
        colorSLay = view.findViewById(R.id.colorSLay);
        modelSLay = view.findViewById(R.id.modelSLay);
        colorTxt = view.findViewById(R.id.colorTxt);
        modelTxt = view.findViewById(R.id.modelTxt);
        topColorLay = view.findViewById(R.id.topColorLay);
        topRaido = view.findViewById(R.id.topRaido);
        bottomColorLay = view.findViewById(R.id.bottomColorLay);
        bottomRadio = view.findViewById(R.id.bottomRadio);
        lightControl = view.findViewById(R.id.lightControl);
        soundSeekBar = view.findViewById(R.id.soundSeekBar);
        allSeekBar = view.findViewById(R.id.allSeekBar);
        fenSeekBar1 = view.findViewById(R.id.fenSeekBar1);
        fenSeekBar2 = view.findViewById(R.id.fenSeekBar2);
        allLightLay = view.findViewById(R.id.allLightLay);
        fenLightLay = view.findViewById(R.id.fenLightLay);
        redTxt = view.findViewById(R.id.redTxt);
        greenTxt = view.findViewById(R.id.greenTxt);
        blueTxt = view.findViewById(R.id.blueTxt);
        redSeek = view.findViewById(R.id.redSeek);
        greenSeek = view.findViewById(R.id.greenSeek);
        blueSeek = view.findViewById(R.id.blueSeek);
        allRadio = view.findViewById(R.id.allRadio);
        allRadioLay = view.findViewById(R.id.allRadioLay);
        fenRadio = view.findViewById(R.id.fenRadio);
        fenRadioLay = view.findViewById(R.id.fenRadioLay);
        addColorBtn = view.findViewById(R.id.addColorBtn);
        delColorBtn = view.findViewById(R.id.delColorBtn);
        customerLay = view.findViewById(R.id.customerLay);
        helpLay = view.findViewById(R.id.helpLay);

        radio1 = view.findViewById(R.id.radio1);
        radio2 = view.findViewById(R.id.radio2);
        radio3 = view.findViewById(R.id.radio3);
        radio4 = view.findViewById(R.id.radio4);
        radio5 = view.findViewById(R.id.radio5);
        radio6 = view.findViewById(R.id.radio6);

        color1 = view.findViewById(R.id.color1);
        color2 = view.findViewById(R.id.color2);
        color3 = view.findViewById(R.id.color3);
        color4 = view.findViewById(R.id.color4);
        color5 = view.findViewById(R.id.color5);
        color6 = view.findViewById(R.id.color6);
        color7 = view.findViewById(R.id.color7);
        color8 = view.findViewById(R.id.color8);

        colorLay1 = view.findViewById(R.id.colorLay1);
        colorLay2 = view.findViewById(R.id.colorLay2);
        colorLay3 = view.findViewById(R.id.colorLay3);
        colorLay4 = view.findViewById(R.id.colorLay4);
        colorLay5 = view.findViewById(R.id.colorLay5);
        colorLay6 = view.findViewById(R.id.colorLay6);
        colorLay7 = view.findViewById(R.id.colorLay7);
        colorLay8 = view.findViewById(R.id.colorLay8);
        // colorLayout and colorLayoutin are filled in the same order, so index i in them and in
        // colorList refers to the same saved color.
        colorLayout.add(colorLay1);
        colorLayout.add(colorLay2);
        colorLayout.add(colorLay3);
        colorLayout.add(colorLay4);
        colorLayout.add(colorLay5);
        colorLayout.add(colorLay6);
        colorLayout.add(colorLay7);
        colorLayout.add(colorLay8);
        colorLayoutin.add(color1);
        colorLayoutin.add(color2);
        colorLayoutin.add(color3);
        colorLayoutin.add(color4);
        colorLayoutin.add(color5);
        colorLayoutin.add(color6);
        colorLayoutin.add(color7);
        colorLayoutin.add(color8);

        modeButtons.add(radio1);
        modeButtons.add(radio2);
        modeButtons.add(radio3);
        modeButtons.add(radio4);
        modeButtons.add(radio5);
        modeButtons.add(radio6);

        mViewPlate = view.findViewById(R.id.mViewPlate);
        mViewPlate.setColorChangeListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                log("===" + color);
                // The masks drop the alpha byte and shift each channel into 0..255. For example,
                // 0xFF3366CC gives red 0x33 = 51, green 0x66 = 102 and blue 0xCC = 204.
                int red = (color & 0xff0000) >> 16;
                int green = (color & 0x00ff00) >> 8;
                int blue = (color & 0x0000ff);
                log("=res==" + red + "=green==" + green + "==blue=" + blue);
                // refreshView must run first because it fills colorArr, which setLightColor then
                // sends. Setting the bars in code only triggers their logging callbacks, not
                // seekChange, so the color is not sent twice.
                refreshView(red, green, blue);
                setLightColor(); //设置灯光颜色
            }
        });

        // Color tab header: it highlights its own text and underline, resets the mode tab and
        // swaps which scroll view is visible. modelSLay below does the mirror image.
        this.colorSLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                colorTxt.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                colorLine.setBackgroundColor(mContext.getResources().getColor(R.color.text_orange));
                modelTxt.setTextColor(mContext.getResources().getColor(R.color.txt_333));
                modelLine.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                colorLay.setVisibility(android.view.View.VISIBLE);
                modelLay.setVisibility(android.view.View.GONE);
            }
        });
        this.modelSLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                colorTxt.setTextColor(mContext.getResources().getColor(R.color.txt_333));
                colorLine.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                modelTxt.setTextColor(mContext.getResources().getColor(R.color.text_orange));
                modelLine.setBackgroundColor(mContext.getResources().getColor(R.color.text_orange));
                colorLay.setVisibility(android.view.View.GONE);
                modelLay.setVisibility(android.view.View.VISIBLE);
            }
        });

        /**
         * 颜色分区,上下区选框的部分
         */
        this.topColorLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The tag acts as a 0/1 checked flag that setLightColor reads. Comparing its
                // toString() with "0" works whether the tag is a String or the Integer written
                // here. Toggling only changes the image and the flag; the zone takes effect with
                // the next color sent.
                if ("0".equals(topRaido.getTag().toString())) {
                    topRaido.setImageResource(R.mipmap.radio_btn_checked);
                    topRaido.setTag(1);
                } else {
                    topRaido.setImageResource(R.mipmap.radio_btn_check);
                    topRaido.setTag(0);
                }
            }
        });

        this.bottomColorLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Same 0/1 flag for the bottom zone. When both flags are 0, setLightColor refuses
                // to send a color.
                if ("0".equals(bottomRadio.getTag().toString())) {
                    bottomRadio.setImageResource(R.mipmap.radio_btn_checked);
                    bottomRadio.setTag(1);
                } else {
                    bottomRadio.setImageResource(R.mipmap.radio_btn_check);
                    bottomRadio.setTag(0);
                }
            }
        });

        //灯光控制开关
        this.lightControl.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Flips the on/off flag first, so "val" carries the new state as the Integer 1 or
                // 0.
                if ("0".equals(lightControl.getTag().toString())) {
                    lightControl.setImageResource(R.mipmap.radio_checked);
                    lightControl.setTag(1);
                } else {
                    lightControl.setImageResource(R.mipmap.radio_check);
                    lightControl.setTag(0);
                }
                Map map = new HashMap();
                map.put("index", "control");
                map.put("val", lightControl.getTag());
                // A new View carries the map, so the switch's own tag, which holds the flag, is
                // left untouched.
                android.view.View view1 = new android.view.View(context);
                view1.setTag(map);
                itemsOnClick.onClick(view1);
            }
        });


        //灯光控制，整体灯光还是分去灯光
        this.allRadioLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Only switches between the whole-light and split-light brightness panels; nothing
                // is reported to the listener. fenRadioLay below does the reverse.
                allRadio.setImageResource(R.mipmap.radio_btn_checked);
                fenRadio.setImageResource(R.mipmap.radio_btn_check);
                allLightLay.setVisibility(android.view.View.VISIBLE);
                fenLightLay.setVisibility(android.view.View.GONE);
            }
        });

        this.fenRadioLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                allRadio.setImageResource(R.mipmap.radio_btn_check);
                fenRadio.setImageResource(R.mipmap.radio_btn_checked);
                allLightLay.setVisibility(android.view.View.GONE);
                fenLightLay.setVisibility(android.view.View.VISIBLE);
            }
        });

        //灯光音效
        this.soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("蓝牙", "onStopTrackingTouch:" + seekBar.getProgress());
                // The map becomes the tag of the seek bar's root view and replaces whatever tag
                // that root held. Here "val" is the Integer progress, unlike the String "val" that
                // customer and help send.
                View view = seekBar.getRootView();
                Map map = new HashMap();
                map.put("index", "sound");
                map.put("val", seekBar.getProgress());
                view.setTag(map);
                itemsOnClick.onClick(view);
            }
        });

        //整体灯光控制 加速器拖动的条
        this.allSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("蓝牙", "onStopTrackingTouch:" + seekBar.getProgress());
                View view = seekBar.getRootView();
                Map map = new HashMap();
                // Whole-light brightness, reported the same way as the sound bar under index
                // "all_light".
                map.put("index", "all_light");
                map.put("val", seekBar.getProgress());
                view.setTag(map);
                itemsOnClick.onClick(view);
            }
        });


        //分区灯光控制 加速器拖动的条
        this.fenSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("蓝牙", "onStopTrackingTouch:" + seekBar.getProgress());
                View view = seekBar.getRootView();
                Map map = new HashMap();
                // Top-zone brightness in split mode, reported as "top_light"; fenSeekBar2 below
                // reports "bottom_light" the same way.
                map.put("index", "top_light");
                map.put("val", seekBar.getProgress());
                view.setTag(map);
                itemsOnClick.onClick(view);
            }
        });
        this.fenSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("蓝牙", "onStopTrackingTouch:" + seekBar.getProgress());
                View view = seekBar.getRootView();
                Map map = new HashMap();
                map.put("index", "bottom_light");
                map.put("val", seekBar.getProgress());
                view.setTag(map);
                itemsOnClick.onClick(view);
            }
        });

        //颜色板部分
        this.redSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The color is recomputed only when a drag ends, so one drag sends a single color
                // command instead of one per step.
                log("onStopTrackingTouch:" + seekBar.getProgress());
                //拖动完在去更新七彩条的值
                seekChange();
            }
        });


        this.greenSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // Same path as the red bar: seekChange reads all three bars, not just the one that
                // moved.
                log("onStopTrackingTouch:" + seekBar.getProgress());
                //拖动完在去更新七彩条的值
                seekChange();
            }
        });

        this.blueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //在拖动的过程里面
                LogFactory.e("colorView", "---progress---" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                log("onStopTrackingTouch:" + seekBar.getProgress());
                //拖动完在去更新七彩条的值
                seekChange();
            }
        });

        //添加颜色
        this.addColorBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // curColor comes only from the plate or the bars. A long-pressed saved color does
                // not change it, so pressing add after a long press stores the earlier curColor.
                if (CommonUtil.isStrNotEmpty(curColor)) {
                    // The duplicate check is an exact string match against the saved entries.
                    if (colorList.indexOf(curColor) == -1) { //如果未收录
                        // Holds the list at eight by dropping the oldest entry. With eight saved,
                        // adding a ninth removes index 0, shifts the rest down and puts the new
                        // color at index 7.
                        if (colorList.size() >= 8) {
                            colorList.remove(0);
                        }
                        colorList.add(curColor);
                        // Persists and redraws the list; curIndex and the slot border stay as they
                        // were.
                        refreshColor();
                    } else {
                        ((BaseActivity) mContext).showToast(mContext, "您的喜欢中已收录了该颜色啦！");
                    }
                } else {
                    ((BaseActivity) mContext).showToast(mContext, "请选择颜色");
                }
            }
        });

        //删除喜欢的颜色
        this.delColorBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Only selColorView sets curIndex, so the user has to tap a slot before deleting.
                if (curIndex != -1) { //选中一个颜色
                    colorList.remove(curIndex);
                    curIndex = -1;
                    refreshColor();
                    // Clears every slot border, because the selection was reset to -1.
                    for (int i = 0; i < colorLayout.size(); i++) {
                        colorLayout.get(i).setBackground(null);
                    }
                } else {
                    ((BaseActivity) mContext).showToast(mContext, "请选择颜色");
                }
            }
        });

        this.customerLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The map is set on the tapped layout itself, with an empty String as "val". Help
                // below works the same way under index "help".
                Map map = new HashMap();
                map.put("index", "customer");
                map.put("val", "");
                v.setTag(map);
                itemsOnClick.onClick(v);
            }
        });

        //帮助
        this.helpLay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Map map = new HashMap();
                map.put("index", "help");
                map.put("val", "");
                v.setTag(map);
                itemsOnClick.onClick(v);
            }
        });

        //选择模式
        this.radio1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Mode numbers are 1-based and match each button's position in modeButtons.
                setCheck(1, v);
            }
        });
        this.radio2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setCheck(2, v);
            }
        });
        this.radio3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setCheck(3, v);
            }
        });
        this.radio4.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setCheck(4, v);
            }
        });
        this.radio5.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setCheck(5, v);
            }
        });
        this.radio6.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setCheck(6, v);
            }
        });

        //选择喜欢的颜色
        this.colorLay1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // All eight slots share this handler; the slot's own tag gives the index.
                selColorView(v);
            }
        });
        this.colorLay2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });
        this.colorLay3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });
        this.colorLay4.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });
        this.colorLay5.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });
        this.colorLay6.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });
        this.colorLay7.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });
        this.colorLay8.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selColorView(v);
            }
        });

        //长按设置颜色
        this.colorLay1.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click when the finger lifts, and the slot becomes selected as well.
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay2.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay3.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay4.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay5.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay6.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay7.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });
        this.colorLay8.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                longClickSetColor(v);
                return false;
            }
        });

        //获取缓存的最喜欢颜色
        String colorStr = PreferenceUtil.getString("color-list", "");
        // Restores saved colors in their stored order by splitting on commas, the same separator
        // refreshColor writes.
        if (CommonUtil.isStrNotEmpty(colorStr)) {
            String[] arr = colorStr.split(",");
            for (int i = 0; i < arr.length; i++) {
                colorList.add(arr[i]);
            }
        }
        // Draws the loaded slots and, because refreshColor also saves, writes the same list
        // straight back to preferences.
        refreshColor();


        //设置弹出窗体的View
        this.setOutsideTouchable(true);
        this.setContentView(view);
        //设置弹出窗体的宽高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Matches the parent in both directions, so the dimmed background fills the screen. The
        // focusable setting below lets the popup take input focus while it is shown.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体背景和动画效果
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // The background is black with alpha 0xB0, which dims what lies behind the popup.
        this.setAnimationStyle(R.style.t7_color_anim);

    }


    /**
     * 刷新RGB
     *
     * @param r
     * @param g
     * @param b
     */
    public void refreshView(int r, int g, int b) {
        // Brings the labels, bars, colorArr and curColor in line with a color chosen outside the
        // bars, such as on the plate. It sends nothing itself; callers that want the light to
        // change call setLightColor afterwards.
        redTxt.setText("红(" + String.valueOf(r) + ")");
        greenTxt.setText("绿(" + String.valueOf(g) + ")");
        blueTxt.setText("蓝(" + String.valueOf(b) + ")");
        // setProgress does not end a drag, so onStopTrackingTouch and seekChange are not triggered
        // here.
        redSeek.setProgress(r);
        greenSeek.setProgress(g);
        blueSeek.setProgress(b);

        // Each channel string comes from NumUtil.tenToHex. For refreshColor and seekChange to draw
        // the color, "#" plus the three strings must be a form that Color.parseColor accepts,
        // which means two hex digits per channel.
        String c1 = NumUtil.tenToHex(r);
        String c2 = NumUtil.tenToHex(g);
        String c3 = NumUtil.tenToHex(b);
        colorArr[0] = c1;
        colorArr[1] = c2;
        colorArr[2] = c3;
        String colorR = "#" + c1 + c2 + c3;
        log("colorStr:=== " + colorR);
        curColor = colorR;
    }

    /***************RGB的数值改变***************/
    private void seekChange() {
        // Reads all three bars together, so a drag on any one bar resends the full color.
        int redV = redSeek.getProgress();
        int greenV = greenSeek.getProgress();
        int blueV = blueSeek.getProgress();

        String c1 = NumUtil.tenToHex(redV);
        String c2 = NumUtil.tenToHex(greenV);
        String c3 = NumUtil.tenToHex(blueV);
        colorArr[0] = c1;
        colorArr[1] = c2;
        colorArr[2] = c3;
        // The color is sent before the labels, curColor and plate are updated. setLightColor reads
        // only colorArr and the zone flags, so this order does not change what is sent.
        setLightColor(); //设置灯光的颜色

        redTxt.setText("红(" + redV + ")");
        greenTxt.setText("绿(" + greenV + ")");
        blueTxt.setText("蓝(" + blueV + ")");
        // For example, bars at 255, 136 and 0 give curColor "#FF8800" if tenToHex returns "FF",
        // "88" and "00".
        String colorStr = "#" + colorArr[0] + colorArr[1] + colorArr[2];
        log("--颜色值--" + colorStr);
        curColor = colorStr;
        // Syncs the plate with the bars. Color.parseColor throws IllegalArgumentException for a
        // string that is not in #RRGGBB or #AARRGGBB form.
        mViewPlate.setCenterColor(Color.parseColor(colorStr));
    }

    /**
     * 设置当前选中颜色
     */
    private void setLightColor() {
        //分区状态，top上位 bottom下位
        int top = Integer.parseInt(topRaido.getTag().toString());
        // Both flags are parsed as integers, so each tag must hold a plain digit such as 0 or 1.
        int bottom = Integer.parseInt(bottomRadio.getTag().toString());
        String type = "1";
        // With neither zone chosen, the user is prompted and the listener is not called.
        if (top == 0 && bottom == 0) {
            ((BaseActivity) mContext).showToast(mContext, "请选择设置分区");
            return;
        }
        // Zone type: both zones give "1", top only gives "2" and bottom only gives "3".
        if (top == 1 && bottom == 1) {
            type = "1";
        } else if (top == 1 && bottom == 0) {
            type = "2";
        } else if (top == 0 && bottom == 1) {
            type = "3";
        }
        // A throwaway View carries the map. Besides "index" and "val", it holds the shared
        // colorArr and the zone type string.
        View view = new View(mContext);
        Map map = new HashMap();
        map.put("index", "color");
        map.put("val", "");
        map.put("colorArr", colorArr);
        map.put("type", type);
        view.setTag(map);
        listener.onClick(view);
    }

    /**
     * Every message goes to the error log level under one tag.
     */
    private void log(String obj) {
        Log.e("氛围灯", obj);
    }

    /**
     * 选择喜欢的颜色
     *
     * @param view
     */
    private void selColorView(android.view.View view) {
        // Clears every border first, so only one slot is outlined at a time.
        for (int i = 0; i < colorLayout.size(); i++) {
            colorLayout.get(i).setBackground(null);
        }
        // The tag is the slot's 0-based position. It is stored in curIndex for delColorBtn and
        // picks the slot to outline.
        int index = Integer.parseInt(view.getTag().toString());
        curIndex = index;
        colorLayout.get(index).setBackground(mContext.getResources().getDrawable(R.drawable.white_border_bg));
    }

    /**
     * 长按设置颜色
     *
     * @param view
     */
    private void longClickSetColor(android.view.View view) {
        // The slot position indexes colorList directly, so it must be below colorList.size().
        int index = Integer.parseInt(view.getTag().toString());
        String color = colorList.get(index);
        if (CommonUtil.isStrNotEmpty(color)) {
            // Removes "#" and splits the remaining six characters into two-character channels,
            // upper-cased; "#ff8800" becomes FF, 88 and 00. Only colorArr changes: curColor, the
            // bars and the plate keep their old values.
            String pureColor = color.replace("#", "");
            String c1 = pureColor.substring(0, 2);
            String c2 = pureColor.substring(2, 4);
            String c3 = pureColor.substring(4, 6);
            colorArr[0] = c1.toUpperCase();
            colorArr[1] = c2.toUpperCase();
            colorArr[2] = c3.toUpperCase();
            log("-color-:" + pureColor + "c1:" + colorArr[0] + "c2:" + colorArr[1] + "c3:" + colorArr[2]);
            setLightColor();
        }

    }


    /**
     * 刷新颜色列表
     */
    private void refreshColor() {
        // Joins the entries with commas and no trailing comma, so three colors give the form
        // "a,b,c", which the constructor's split reads back.
        StringBuffer colorStr = new StringBuffer();
        for (int i = 0; i < colorList.size(); i++) {
            colorStr.append(colorList.get(i));
            if (i != colorList.size() - 1) {
                colorStr.append(",");
            }
        }
        // Saves on every redraw, so adding, deleting and the constructor's first draw all persist
        // the list.
        PreferenceUtil.commitString("color-list", colorStr.toString());
        log("==colorStr==" + colorStr.toString());
        //隐藏所有颜色
        for (int i = 0; i < colorLayout.size(); i++) {
            // Hides all eight slots first, so a slot left over after a delete disappears.
            colorLayout.get(i).setVisibility(android.view.View.INVISIBLE);
        }

        // Works out to the smaller of size and 8: with 3 colors, slots 0 to 2 show; with 10 loaded
        // from preferences, only the first 8 do, because only eight slots exist.
        int num = colorList.size() < 9 ? colorList.size() : 8;
        //展示对应颜色
        for (int i = 0; i < num; i++) {
            colorLayout.get(i).setVisibility(android.view.View.VISIBLE);
            // Color.parseColor throws for any saved string it cannot read.
            colorLayoutin.get(i).setBackgroundColor(Color.parseColor(colorList.get(i)));
        }
    }


    /**
     * 设置模式
     *
     * @param index
     * @param view
     */
    private void setCheck(int index, android.view.View view) {
        // Clears all six buttons and then checks one, so exactly one mode button shows as checked.
        for (RadioButton item : modeButtons) {
            item.setChecked(false);
        }
        modeButtons.get(index - 1).setChecked(true);
        Map map = new HashMap();
        map.put("index", "model");
        // "val" is the tapped button's own tag, not the mode number, so the listener receives
        // whatever tag that button carries.
        map.put("val", view.getTag());
        android.view.View view1 = new android.view.View(mContext);
        view1.setTag(map);
        listener.onClick(view1);
    }


}
