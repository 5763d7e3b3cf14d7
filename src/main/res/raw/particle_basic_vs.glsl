// A particle quad in x and z, scaled by u_vec3_scale, turned by u_float_angle degrees about y
// (the view direction) and placed at u_vec3_translation.
attribute vec4 a_position;
attribute vec2 a_texcoord_0;
uniform mat4 u_mtx_modelviewproj;
uniform vec3 u_vec3_translation;
uniform vec3 u_vec3_scale;
uniform float u_float_angle;
varying vec2 v_texcoord_0;

void main()
{
	float angle = radians(u_float_angle);
	float c = cos(angle);
	float s = sin(angle);
	vec3 p = a_position.xyz * u_vec3_scale;
	p = vec3(p.x * c - p.z * s, p.y, p.x * s + p.z * c);
	gl_Position = u_mtx_modelviewproj * vec4(p + u_vec3_translation, 1.0);
	v_texcoord_0 = a_texcoord_0;
}
