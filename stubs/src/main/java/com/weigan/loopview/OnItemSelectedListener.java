// Stand-in for the LoopView wheel picker library (com.weigan.loopview): the selection callback.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
