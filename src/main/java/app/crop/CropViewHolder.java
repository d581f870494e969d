/*
 * Holds a UCropView in a final field as a CropViewProvider; it declares no methods of its own.
 */
package app.crop;

import com.yalantis.ucrop.view.UCropView;

import app.common.core.callback.CropViewProvider;

public class CropViewHolder implements CropViewProvider
{
    public final UCropView cropView;

    public CropViewHolder(final UCropView cropView) {
        this.cropView = cropView;
    }
}
