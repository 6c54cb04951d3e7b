package com.flyco.dialog.listener;

/**
 * Stand-in for FlycoDialog's button listener (the library is not served by a registry).
 */
public interface OnBtnClickL {
    void onBtnClick();
}
