/*
 * Night-vision GL camera effect that passes noise level, colour mode, tile grid size and per-tile
 * low and high histogram bounds to its shader as uniforms, and keeps a 256×1 grey lookup texture
 * built from a gain curve. Tab and slider callbacks set up in addSliders change the fields that
 * setUniforms reads. A gain change rebuilds the bitmap and marks it dirty, and the next
 * setUniforms call uploads it once initTextures has given it a texture id. accumulateHistogram
 * blends new per-tile bins into the stored bounds with a time-based weight and records the grid
 * size used for the uniform array uploads.
 */
package com.draralix.CameraApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.camera.util.EffectControls;
import app.camera.util.Presenter;
import app.camera.util.gl.CameraEffect;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.prefs.ListItem;
import app.camera.ui.CameraActivity;
import app.render.GlTrace;

import app.analytics.core.Analytics;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CnvEffect extends CameraEffect implements EffectControls {
    /**
     * Implemented in the native library loaded by the static block below; results are written into
     * the two caller-supplied int arrays.
     */
    public native static void frameHistogram(byte[] yuv, int  w, int  h, int num, int [] bins1, int [] bins2);
    public native static void bitmapHistogram(Bitmap bitmap, int w, int h, int num, int [] bins1, int [] bins2);

    public static int instanceCount = 0;
    public CameraSettings.Size2 frameSize;
    /**
     * tileCount follows the tiles slider, while tileSize is the grid size last passed to
     * accumulateHistogram and is the one the shader receives.
     */
    public int tileCount = 1,noiseLevel = 0,lutTextureId = -1,colorMode = 0,tileSize = 1;
    /**
     * Each array holds 64 entries, which covers an 8×8 grid, the largest value the tiles slider
     * offers.
     */
    public int[] binsLow, binsHigh;
    public float[] lowHistogram, highHistogram;
    public boolean lutDirty = false;
    public Bitmap lutBitmap;
    public float[] lutBuffer = new float[256];

    /**
     * Both are reset by the tiles slider when the grid size changes.
     */
    public boolean needsRefresh = true;
    public long lastUpdateTime = 0;
    static {System.loadLibrary("plasma");}

    public CnvEffect(CameraActivity c) {
        super(c,"Night vision",com.draralix.android.ColorNightVisionEffect.R.drawable.checkbox_drawable);
        // One texel per grey level, in a single row.
        lutBitmap = Bitmap.createBitmap(256,1, Bitmap.Config.ARGB_8888);
        buildLut(50);

        for( int i = 0; i < 256; i++) lutBuffer[i] = 0;

        binsLow = new int[64];
        binsHigh = new int[64];
        lowHistogram = new float[64];
        highHistogram = new float[64];

        // Each tile's bounds start as the full 0 to 255 range.
        for( int i = 0; i < 64; i++ ){
            lowHistogram[i] = 0;
            highHistogram[i] = 255;
        }
    }
    @Override
    public void loadShaders(){
        program = loadProgram("nightVision.frag.glsl","fbo.vert.glsl");
        blurProgram = loadProgram("blur.frag.glsl","blur.vert.glsl");
    }
    @Override
    public void initTextures(){
        try{
            // If this throws, the id stays -1 and setUniforms never re-uploads the lookup bitmap.
            lutTextureId = textures.addExtraTexture(lutBitmap,"lut",false,false);
        }catch(Exception e){
            Analytics.logException(e);
        }
    }
    @Override public void attachSettings(CameraSettings cs){
        frameSize = cs.getSize(this);
    }
    @Override
    public void setFboAttributes(int id){
        // The FBO pass receives only the noise level.
        int h = GLES20.glGetUniformLocation(id,"noise");
        GLES20.glUniform1i(h,noiseLevel);
        GlTrace.trace("setFboAttributes");
    }
    @Override
    public void setUniforms(int id){
        GLES20.glUniform1i(GLES20.glGetUniformLocation(id,"noise"),noiseLevel);
        int h = GLES20.glGetUniformLocation(id,"mode");
        GLES20.glUniform1i(h,colorMode);
        h = GLES20.glGetUniformLocation(id,"size");
        GLES20.glUniform1i(h,tileSize);
        h = GLES20.glGetUniformLocation(id,"h_low");
        // Only the first tileSize*tileSize bounds are sent; for a size of 3 that is 9 entries, so
        // the size must stay at 8 or below to fit the 64-entry arrays.
        GLES20.glUniform1fv(h,tileSize*tileSize,lowHistogram,0);
        h = GLES20.glGetUniformLocation(id,"h_high");
        GLES20.glUniform1fv(h,tileSize*tileSize,highHistogram,0);

        /*Re-upload LUT bitmap texture when it changed*/
        if(lutDirty && lutTextureId != -1){
            textures.updateTexture(lutTextureId,lutBitmap,false);
            lutDirty = false;
        }
    }
    public void buildLut(float contrast) {
        // Gamma exponent from the gain slider: 50 gives 1, 100 gives 0.25 (brighter), and 0 gives
        // 4 (darker). At 100, entry 128 becomes (0.5^0.25)*255 ≈ 214.
        float g = (float) Math.pow(4.0, 1.0 - contrast/50.0);
        for(int i = 0; i < 256;i++) {
            // Dividing by 256 rather than 255 keeps the top entry below 255; at contrast 50 entry
            // 255 maps to 254.
            int b = (int)(Math.pow(i / 256.0, g) * 255.0);
            lutBitmap.setPixel(i,0,Color.argb(255,b,b,b));
        }
        // Marks the bitmap so the next setUniforms call pushes it to the GPU.
        lutDirty = true;
    }
    public void addSliders(Presenter presenter){
        LayoutInflater inflate = (LayoutInflater) (activity
                .getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View parent = inflate.inflate(com.draralix.android.ColorNightVisionEffect.R.layout.effect_sliders, null);
        /*Color Mode Tabbar*/{
            Horizontal_items tab = (Horizontal_items) parent.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.id_color_mode);
            List<String> colorModes = Arrays.asList(activity.getResources().getStringArray(com.draralix.android.ColorNightVisionEffect.R.array.cnv_color_modes));

            ListItem.ItemCallback listener = new ListItem.ItemCallback() {
                @Override
                public boolean isLocked(ListItem mode, int pos) {
                    return false;
                }

                @Override
                public void selectItem(ListItem mode) {
                    // Labels map to 0 for Color, 1 for Green and 2 for anything else, matching
                    // getModeName.
                    if (mode.label.equalsIgnoreCase("Color")) {
                        colorMode = 0;
                    } else if (mode.label.equalsIgnoreCase("Green")) {
                        colorMode = 1;
                    } else {
                        colorMode = 2;
                    }
                    // Redraws so the new mode shows at once.
                    activity.redrawImage();
                }

                @Override
                public void showLock(ListItem mode) {

                }
            };

            if (colorModes == null) {
                tab.setVisibility(View.GONE);
            } else {
                tab.setVisibility(View.VISIBLE);
                ArrayList<ListItem> items = new ArrayList<>();
                // Keys and titles come from the same array, so each item's value equals its label.
                String[] keys = activity.getResources().getStringArray(com.draralix.android.ColorNightVisionEffect.R.array.cnv_color_modes);
                String[] titles = activity.getResources().getStringArray(com.draralix.android.ColorNightVisionEffect.R.array.cnv_color_modes);
                String[] icons = activity.getResources().getStringArray(com.draralix.android.ColorNightVisionEffect.R.array.cnv_color_modes_icons);
                int position = 0;
                for (String mode : colorModes) {
                    /*Look up the mode, falling back to its position in the list*/
                    int index = -1;
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].equals(mode)) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1) {
                        index = position;
                    }
                    position++;
                    // Resolves the icon name to a resource id in the app package; getIdentifier
                    // returns 0 when no resource matches.
                    int iconId = activity.getResources().getIdentifier(icons[index], null, activity.getApplicationContext().getPackageName());
                    ListItem item = new ListItem(titles[index], iconId);
                    item.value = keys[index];
                    // Duplicates are skipped only if ListItem equality treats them as equal.
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
                tab.bindItems(items, listener);
                activity.lifecycleHelper.addListener(tab);
            }
        }
        /*Generate Seekbars for the Effect*/
        /*Gain LUT*/
        {
            activity.lifecycleHelper.createSeekBar(parent,com.draralix.android.ColorNightVisionEffect.R.id.gain_seekbar,com.draralix.android.ColorNightVisionEffect.R.string.gain_text,50,0,100,"",new Preference_Seekbar.OnValueChangedListener(){
                @Override
                public void onValueChanged(float value) {
                    // The slider value is used directly as the contrast for the gamma curve.
                    buildLut(value);
                }    
            });
        }
        
        /*Noise Level*/
        {
            activity.lifecycleHelper.createSeekBar(parent,com.draralix.android.ColorNightVisionEffect.R.id.noise_seekbar,com.draralix.android.ColorNightVisionEffect.R.string.noise_text,1,1,8,"",new Preference_Seekbar.OnValueChangedListener(){
                @Override
                public void onValueChanged(float value) {
                    // The fractional part is dropped.
                    noiseLevel = (int)value;
                }    
            });
        }
        
        /*Histogram Tiles*/
        {
            activity.lifecycleHelper.createSeekBar(parent,com.draralix.android.ColorNightVisionEffect.R.id.tiles_seekbar,com.draralix.android.ColorNightVisionEffect.R.string.tiles_text,1,1,8,"histogram.tiles",new Preference_Seekbar.OnValueChangedListener(){
                @Override
                public void onValueChanged(float value) {
                    // prevTiles is the grid size before this change, and tl_len is the new one.
                    int prevTiles = tileCount,tl_len = (int)value;
                    /*Carry the old histogram bounds over to the new tiles*/
                    if (prevTiles != 0)
                    {
                        // The sums are ints, so each float added is cast back and fractions are
                        // lost.
                        int totalLow = 0,totalHigh = 0,size = prevTiles*prevTiles;
                        /*Calculate the Average Low and High*/
                        for (int i = 0; i < size; i++)
                        {
                            totalLow += lowHistogram[i];
                            totalHigh += highHistogram[i];
                        }

                        // Integer division; for example, bounds 10, 20, 30 and 41 on a 2×2 grid
                        // average to 101/4 = 25.
                        totalLow /= size;
                        totalHigh /= size;

                        /*Fill every new tile with the averages*/
                        for (int i = 0; i < tl_len*tl_len; i++)
                        {
                            lowHistogram[i] = (float)totalLow;
                            highHistogram[i] = (float)totalHigh;
                        }
                    }

                    lastUpdateTime = 0;
                    // tileSize is left unchanged here, so the shader grid changes only on the next
                    // accumulateHistogram call.
                    tileCount = tl_len;
                    needsRefresh = true;
                }
            });
        }
        // The slider panel is inserted first in the effect layout and fills it.
        ViewGroup v = (ViewGroup) activity.findViewById(com.draralix.android.ColorNightVisionEffect.R.id.effect_layout_id);
        v.addView(parent,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void accumulateHistogram(int size, int[] bins1, int[] bins2){
        /*Temporal smoothing of the histogram bounds*/
        long dt = System.currentTimeMillis() - lastUpdateTime;
        // The weight for the new bins falls as the time since the last update grows: 0 ms gives 1,
        // so the new bins replace the old, and 100 ms gives 0.5.
        float gain = 1.0f / (1.f + .01f*dt);
        for(int x = 0; x < size; x++){
            for(int y = 0; y < size; y++) {
                // Row-major index running from 0 to size²−1, which must fit in the 64-entry
                // arrays.
                int idx = x + size*y;
                // The blended value is truncated to a whole number before it is stored as a float.
                lowHistogram[idx] = (int)((1.f-gain)*lowHistogram[idx] + gain*bins1[idx]);
                highHistogram[idx] = (int)((1.f-gain)*highHistogram[idx] + gain*bins2[idx]);
            }
        }
        // setUniforms uses this as the grid size for its array upload counts.
        tileSize = size;
        lastUpdateTime = System.currentTimeMillis();
    }
    @Override
    public String getModeName(){
        if(colorMode == 0) return "Color";
        else if(colorMode == 1) return "Green";
        return "B&W";
    }
}
