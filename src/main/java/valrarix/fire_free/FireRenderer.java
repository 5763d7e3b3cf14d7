/*
 * Renders the fire wallpaper. Each draw advances a clock, eases the camera toward the touch
 * position and blends the preference colours into the static topColor and bottomColor that the
 * emitters read. It then draws the background, three flames, a glow and embers. With heat
 * distortion on, flames go to an offscreen target first, the background is drawn through a
 * distortion shader, and the target is added on top. Preferences are read in the constructor and
 * on every change; background or hotspot changes set needsReload so the next draw reloads meshes
 * and textures. spawnBurst places touch bursts using six pooled SparkEmitters.
 */
package valrarix.fire_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.Color4;
import valrarix._engine30.ConfigChooser;
import valrarix._engine30.GL20;
import valrarix._engine30.Renderable;
import valrarix._engine30.RenderTarget;
import valrarix._engine30.ResourceHelper;
import valrarix._engine30.Shader;
import valrarix._engine30.TextureInfo;
import valrarix._engine30.ThingManager;
import valrarix._engine30.TimeSource;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

public final class FireRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	// Static attributes, for easy access...
	public static float flameDensity = 0.5f;
	/**
	 * flameDensity and flameNoise are the stored preference times 0.1, so a stored 5 gives 0.5;
	 * the emitters read them as spawn-rate and sideways-drift factors.
	 */
	public static float flameNoise = 0.5f;
	
	/**
	 * Written each frame by updateColorMix and copied by the flame, ember and spark emitters in
	 * their update. draw calls updateColorMix before updateParticles, so flames and embers use
	 * this frame's colours.
	 */
	public static Color4 topColor = new Color4();
	public static Color4 bottomColor = new Color4();

	Vector3 cameraOffset = new Vector3();
	/**
	 * Reset to 35 in landscape or 60 in portrait by updateCamera; spawnBurst also uses it to map a
	 * touch into the world.
	 */
	float fieldOfView = 65.0f;
	/**
	 * camera views the scene from cameraPosition; screenCamera is reset to defaults in the
	 * constructor and used only to lay the render target over the screen in drawFinalPass.
	 */
	Camera camera = new Camera(1);
	Camera screenCamera = new Camera(0);

	SharedPreferences prefs;
	/**
	 * Offscreen target sized to the view, created in onReady and recreated on each viewport
	 * change; the draw path uses it only when heatDistortion is non-zero.
	 */
	protected RenderTarget renderTarget;
	
	/**
	 * Set by readBackground, readHotspot and onReady; refreshResources acts on it at the start of
	 * the next draw.
	 */
	boolean needsReload = false;
	String backgroundName = "";
	float backgroundScale = 1;
	/**
	 * True when the chosen background is the default one; drawBackground then leaves only the
	 * black clear.
	 */
	boolean plainBackground = false;
	Color4 clearColor;
	
	float cameraSpeed = 1;
	Vector3 cameraPosition, cameraTarget;
	/**
	 * Zero selects the direct drawing path in draw; any other value selects the render-target path
	 * and sets the distortion strength.
	 */
	int heatDistortion = 0;
	boolean useFlameBurst = true;
	boolean useColorShift = false;
	/**
	 * The fixed pair is used when colour shift is off; the left and right pairs are blended by
	 * touchX when it is on.
	 */
	Color4 startColor = new Color4(), destColor = new Color4();
	Color4 leftStartColor = new Color4(), leftDestColor = new Color4();
	Color4 rightStartColor = new Color4(), rightDestColor = new Color4();
	
	String hotspot = "";
	
	FlameEmitter flameEmitter = new FlameEmitter();
	GlowEmitter glowEmitter = new GlowEmitter();
	EmberEmitter emberEmitter = new EmberEmitter();
	
	/**
	 * Spark emitters reused in turn by nextBurst; burstIndex holds the slot handed out last.
	 */
	SparkEmitter[] burstPool = new SparkEmitter[6];
	int burstIndex = 0;
	
	/**
	 * 0.5 before any touch, which centres the camera and mixes left and right colours equally.
	 */
	private float touchX = 0.5f;
	
	boolean paused = false;
	/**
	 * Set to 0.25 by spawnBurst and reduced by each frame's time step; bursts are refused while it
	 * is above zero.
	 */
	float burstCooldown = 0.0f;
	
	/**
	 * Three flame origins 10 units apart along x at the same y and z; the glow sits one unit lower
	 * on z, which is the camera's up axis.
	 */
	private Vector3 flameLeft = new Vector3(-10.0f, 20.0f, -13.0f);
	private Vector3 flameCenter = new Vector3(0.0f, 20.0f, -13.0f);
	private Vector3 flameRight = new Vector3(10.0f, 20.0f, -13.0f);
	private Vector3 glowPosition = new Vector3(0.0f, 20.0f, -14.0f);
	
	TimeSource clock = new TimeSource();
	ThingManager things = new ThingManager();
	
	public FireRenderer(Context context) {
		super(context);

		// Pool slots must exist before preferences are read, because readHotspot sets a texture
		// name on every slot.
		for (int i = 0; i < burstPool.length; i++) {
			burstPool[i] = new SparkEmitter();
		}

		clearColor = new Color4(0.25f, 0.25f, 0.25f, 1);
		cameraPosition = new Vector3(0, 0, 0);
		cameraTarget = new Vector3(0, 0, 0);
		screenCamera.resetDefaults();
		
		prefs = this.context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		
		// A null key applies every setting once, without forcing the custom background, before
		// listening for later changes.
		onSharedPreferenceChanged(prefs, null);

		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void release() {
		super.release();
		// Unregistering stops preference callbacks from reaching this renderer after it is
		// released.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onDoubleTap() {
	}	
	
	@Override
	public void onTouchMove(float x, float y) {
		super.onTouchMove(x, y);
		touchX = x;
	}	
	
	public void spawnBurst(float x, float y, float pressure) {
		// Refused while bursts are disabled or the cooldown runs, so moving touches yield at most
		// one burst per 0.25 of frame time.
		if (!useFlameBurst || burstCooldown > 0) return;
		
		BurstParticle p = new BurstParticle();
		
		// The depth argument is 15 minus the camera's y; updateCamera keeps y at 0, so it stays
		// 15. Adding cameraPosition below turns the camera-relative result into a world position.
		Utility.screenToWorld(p.position, fieldOfView, getViewWidth(), getViewHeight(), x, y, 
				15 - cameraPosition.y);
		p.position.add(cameraPosition);
		
		// Reusing a pooled emitter keeps the number of spark systems at six; burstPending flags it
		// to emit.
		p.particleSystem = nextBurst();
		p.particleSystem.burstPending = true;
		
		things.add(p);
		
		burstCooldown = 0.25f;
	}

    
	/**
	 * Clears to opaque black and, unless plainBackground, draws the background texture on a plane
	 * 50 units ahead along y. With distort, the distortion shader is used with a strength of
	 * heatDistortion times 0.0025 (for example, 4 gives 0.01), and the render target is bound as
	 * well, so renderFlames must fill it first.
	 */
	private void drawBackground(float time, boolean distort) {
		// Draw the background
		GL20.instance.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GL20.instance.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		if (!plainBackground) {
			Shader s;
			if (distort) {
				s = helpers.shaderManager.getShader("distort");
			} else {
				s = helpers.shaderManager.getShader("simple");
			}
	    	helpers.useProgram(s);
	    	s.setInt(13, 0);

			helpers.textureManager.bindTexture(backgroundName);	

	    	if (distort) {
				s.setUniform1f(35, heatDistortion * .0025f);
	    		s.setInt(18, 1);
	    		renderTarget.bind();
	    	}

	    	helpers.resetModel();
	    	helpers.translateModel(0, 50, 0);
	    	// Fits the plane to the texture aspect: 1 gives (8, 4, 8), 1.5 gives (8, 4, 5.33) and
	    	// 3 gives (12, 4, 4). The two branches meet at 2 with (8, 4, 4). loadBackgroundImage
	    	// keeps backgroundScale above zero, so the division never uses zero.
	    	if (backgroundScale >= 2) {
	        	helpers.scaleModel(backgroundScale * 4, 4, 4);
	    	} else {
	        	helpers.scaleModel(8, 4, 8 / backgroundScale);
	    	}
	    	
	    	Renderable r = helpers.meshManager.getCachedMesh("plane_16x16");
	    	helpers.applyTo(r);
		}
	}

	private void updateCamera(float timeJump) {
		// touchX values of 0, 0.5 and 1 give target x values of -14, 0 and 14; y and z of both
		// target and camera stay 0.
		float x = 28.0f * touchX - 14.0f;

		cameraTarget.set(x, 0, 0);

		// Each frame closes a fraction speed of the remaining gap. At a 1/30 step and cameraSpeed
		// 1, speed is about 0.167, so moving from x 0 toward 14 advances about 2.3 units in one
		// frame.
		float speed = 5.0f * timeJump * cameraSpeed;
		
		float xDiff = (cameraTarget.x - cameraPosition.x) * speed;
		float zDiff = (cameraTarget.z - cameraPosition.z) * speed;
		float yDiff = (cameraTarget.y - cameraPosition.y) * speed;
		
		cameraPosition.x += xDiff;
		cameraPosition.y += yDiff;
		cameraPosition.z += zDiff;
		
		// The look point shares the camera's x and z with y set to 100, so the view runs straight
		// along +y with z up, keeping the flames at y 20 ahead.
		float cameraLookX = cameraPosition.x;
		float cameraLookY = 100.0f;
		float cameraLookZ = cameraPosition.z;

		cameraOffset.x = cameraLookX - cameraPosition.x;
		cameraOffset.y = cameraLookY - cameraPosition.y;
		
		if (isLandscape()) {
			fieldOfView = 35;
		} else {
			fieldOfView = 60;
		}
		
		camera.setAspect(getAspectRatio());
		camera.setPerspective(fieldOfView, 0.25f, 400.0f);
		camera.setLookAt(
				cameraPosition.x,
				cameraPosition.y,
				cameraPosition.z,
				cameraLookX,
				cameraLookY,
				cameraLookZ, 0, 0, 1);
		
		helpers.setCamera(camera);
	}
	
	/**
	 * Maps a stored value s to 0.5 + 0.5 s: 0 gives 0.5, 1 gives 1 and 2 gives 1.5. A non-numeric
	 * value throws NumberFormatException here.
	 */
	private void readCameraSpeed(SharedPreferences prefs) {
		String s = prefs.getString("pref_cameraspeed", "1");
		cameraSpeed = ((Float.parseFloat(s) * 0.5f) + 0.5f);
	}
	
	/**
	 * Draws burst particles and emitters into renderTarget over a transparent black clear, so only
	 * flame pixels carry colour when drawFinalPass adds the target to the screen. It ends by
	 * starting a pass on the default target (null) for the background.
	 */
	private void renderFlames(float timeJump) {
		helpers.beginRenderPass(renderTarget, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT, true);
		
		GL20.instance.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GL20.instance.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GL20.instance.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GL20.instance.glEnable(GLES20.GL_BLEND);
		
		things.drawAll(helpers);
		
		updateParticles(timeJump);

		helpers.beginRenderPass(null, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT, true);
	}

	/**
	 * A stored 7 gives 0.7; FlameEmitter and GlowEmitter turn higher density into shorter spawn
	 * intervals.
	 */
	private void readFlameDensity(SharedPreferences prefs) {
		String s = prefs.getString("pref_flamedensity", 
				ResourceHelper.getStringResource("pref_flamedensity_def"));
		flameDensity = Float.parseFloat(s) * .1f;
	}

	/**
	 * Embers draw first, then flames at three positions, then the glow. The single flame system is
	 * updated once and drawn at each position, so the three flames share one set of particles.
	 */
	private void updateParticles(float elapsed) {

		emberEmitter.update(elapsed);
		emberEmitter.draw(helpers, flameCenter);
		
		flameEmitter.update(elapsed);
		flameEmitter.draw(helpers, flameLeft);
		flameEmitter.draw(helpers, flameCenter);
		flameEmitter.draw(helpers, flameRight);
		
		glowEmitter.update(elapsed);
		glowEmitter.draw(helpers, glowPosition);
	}	

	/**
	 * Uses the same 0.1 scaling as density. The value multiplies the random sideways velocities in
	 * the flame, glow and ember initParticle, so 0 makes them rise straight.
	 */
	private void readFlameNoise(SharedPreferences prefs) {
		String s = prefs.getString("pref_flamenoise", 
				ResourceHelper.getStringResource("pref_flamenoise_def"));
		flameNoise = Float.parseFloat(s) * .1f;
	}
	
	/**
	 * Reads the colour-shift switch and six colours, each falling back to its string resource
	 * default; updateColorMix chooses between the fixed pair and the left and right pairs.
	 */
	private void readColors(SharedPreferences prefs) {
		Resources r = context.getResources();

		useColorShift = prefs.getBoolean("pref_usecolorshift", false);

		String start = prefs.getString("pref_startcolor", r.getString(R.string.pref_startcolor_def));
		startColor.parse(start, 0, 1);

		String end = prefs.getString("pref_destcolor", r.getString(R.string.pref_destcolor_def));
		destColor.parse(end, 0, 1);
		
		start = prefs.getString("pref_leftstartcolor", r.getString(R.string.pref_leftstartcolor_def));
		leftStartColor.parse(start, 0, 1);

		end = prefs.getString("pref_leftdestcolor", r.getString(R.string.pref_leftdestcolor_def));
		leftDestColor.parse(end, 0, 1);
		
		start = prefs.getString("pref_rightstartcolor", r.getString(R.string.pref_rightstartcolor_def));
		rightStartColor.parse(start, 0, 1);

		end = prefs.getString("pref_rightdestcolor", r.getString(R.string.pref_rightdestcolor_def));
		rightDestColor.parse(end, 0, 1);
	}
	
	private void refreshResources() {
		
		// Every mesh and texture is dropped, then loadBackgroundImage loads them again under the
		// current background name.
		if (needsReload) {
			helpers.meshManager.unloadAll();
			helpers.textureManager.unloadAll();

			loadBackgroundImage();
			
			needsReload = false;
		}
	}
	
	/**
	 * Lays the render target over the screen with the simple shader and screenCamera, using
	 * one-plus-one additive blending so flame light adds to the distorted background, then
	 * restores the scene camera.
	 */
	private void drawFinalPass() {
    	Shader s = helpers.shaderManager.getShader("simple");
    	helpers.useProgram(s);
    	s.setInt(13, 0);

		renderTarget.bind();

    	helpers.setCamera(screenCamera);
    	helpers.resetModel();
		
		GL20.instance.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
   		GL20.instance.glEnable(GLES20.GL_BLEND);

    	Renderable r = helpers.meshManager.getCachedMesh("plane_rendertarget");
    	helpers.applyTo(r);

    	helpers.setCamera(camera);
	}
	
	/**
	 * Advances before reading, so the first burst gets slot 1 and slot 0 comes after slot 5; a
	 * seventh burst takes over the slot handed out six calls earlier.
	 */
	private SparkEmitter nextBurst() {
		burstIndex++;
		if (burstIndex >= burstPool.length) {
			burstIndex = 0;
		}
		return burstPool[burstIndex];
	}
	
	/**
	 * With colour shift on, touchX weights the right colours and 1 - touchX the left ones: touchX
	 * 0.25 gives top red = 0.75 left red + 0.25 right red. Only red, green and blue are mixed in
	 * that branch.
	 */
	private void updateColorMix() {
		if (!useColorShift) {
			topColor.copyFrom(startColor);
			bottomColor.copyFrom(destColor);
		} else {
			float right = touchX;
			float left = 1 - touchX;
			
			topColor.red = left * leftStartColor.red + right * rightStartColor.red;
			topColor.green = left * leftStartColor.green + right * rightStartColor.green;
			topColor.blue = left * leftStartColor.blue + right * rightStartColor.blue;
			
			bottomColor.red = left * leftDestColor.red + right * rightDestColor.red;
			bottomColor.green = left * leftDestColor.green + right * rightDestColor.green;
			bottomColor.blue = left * leftDestColor.blue + right * rightDestColor.blue;
		}
	}
 
	/**
	 * Creates the three shaders used by the two draw paths, starts the clock and builds the render
	 * target at the current view size; needsReload makes the first draw load meshes and textures.
	 */
	@Override
	public void onReady() {
		super.onReady();

		GL20.instance.glEnable(GLES20.GL_DITHER);

		helpers.shaderManager.createShader("simple", "simple_vs", "simple_ps");
		helpers.shaderManager.createShader("p_basic", "particle_basic_vs", "particle_basic_ps");
		helpers.shaderManager.createShader("distort", "simple_vs", "distort_ps");
		
		clock.start();
		renderTarget = new RenderTarget(getViewWidth(), getViewHeight(), 
				GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);

		needsReload = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void draw() {
		// Pending reloads run before anything is drawn, so the frame uses meshes and textures
		// loaded under the current names.
		refreshResources();
		
		clock.tick();
		float timeJump = clock.deltaTime;
		
		// While paused the time step is zero, so particles, camera and cooldown hold still while
		// frames are still drawn.
		if (paused) {
			timeJump = 0;
		}

		burstCooldown -= timeJump;

		things.update(timeJump);

		updateCamera(timeJump);
		updateColorMix();
		
		// Without distortion, the background is drawn opaque with blending off, then blending is
		// enabled for particles on top.
		if (heatDistortion == 0) {
			GL20.instance.glDisable(GLES20.GL_BLEND);
			drawBackground(clock.totalTime, false);

			GL20.instance.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    		GL20.instance.glEnable(GLES20.GL_BLEND);
			things.drawAll(helpers);
			
			updateParticles(timeJump);
		} else {
			// Flames go to the render target first so the background can be distorted by them
			renderFlames(timeJump);
			GL20.instance.glDisable(GLES20.GL_BLEND);
			drawBackground(clock.totalTime, true);
			
			drawFinalPass();
		}
	}

	@Override
	public float getTargetFrameRate() {
		return 30;
	}
	
	@Override
	protected void onViewportChanged() {
		super.onViewportChanged();

		// A new target at the new view size replaces the old one.
		renderTarget = new RenderTarget(getViewWidth(), getViewHeight(), 
				GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
	}
	
	@Override
	protected ConfigChooser createConfigChooser() {
    	return new ConfigChooser(false);
	}	
	
	/**
	 * Loads the fixed meshes, the fire textures and the background texture. backgroundScale comes
	 * from the background's aspect ratio and falls back to 1 when the texture is missing or
	 * reports zero or less.
	 */
	public void loadBackgroundImage() {
		
		helpers.meshManager.loadMesh("plane_16x16");
		helpers.meshManager.loadMesh("plane_rendertarget");
		helpers.meshManager.loadMesh("fire1");
		helpers.meshManager.loadMesh("fire2");

		helpers.textureManager.loadTexture(backgroundName);

		TextureInfo t = helpers.textureManager.getTexture(backgroundName);
		if (t != null) {
			backgroundScale = t.getAspectRatio();
			if (backgroundScale <= 0) {
				backgroundScale = 1;
			} 
		} else {
			backgroundScale = 1;
		}
		
		helpers.textureManager.loadTexture("fire1");
		helpers.textureManager.loadTexture("fire2");
		helpers.textureManager.loadTexture("fire3");
		
		needsReload = false;
	}
	
	/**
	 * Applies only a changed name. Each emitter appends its own digit, so the name "x" gives flame
	 * "x1", spark "x3" and ember "x4"; the glow keeps its fixed texture. A change also schedules a
	 * reload.
	 */
	public void readHotspot(SharedPreferences prefs) {
		

		String name = prefs.getString("pref_hotspot", 
				ResourceHelper.getStringResource("pref_hotspot_def"));
		
		if (!hotspot.contentEquals(name)) {
			emberEmitter.setTextureName(name);
			flameEmitter.setTextureName(name);
			
			for (int i = 0; i < burstPool.length; i++) {
				burstPool[i].setTextureName(name);
			}
			
			hotspot = name;
			needsReload = true;
		}
	}
	
	/**
	 * The custom background is used only when enabled and already known to the texture manager;
	 * otherwise the regular background preference applies. force reloads even when the chosen name
	 * is unchanged.
	 */
	public void readBackground(SharedPreferences prefs, boolean force) {
		
		boolean useCustom = prefs.getBoolean("pref_usecustombg", false);
		String name = prefs.getString("pref_custombg", 
				ResourceHelper.getStringResource("pref_background_def"));
		if (!useCustom || !helpers.textureManager.hasTexture(name)) {
			name = prefs.getString("pref_background", 
					ResourceHelper.getStringResource("pref_background_def"));
		}

		if (force || !name.contentEquals(backgroundName)) {
			backgroundName = name;
			needsReload = true;
		}
		// Recomputed on every call, not only when the name changes.
		plainBackground = backgroundName.contentEquals(
				ResourceHelper.getStringResource("pref_background_def"));
	}	
	
	/**
	 * A stored value that fails to parse falls back to the resource default, which is parsed first
	 * and must itself be a valid integer.
	 */
	private void readHeatDistort(SharedPreferences prefs) {
		String defValue = ResourceHelper.getStringResource("pref_heatdistortion_def");
		int dv = Integer.parseInt(defValue);
		try {
			dv = Integer.parseInt(prefs.getString("pref_heatdistortion", defValue));
		} catch (Exception e) {
			dv = Integer.parseInt(defValue);
		}
		
		heatDistortion = dv;
	}

	private void readFlameBurst(SharedPreferences prefs) {
		// Off unless the preference is set, which overrides the field's initial true.
		useFlameBurst = prefs.getBoolean("pref_useflameburst", false);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		Log.v("fire", "Wallpaper Preference Changed: " + key);

		boolean force = (key != null && key.contentEquals("pref_custombg"));
		
		readBackground(prefs, force);
		readCameraSpeed(prefs);
		readFlameDensity(prefs);
		readFlameNoise(prefs);
		readHotspot(prefs);
		readColors(prefs);
		readHeatDistort(prefs);
		readFlameBurst(prefs);
	}
	
}
