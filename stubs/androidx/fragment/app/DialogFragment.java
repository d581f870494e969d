package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stand-in for AndroidX DialogFragment: a fragment added without a container shows its dialog;
 * when the dialog goes away the fragment leaves its manager.
 */
public class DialogFragment extends Fragment {
    /** mDismissed. */
    public boolean h0;
    /** mShownByMe. */
    public boolean i0;

    public Dialog dialog;

    /** onCreateDialog: subclasses build their dialog. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(activity);
    }

    /** Called by the manager once the fragment is added. */
    public void showDialog() {
        dialog = onCreateDialog(null);
        dialog.setOnDismissListener(d -> {
            h0 = true;
            if (manager != null) {
                manager.remove(this);
            }
            onDismiss();
        });
        dialog.show();
    }

    /** The dialog went away. */
    public void onDismiss() {
    }
}
