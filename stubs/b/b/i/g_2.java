package b.b.i;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stand-in for AndroidX AppCompatCheckBox (R8 name b.b.i.g_2): the platform CheckBox.
 */
public class g_2 extends CheckBox {
    public g_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
