#version 150

// Bloom, step 3: adds the blurred bright parts (BloomSampler, half size) onto the
// filtered picture. uBloomIntensity 0 leaves the picture unchanged.

uniform sampler2D DiffuseSampler;
uniform sampler2D BloomSampler;

uniform float uBloomIntensity;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 c = texture(DiffuseSampler, texCoord).rgb + texture(BloomSampler, texCoord).rgb * uBloomIntensity;
    fragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
