#version 150

// Bloom, step 2: 9-tap Gaussian blur along one axis. uDirection is the step
// between taps in texture coordinates (bloom radius / target size on that axis);
// the chain runs it once horizontally and once vertically.

uniform sampler2D DiffuseSampler;

uniform vec2 uDirection;

in vec2 texCoord;
out vec4 fragColor;

const float WEIGHTS[5] = float[5](0.2270270, 0.1945946, 0.1216216, 0.0540541, 0.0162162);

void main() {
    vec3 c = texture(DiffuseSampler, texCoord).rgb * WEIGHTS[0];
    for (int i = 1; i < 5; i++) {
        vec2 o = uDirection * float(i);
        c += (texture(DiffuseSampler, texCoord + o).rgb + texture(DiffuseSampler, texCoord - o).rgb) * WEIGHTS[i];
    }
    fragColor = vec4(c, 1.0);
}
