/*
 * Compound view that inflates view_type into itself and exposes the root RelativeLayout and the
 * type TextView as public fields for callers to fill. The one- and two-argument constructors chain
 * to the three-argument one, so inflation and lookup run once whichever constructor is used.
 */
package com.example.administrator.lc_dvr.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lc.device.R;

public class FindTypeView extends RelativeLayout {

    /** 根布局 */
    public RelativeLayout rootRel;

    /** 类型 */
    public TextView typeTxt;


    public FindTypeView(Context context) {
        this(context, null);
    }

    public FindTypeView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FindTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing this as the root attaches the layout's views to this view, which is why
        // findViewById on this finds them right after.
        View.inflate(context, R.layout.view_type, this);

        rootRel = (RelativeLayout) findViewById(R.id.rootRel);
        typeTxt = (TextView) findViewById(R.id.typeTxt);

        setListener();
    }

    /**
     * 设置监听器
     */
    private void setListener() {

    }

}
