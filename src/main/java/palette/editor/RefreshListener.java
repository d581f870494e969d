package palette.editor;

import b.x.a.e_2;

public class RefreshListener implements e_2.h_2 {
    /**
     * Keeps the fragment so the refresh indicator can be reached.
     */
    public final GradientEditorFragment fragment;

    public RefreshListener(GradientEditorFragment fragment) {
        this.fragment = fragment;
    }

}
