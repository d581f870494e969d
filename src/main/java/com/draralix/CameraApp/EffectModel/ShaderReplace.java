/*
 * Pairs a text to find with its replacement; both start out null.
 */
package com.draralix.CameraApp.EffectModel;

public class ShaderReplace {
    public String find;
    public String replace;
}
