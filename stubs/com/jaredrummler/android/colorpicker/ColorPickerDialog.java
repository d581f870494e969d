package com.jaredrummler.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for a colour picker dialog (ColorPickerDialog): a swatch, A/R/G/B
 * sliders and a hex field pick any colour from the "color" argument; Select reports it to the
 * listener, every dismissal reports the dismissal.
 */
public class ColorPickerDialog extends DialogFragment {
    /** Preset colours (Material 500). */
    public static int[] MATERIAL_COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B,
            0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFF9E9E9E};

    public ColorPickerDialogListener colorPickerDialogListener;
    public int color;
    public View swatch;
    public final SeekBar[] bars = new SeekBar[4];
    public EditText hexInput;
    private boolean updating;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean alpha = args.getBoolean("alpha");
        color = args.getInt("color", 0xFF000000) | (alpha ? 0 : 0xFF000000);
        Context context = activity;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        // Only the A/R/G/B slider view is built, so MATERIAL_COLORS and any preset arguments go
        // unused, unlike the library, whose builder defaults to a grid of preset colours and whose
        // custom view is a saturation panel with hue and alpha bars.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        swatch = new View(context);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad);
        for (int i = alpha ? 0 : 1; i < 4; i++) {
            final int shift = 24 - 8 * i;
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText("ARGB".substring(i, i + 1));
            row.addView(label, pad, LinearLayout.LayoutParams.WRAP_CONTENT);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        color = (color & ~(0xFF << shift)) | (progress << shift);
                        show(true);
                    }
                }

                public void onStartTrackingTouch(SeekBar bar) {
                }

                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(row);
        }
        hexInput = new EditText(context);
        hexInput.setSingleLine();
        hexInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString().replace("#", "");
                if (updating || text.isEmpty() || text.length() > 8) {
                    return;
                }
                try {
                    int value = (int) Long.parseLong(text, 16);
                    color = text.length() <= 6 || !alpha ? value | 0xFF000000 : value;
                    show(false);
                } catch (NumberFormatException e) {
                    // not a colour yet
                }
            }
        });
        layout.addView(hexInput);
        show(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(args.getInt("selectedButtonText", android.R.string.ok), (d, which) -> {
                    // With no listener the choice is dropped here, where the library throws
                    // IllegalStateException when the activity does not implement
                    // ColorPickerDialogListener.
                    if (listener() != null) {
                        listener().onColorSelected(args.getInt("id"), color);
                    }
                });
        if (args.getInt("dialogTitle") != 0) {
            builder.setTitle(args.getInt("dialogTitle"));
        }
        return builder.create();
    }

    @Override
    public void onDismiss() {
        if (listener() != null) {
            listener().onDialogDismissed(getArguments().getInt("id"));
        }
    }

    public ColorPickerDialogListener listener() {
        return colorPickerDialogListener != null ? colorPickerDialogListener
                : activity instanceof ColorPickerDialogListener ? (ColorPickerDialogListener) activity : null;
    }

    public void show(boolean hex) {
        updating = true;
        swatch.setBackgroundColor(color);
        for (int i = 0; i < 4; i++) {
            if (bars[i] != null) {
                bars[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
            }
        }
        if (hex) {
            hexInput.setText(String.format("%08x", color));
        }
        updating = false;
    }
}
