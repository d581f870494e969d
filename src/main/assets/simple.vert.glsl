attribute vec2 position;
attribute vec2 camTexCoordinate;
uniform mat4 camTextureTransform;
varying vec2 v_CamTexCoordinate;

void main() {
    v_CamTexCoordinate = (camTextureTransform * vec4(camTexCoordinate, 0.0, 1.0)).xy;
    gl_Position = vec4(position, 0.0, 1.0);
}
