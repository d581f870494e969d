package com.jaredrummler.android.colorpicker;

/**
 * Stand-in for the colour picker's ColorPickerDialogListener.
 */
public interface ColorPickerDialogListener {
    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
