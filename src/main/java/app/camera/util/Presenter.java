/*
 * Runs the photo filter slider panel of a CameraActivity and stores colour palettes. When a slider
 * reports a change, seekbarListener rebuilds a filter chain from the seven slider values through
 * applyFilters, stores a filtered copy of CameraGlobals.originalBitmap as the edited bitmap and
 * asks the activity to redraw. Palettes are saved as JSON in palettes.json; loading tries that
 * file first and falls back to the legacy palettes file via PaletteInputStream.
 */
package app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.android.ColorNightVisionEffect.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import app.analytics.core.Analytics;
import app.camera.util.gl.CameraEffect;
import app.camera.ui.CameraActivity;
import app.camera.ui.LayoutAnimationListener;

public abstract class Presenter {
    /**
     * Used by refreshPalettes only while palettes is empty, and unlocked by updateTakePhotoLock.
     */
    public CameraEffect overlay;
    public Filter filterChain;
    public List<CameraEffect> palettes = new ArrayList<>();
    public CameraActivity container;
    public TabHost tabHost;
    public Preference_Seekbar brightnessBar;
    public Preference_Seekbar saturationBar;
    public Preference_Seekbar redBar;
    public Preference_Seekbar greenBar;
    public Preference_Seekbar blueBar;
    public Preference_Seekbar contrastBar;
    public Preference_Seekbar opacityBar;

    /**
     * Recycles the previous edited bitmap before checking the original, then rebuilds it as a
     * filtered copy; on a missing or recycled original it returns after that recycling, without
     * rebuilding or redrawing.
     */
    public Preference_Seekbar.OnValueChangedListener seekbarListener = new Preference_Seekbar.OnValueChangedListener() {
        @Override
        public void onValueChanged( float value ) {
            AppUtils.recycleBitmap(CameraGlobals.editedBitmap);
            if (CameraGlobals.originalBitmap == null) return;
            if (CameraGlobals.originalBitmap.isRecycled()) return;
            CameraGlobals.editedBitmap = applyFilters(CameraGlobals.originalBitmap, true);
            if (container.videoRecorder != null) container.videoRecorder.backgroundDirty = true;
            container.redrawImage();
        }
    };

    public Presenter(CameraActivity container ) {
        this.container = container;
    }

    public boolean locked = false;

    public final void hideView(int resid) {
        View v = container.findViewById(resid);
        if (v != null) v.setVisibility(View.GONE);
    }
    /**
     * Adds sub-filters in a fixed order (brightness, colour overlay, saturation, contrast,
     * vignette), one only for each non-zero slider. With editedBitmap true the source is copied
     * and left untouched; otherwise it is filtered in place and the same instance returned.
     */
    public Bitmap applyFilters(Bitmap originalBitmap, boolean editedBitmap) {
        filterChain = new Filter();
        // Slider progress is truncated toward zero, so 12.7 becomes 12 and -0.4 becomes 0, which
        // skips that sub-filter.
        int brightnessBar = (int) this.brightnessBar.getProgress();
        int saturationBar = (int) this.saturationBar.getProgress();
        int redBar = (int) this.redBar.getProgress();
        int greenBar = (int) this.greenBar.getProgress();
        int blueBar = (int) this.blueBar.getProgress();
        int contrastBar = (int) this.contrastBar.getProgress();
        int opacityBar = (int) this.opacityBar.getProgress();
        if (brightnessBar != 0) filterChain.addSubFilter(new BrightnessSubFilter(brightnessBar));
        // Each channel is scaled by 1/100 at depth 100: red 50, green 0 and blue -20 give 0.5, 0
        // and -0.2.
        if (redBar != 0 || greenBar != 0 || blueBar != 0) { // add color overlay filter
            filterChain.addSubFilter(new ColorOverlaySubFilter(100, redBar / 100f, greenBar / 100f, blueBar / 100f));
        }
        if (saturationBar != 0) {
            float saturation = 0f;
            // Negative values scale down to 0 at -100 (-50 gives 0.5); positive ones rise faster,
            // 30 giving 1.5 and 60 giving 2.0.
            if (saturationBar < 0) saturation = (saturationBar / 100f) + 1;
            else saturation = 1f + (saturationBar / 60f);
            filterChain.addSubFilter(new SaturationSubFilter(saturation));
        }
        if (contrastBar != 0) {
            // The 1.4 base applies only when the slider is non-zero, since zero adds no contrast
            // sub-filter: -35 gives 0.9, -70 gives 0.4 and 10 gives 1.9.
            float acontrast = 1.4f;
            if (contrastBar < 0) acontrast += contrastBar / 70f;
            else acontrast += contrastBar / 20f;
            filterChain.addSubFilter(new ContrastSubFilter(acontrast));
        }
        if (opacityBar != 0) { // add vignette filter
            // Maps 0..100 onto 0..255 with truncation, so 50 gives 127 and 100 gives 255.
            filterChain.addSubFilter(new VignetteSubFilter(container, (int) (opacityBar * 255f / 100f)));
        }
        if (editedBitmap) { // filter bitmap
            // A mutable copy in the source's config, so the original stays unfiltered for the next
            // rebuild.
            Bitmap filteredBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            filterChain.processFilter(filteredBitmap);
            return filteredBitmap;
        }
        else {
            filterChain.processFilter(originalBitmap);
            return originalBitmap;
        }
    }
    /**
     * Refreshes the overlay's two programs only when there are no palette effects; otherwise it
     * refreshes only the palette effects. With neither, it does nothing.
     */
    public void refreshPalettes() {
        if (palettes.size() == 0 && overlay != null) {
            overlay.refresh(overlay.program);
            overlay.refresh(overlay.blurProgram);
        }
        else for (CameraEffect effect : palettes) {
            effect.refresh(effect.program);
            effect.refresh(effect.blurProgram);
        }
    }

