/*
 * Holds touch-down and current coordinates plus the image size, which defaults to one by one.
 */
package com.draralix.CameraApp.EffectModel;

public class ScreenTouchEvent {
    public float downX = 0.0f;
    public float downY = 0.0f;
    public float x = 0.0f;
    public float y = 0.0f;
    public float imageWidth = 1.0f;
    public float imageHeight = 1.0f;
}
