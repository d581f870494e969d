#extension GL_OES_EGL_image_external : require
precision mediump float;

uniform samplerExternalOES camTexture;
uniform sampler2D background;
uniform sampler2D lut;
uniform mat4 camTextureTransform;
uniform vec3 iResolution;
uniform int vr_mode;
uniform int noise;
uniform int mode;
uniform int size;
uniform float h_low[64];
uniform float h_high[64];

varying vec2 v_texCoord;

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = v_texCoord;
    // VR: each half of the frame shows the whole picture.
    if (vr_mode == 1) {
        uv.x = fract(uv.x * 2.0);
    }
    vec2 camUv = (camTextureTransform * vec4(uv, 0.0, 1.0)).xy;

    // The source is the camera (or video) frame, or the image in the background texture: a camera
    // without frames reads black, and the camera screen's 1x1 background is transparent.
    vec4 bg = texture2D(background, uv);
    vec3 src = max(texture2D(camTexture, camUv).rgb, bg.rgb * bg.a);
    float lum = dot(src, vec3(0.299, 0.587, 0.114));

    // Per-tile histogram bounds; tile (tx, ty) counts rows from the top of the frame.
    float n = float(size);
    int tx = int(clamp(camUv.x * n, 0.0, n - 1.0));
    int ty = int(clamp((1.0 - camUv.y) * n, 0.0, n - 1.0));
    int tile = tx + size * ty;
    float lo = 0.0;
    float hi = 255.0;
    for (int i = 0; i < 64; i++) {
        if (i == tile) {
            lo = h_low[i];
            hi = h_high[i];
        }
    }
    float stretched = clamp((lum * 255.0 - lo) / max(hi - lo, 1.0), 0.0, 1.0);

    // Gain curve, then grain.
    float v = texture2D(lut, vec2(stretched, 0.5)).r;
    v += (rand(gl_FragCoord.xy / iResolution.xy + src.rg) - 0.5) * float(noise) * 0.04;
    v = clamp(v, 0.0, 1.0);

    vec3 color;
    if (mode == 0) {
        color = clamp(src * (v / max(lum, 0.004)), 0.0, 1.0);
    } else if (mode == 1) {
        color = vec3(0.1, 1.0, 0.2) * v;
    } else {
        color = vec3(v);
    }
    gl_FragColor = vec4(color, 1.0);
}