    /**
     * Returns the palette from palettes.json when it parses to non-null, without setting
     * Palette.current; otherwise rebuilds Palette.current from the legacy file, or from a single
     * default entry.
     */
    public final Palette loadPalette(Context context) {
        Palette cpalette = null;
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput("palettes.json");
        }
        catch (FileNotFoundException e) {
            // no saved palettes yet
        }
        if ( inputStream != null ) {
            String ret = null;
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // Every line, the first included, is prefixed with a newline; JSON parsing ignores
                // that leading whitespace.
                while ( (receiveString = bufferedReader.readLine()) != null )
                    stringBuilder.append("\n").append(receiveString);
                inputStream.close();
                ret = stringBuilder.toString();
            }
            catch (Exception e) {
                Analytics.logException(e);
            }
            // JSON null, which savePalette writes for a null palette, parses to null and falls
            // through to the legacy loader; malformed JSON throws out of fromJson.
            if (ret != null) {
                Gson gson = new Gson();
                cpalette = gson.fromJson(ret, Palette.class);
            }
        }

        if(cpalette != null)
            return cpalette;

        // Reset before the legacy read, because PaletteInputStream appends the palettes it decodes
        // straight into Palette.current.
        Palette.current = new Palette();
        try
        {
            FileInputStream fis = context.openFileInput("palettes");
            ObjectInputStream ois = new PaletteInputStream(fis);
            // The returned object is discarded; the decoded entries arrive through
            // Palette.current, and any exception from the read is swallowed below.
            ois.readObject(); ois.close();
            fis.close();
        } catch (Exception e) {
            // legacy palettes missing or unreadable
        }
        // A fresh install (or a reset) starts with one palette of the default colours.
        if (Palette.current.swatches.isEmpty()) Palette.current.swatches.add(Palette.current.new Entry("Default"));
        return Palette.current;
    }

    /**
     * Hides the take-photo lock view either way; only when locked is the overlay also unlocked, so
     * it must then be non-null.
     */
    public void updateTakePhotoLock() {
        if(locked) {
            overlay.unlock();
            container.findViewById(R.id.take_photo_locked).setVisibility(View.GONE);
        }
        else container.findViewById(R.id.take_photo_locked).setVisibility(View.GONE);
    }



    /**
     * Replaces any earlier palettes.json in private mode; a null palette is written as JSON null,
     * and failures are logged and return false.
     */
    public boolean savePalette(Context context, Palette palette) {
        Gson gson = new Gson();
        String ret;
        if(palette == null) ret = gson.toJson(JsonNull.INSTANCE);
        else ret = gson.toJson(palette);

        try {
            OutputStreamWriter outputStreamWriter;
            outputStreamWriter = new OutputStreamWriter(context.openFileOutput("palettes.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(ret);
            outputStreamWriter.close();
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }


    /**
     * The tab_tag string resource is both the tab's tag and its label; a tab_icon of -1 hides the
     * icon, and resid is the content view id.
     */
    public void addTab(Context context, TabHost tab_host, int tab_tag, int tab_icon, int resid) {
        TabHost.TabSpec spec = tab_host.newTabSpec(context.getString(tab_tag));
        View tabIndicator = LayoutInflater.from(tab_host.getContext())
                .inflate(R.layout.tab_layout, null, false);
        ImageView imageView = (ImageView)tabIndicator.findViewById(R.id.tabIcon);
        if (tab_icon != -1) imageView.setImageResource(tab_icon);
        else {
            imageView.setVisibility(View.GONE);
        }
        TextView textView = (TextView)tabIndicator.findViewById(R.id.textView);
        textView.setText(tab_tag); spec.setIndicator(tabIndicator);
        spec.setContent(resid);
        tab_host.addTab(spec);
    }

    /**
     * Shows the sliders panel on its settings tab.
     */
    public void show() {
        View sliders = container.findViewById(R.id.sliders_container);
        sliders.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutAnimationListener(container.rotationController, 100, (ViewGroup) sliders));
        sliders.setVisibility(View.VISIBLE);
        tabHost.setCurrentTab(1);
    }

    /** Puts the panel back on the effect tab. */
    public void hide() {
        if (tabHost != null) tabHost.setCurrentTab(0);
    }

    /**
     * Closes an open popup or exposure panel; true when there was one.
     */
    public boolean handleBack() {
        View popup = container.findViewById(R.id.popup_container);
        View exposure = container.findViewById(R.id.exposure_container);
        // Both views must exist in the layout, since neither lookup is null-checked.
        if (popup.getVisibility() != View.VISIBLE && exposure.getVisibility() != View.VISIBLE) return false;
        container.closePanels(true);
        return true;
    }

    /** Closes the open panels before a capture. */
    public void onTakePhoto() {
        container.closePanels(true);
    }
}
