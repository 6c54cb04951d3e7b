package com.seltaria.view;

/**
 * Holds the listener type of the colour plate (ColorPickerView).
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        /**
         * @param color the picked colour as 0xAARRGGBB
         */
        void colorChanged(int color);
    }
}
