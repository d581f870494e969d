package c.f.a.a;

/**
 * Stand-in for the colour picker's ColorPickerDialogListener (R8 name c.f.a.a.g).
 */
public interface g_2 {
    /** onColorSelected. */
    void B(int dialogId, int color);

    /** onDialogDismissed. */
    void o(int dialogId);
}
