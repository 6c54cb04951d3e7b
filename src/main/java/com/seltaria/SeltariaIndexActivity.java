/*
 * Shows a light's settings as its popup reports them. init builds one LightSetModelView with this
 * activity as both its context and its click listener, and loadData opens it once the layout is
 * attached; the button opens it again later. Each popup action lands in onClick, which stores the
 * value and then redraws every row through showState. showState uses the views from findView, so
 * findView must run before init.
 */
package com.seltaria;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.lc_dvr.HelpActivity;
import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.seltaria.view.LightSetModelView;

import java.util.Map;

/**
 * The screen that the mini program's event "seltaria" opens. It opens the settings popup
 * (LightSetModelView) with itself as the listener, keeps each setting the popup reports as the
 * light's current state and shows it; "customer" dials the dealer, "help" opens HelpActivity.
 */
public class SeltariaIndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zone names by the popup's colour "type": 1 both, 2 top, 3 bottom.
     */
    private static final String[] ZONES = {"", "全部", "上区", "下区"};

    private TextView stateLight;
    private TextView stateSound;
    private TextView stateAll;
    private TextView stateTop;
    private TextView stateBottom;
    private TextView stateColor;
    private TextView stateModel;
    private View stateSwatch;
    private Button lightSetBtn;
    private LightSetModelView lightSetModelView;

    /**
     * The last value the popup reported for each setting; false, 0 or empty until the first
     * report, and showState prints them as they stand.
     */
    private boolean lightOn;
    private int sound;
    private int allLight;
    private int topLight;
    private int bottomLight;
    private String color = "";
    private String zone = "";
    private String model = "";

    @Override
    protected int setViewId() {
        return R.layout.activity_seltaria_index;
    }

    @Override
    protected void findView() {
        stateLight = findViewById(R.id.stateLight);
        stateSound = findViewById(R.id.stateSound);
        stateAll = findViewById(R.id.stateAll);
        stateTop = findViewById(R.id.stateTop);
        stateBottom = findViewById(R.id.stateBottom);
        stateColor = findViewById(R.id.stateColor);
        stateModel = findViewById(R.id.stateModel);
        stateSwatch = findViewById(R.id.stateSwatch);
        lightSetBtn = findViewById(R.id.lightSetBtn);
    }

    @Override
    protected void init() {
        // Built once and reused by every showSetting call.
        lightSetModelView = new LightSetModelView(this, this);
        showState();
    }

    @Override
    protected void initEvents() {
        lightSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetting();
            }
        });
    }

    @Override
    protected void loadData() {
        // the popup needs the window, which is attached after onCreate
        lightSetBtn.post(new Runnable() {
            @Override
            public void run() {
                showSetting();
            }
        });
    }

    private void showSetting() {
        // The call posted by loadData and a tap on the button can both arrive, so a popup that is
        // already showing is not shown again.
        if (!lightSetModelView.isShowing()) {
            lightSetModelView.showAtLocation(lightSetBtn, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Every action of the popup: the view's tag is a map with "index" and "val".
     */
    @Override
    public void onClick(View v) {
        // The tag must be a Map, and for sound and the three brightness keys val must be an
        // Integer, or the casts throw.
        Map map = (Map) v.getTag();
        String index = (String) map.get("index");
        Object val = map.get("val");
        if ("control".equals(index)) {
            // On only when val prints as "1", e.g. Integer 1 or "1"; any other value turns the
            // light off.
            lightOn = "1".equals(val.toString());
        } else if ("sound".equals(index)) {
            sound = (Integer) val;
        } else if ("all_light".equals(index)) {
            allLight = (Integer) val;
        } else if ("top_light".equals(index)) {
            topLight = (Integer) val;
        } else if ("bottom_light".equals(index)) {
            bottomLight = (Integer) val;
        } else if ("color".equals(index)) {
            String[] colorArr = (String[]) map.get("colorArr");
            // Each entry is pasted in as it is, so {"FF","80","00"} gives "#FF8000"; showState
            // passes this to Color.parseColor, which needs six or eight hex digits after '#'.
            color = "#" + colorArr[0] + colorArr[1] + colorArr[2];
            // type is a numeric string that indexes ZONES: "2" gives 上区, "0" gives an empty zone,
            // and anything above 3 throws.
            zone = ZONES[Integer.parseInt((String) map.get("type"))];
        } else if ("model".equals(index)) {
            model = val.toString();
        } else if ("customer".equals(index)) {
            call();
        } else if ("help".equals(index)) {
            startActivity(new Intent(this, HelpActivity.class));
        }
        // Runs for every index, including customer, help and unknown ones, which only redraw the
        // unchanged values.
        showState();
    }

    /**
     * Dials the dealer phone kept by the login; nothing without one.
     */
    private void call() {
        String phone = PreferenceUtil.getString("cusphone", "");
        // With no number saved under cusphone, or an empty one, no dialer opens.
        if (CommonUtil.isStrEmpty(phone)) return;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void showState() {
        stateLight.setText("灯光: " + (lightOn ? "开" : "关"));
        stateSound.setText("音效: " + sound);
        stateAll.setText("整体亮度: " + allLight);
        stateTop.setText("上区亮度: " + topLight);
        stateBottom.setText("下区亮度: " + bottomLight);
        stateColor.setText("颜色: " + color + " " + zone);
        // Before any colour is picked, color is empty, which Color.parseColor cannot read, so the
        // swatch stays transparent.
        stateSwatch.setBackgroundColor(color.isEmpty() ? Color.TRANSPARENT : Color.parseColor(color));
        stateModel.setText("模式: " + model);
    }
}
