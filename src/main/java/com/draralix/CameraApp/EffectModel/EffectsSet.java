/*
 * Groups a list of single effects; the list starts out null.
 */
package com.draralix.CameraApp.EffectModel;

import java.util.List;

public class EffectsSet {
    public List<SingleEffect> singleEffects;
}
