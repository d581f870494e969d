/*
 * Holds one adjustable effect parameter: its type, title, item and uniform names, and float
 * default, range and scaling values.
 */
package com.draralix.CameraApp.EffectModel;

public class EffectParameter {
    public String type = "FLOAT";
    public String title = "";
    public String sellItemId = "";
    public String uniformName = "";
    public float defValue = 0f;
    public float minValue = 0f;
    public float maxValue = 100f;
    public float multiplier= 1f;
    public float valDivider = 1f;
    public float add = 0f;
}
