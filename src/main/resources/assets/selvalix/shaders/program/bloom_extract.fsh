#version 150

// Bloom, step 1: keeps the parts of the full-size picture brighter than uThreshold,
// easing in over a soft knee of width uKnee, written to a half-size target.

uniform sampler2D DiffuseSampler;

uniform vec2 InSize;
uniform float uThreshold;
uniform float uKnee;

in vec2 texCoord;
out vec4 fragColor;

vec3 bright(vec3 c) {
    float b = max(c.r, max(c.g, c.b));
    float soft = clamp(b - uThreshold + uKnee, 0.0, 2.0 * uKnee);
    soft = soft * soft / (4.0 * uKnee + 1e-4);
    return c * max(soft, b - uThreshold) / max(b, 1e-4);
}

void main() {
    // the four full-size pixels under this half-size pixel
    vec2 h = 0.5 / InSize;
    vec3 c = bright(texture(DiffuseSampler, texCoord + vec2(-h.x, -h.y)).rgb)
           + bright(texture(DiffuseSampler, texCoord + vec2( h.x, -h.y)).rgb)
           + bright(texture(DiffuseSampler, texCoord + vec2(-h.x,  h.y)).rgb)
           + bright(texture(DiffuseSampler, texCoord + vec2( h.x,  h.y)).rgb);
    fragColor = vec4(c * 0.25, 1.0);
}
