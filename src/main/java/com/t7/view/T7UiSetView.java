/*
 * Shows a full-screen popup with a wheel of UIModel titles. The wheel starts at the first model
 * whose id matches the given id. On confirm it hands the selected UIModel itself to the caller's
 * listener as the confirm button's tag, then dismisses. Close, or a tap above pop_layout,
 * dismisses without reporting.
 */
package com.t7.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.lc.device.R;
import com.t7.util.UIModel;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class T7UiSetView extends PopupWindow {

    private LoopView loopView;
    private Context mContext;
    private View view;
    private Button closeBtn,confirmBtn;
    /**
     * uiId stores the constructor id. selPosition is the index into list of the currently centred
     * title.
     */
    private int uiId,selPosition;
    private List<UIModel> list;
    private View.OnClickListener listener;

    public T7UiSetView(Context mContext, View.OnClickListener itemsOnClick, List<UIModel> models,int id) {
        super();
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_t7ui_layout, null);
        this.listener=itemsOnClick;
        this.mContext=mContext;
        this.list=models;
        this.uiId=id;
        closeBtn=(Button)view.findViewById(R.id.closeBtn);
        confirmBtn=(Button)view.findViewById(R.id.confirmBtn);
        loopView=(LoopView)view.findViewById(R.id.loopView);
        List<String> titleList=new ArrayList<String>();
        int index=0;
        // Titles keep the order of models, so a wheel position is also an index into list.
        for (int i=0;i<models.size();i++){
            UIModel uiModel=models.get(i);
            titleList.add(uiModel.getTitle());
        }
        // This is a linear search for the first match. For example, ids [5,7,9] with id 7 give
        // index 1. If nothing matches, index stays 0.
        for (int i=0;i<models.size();i++){
            if(models.get(i).getId()==id){
                index=i;
                break;
            }
        }
        loopView.setItems(titleList);
        loopView.setTextSize(16);
        loopView.setCurrentPosition(index);
        // Set to match the wheel's start, so confirming without scrolling returns the preselected
        // model.
        selPosition=index;
        loopView.setCenterTextColor(mContext.getResources().getColor(R.color.normal_yellow));
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogFactory.e("UI","--当前选中了--"+index);
                selPosition=index;
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the UIModel object from list, not its title or id. An empty models
                // list makes this get throw.
                view.setTag(list.get(selPosition));
                itemsOnClick.onClick(view);
                // Dismissed only after the listener returns.
                dismiss();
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
        this.setOutsideTouchable(true);
        //设置弹出窗体背景和动画效果
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setAnimationStyle(R.style.t7_color_anim);
        //添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top is in root coordinates. A release above it counts as outside
                // the panel.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root, so ACTION_UP is delivered and nothing beneath
                // receives it.
                return true;
            }
        });
    }
}
