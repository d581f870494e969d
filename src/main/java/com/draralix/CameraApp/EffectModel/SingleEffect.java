/*
 * Describes one effect: its name, icon, product id, shader texts and asset names, text
 * replacements and parameters; vertexAsset defaults to simple.vert.glsl.
 */
package com.draralix.CameraApp.EffectModel;

import java.util.List;

public class SingleEffect {
    public String name;
    public String icon;
    public String productId;
    public String vertex;
    public String fragment;
    public String vertexAsset = "simple.vert.glsl";
    public String fragmentAsset;
    public List<ShaderReplace> shaderReplaceList;
    public List<EffectParameter> parameters;
}
