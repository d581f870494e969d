precision mediump float;

uniform sampler2D background;
uniform vec3 iResolution;

varying vec2 v_texCoord;

void main() {
    // 3x3 box blur.
    vec2 step = 1.0 / iResolution.xy;
    vec4 sum = vec4(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            sum += texture2D(background, v_texCoord + vec2(float(x), float(y)) * step);
        }
    }
    gl_FragColor = sum / 9.0;
}
