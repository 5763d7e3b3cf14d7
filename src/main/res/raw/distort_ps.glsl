// The background in s_diffuse, shifted by the flames drawn to s_detail at the same point of the
// screen, u_float_size times their brightness.
precision mediump float;
uniform sampler2D s_diffuse;
uniform sampler2D s_detail;
uniform float u_float_size;
varying vec2 v_texcoord_0;
varying vec4 v_position;

void main()
{
	vec2 screen = v_position.xy / v_position.w * 0.5 + 0.5;
	vec4 flames = texture2D(s_detail, screen);
	gl_FragColor = texture2D(s_diffuse, v_texcoord_0 + flames.rg * u_float_size);
}
