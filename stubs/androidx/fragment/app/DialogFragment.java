package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stand-in for AndroidX DialogFragment: a fragment added without a container shows its dialog;
 * when the dialog goes away the fragment leaves its manager.
 */
public class DialogFragment extends Fragment {
    public boolean mDismissed;
    public boolean mShownByMe;

    public Dialog dialog;

    /** onCreateDialog: subclasses build their dialog. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(activity);
    }

    /** Called by the manager once the fragment is added. */
    public void showDialog() {
        dialog = onCreateDialog(null);
        dialog.setOnDismissListener(d -> {
            mDismissed = true;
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
