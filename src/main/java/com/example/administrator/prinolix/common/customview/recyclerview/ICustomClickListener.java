/*
 * Callback for clicks and long clicks that carries a position, a type code and optional extra
 * arguments.
 */
package com.example.administrator.prinolix.common.customview.recyclerview;

import android.view.View;

public interface ICustomClickListener{
    void onClick(View view,int pos,int type,Object... args);

    void onLongClick(View view,int pos,int type,Object... args);
}
