/*
 * Fires red laser bolts from a worn gun model and plays the feedback for each shot. The
 * constructor reads the rate, damage and trigger sound from the attribute map, then builds a
 * particle flash at the muzzle point. Each act() call checks a wall-clock rate limit. When a shot
 * is due, it bursts the flash, vibrates the phone, plays the sound if one is set, and spawns a
 * BulletNode under GlobalData.supportedNode. The bullet is placed at the muzzle and aimed along
 * the gun's forward axis. deAct() stops the act() behaviour and kills any flash particles still
 * alive.
 */
package jalsanor.hamastars.magicvr.Object.WearOn.Weapon;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

public class LaserGunNode extends ModelNode {
	private static final int COUNT_FACTOR = 1;
	private static final boolean POINT_SPRITE = true;
	private static final String TAG = "LaserGunNode";
	/**
	 * Shots allowed per second; the minimum gap between shots is 1000 / attackRate milliseconds.
	 */
	private float attackRate = 1f;
	private float damage = 1f;
	/**
	 * Wall-clock time in milliseconds of the last shot. It starts at 0, so the first active act()
	 * call always fires.
	 */
	private long firedTime = 0;
	private ParticleEmitter flashEffect = null ;
	private String triggeredSoundFilePath = "";
	// Bullet production point.
	private Vector3f firedLocation = null;

	public LaserGunNode(Node model, HashMap<String, Object> weaponAttributes) {
		super(model);

		// Muzzle position in the model's local space. It must be set before initialFireEffect()
		// runs, because the flash emitter is placed at this point.
		firedLocation = new Vector3f(0f, 0.03f, 0.14f);
		// The map must hold "attackRate", "damage" and "triggerSound". A missing key throws
		// NullPointerException on toString(), and non-numeric text throws NumberFormatException.
		attackRate = Float.parseFloat(weaponAttributes.get("attackRate").toString());
		damage = Float.parseFloat(weaponAttributes.get("damage").toString());
		triggeredSoundFilePath = weaponAttributes.get("triggerSound").toString();

		initialFireEffect();
	}

	@Override
	public void act() {
		super.act();

		if (isActive) {
			long time = (new Date()).getTime();
			// Example: attackRate 2 gives a 500 ms gap, so calls 300 ms apart fire only every
			// other time. attackRate 0 makes the gap infinite (double division), so it never
			// fires.
			if (time - firedTime > (1000.0 / attackRate)) {
				firedTime = time;
				// The emitter's per-second rate is 0, so this call is the only thing that produces
				// flash particles. It releases all 24 in one burst.
				flashEffect.emitAllParticles();

				// Make phone Vibrator
				Vibrator vibrator = (Vibrator) GlobalSetting.currentActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);

				// An empty path means no trigger sound; the shot still vibrates and spawns a
				// bullet.
				if (!triggeredSoundFilePath.equals("")) {
					try {
						if ((new File(GlobalData.projectPath + File.separator + triggeredSoundFilePath)).exists()) {
							// A new MediaPlayer per shot lets sounds overlap at high fire rates.
							// Each one frees itself when playback completes.
							MediaPlayer mp = new MediaPlayer();
							mp.setDataSource(GlobalData.projectPath + File.separator + triggeredSoundFilePath);

							mp.setVolume(2, 2);
							mp.prepare();
							mp.start();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}

					} catch (Exception e) {
						// A sound failure is only logged; the bullet below is still created and
						// fired.
						LogUtility.errorLog(TAG, "onTouched", "Exception: " + e.toString());
					}
				}

				BulletNode bullet = new BulletNode("Box", ColorRGBA.Red, false, objectType);
				// A thin bolt 0.7 units long along its local z axis. Its length is used below to
				// offset the spawn point.
				bullet.setScale(0.011f, 0.011f, 0.7f);
				bullet.setSpeed(18f);
				bullet.setLife(4f);

				// rotate bullet along the gun's forward direction
				 bullet.getModel().lookAt(bullet.getWorldTranslation().add(getModel().getWorldRotation().mult(Vector3f.UNIT_Z)),
				 Vector3f.UNIT_Y);

				// Converts the muzzle point from the gun's local space to world space.
				Vector3f world=new Vector3f();
				this.getModel().localToWorld(firedLocation, world);
				
				// Moves the bolt's centre forward by half its length (0.7 / 2 = 0.35) along the
				// gun's forward direction. This puts its rear end at the muzzle instead of
				// centring it there.
				bullet.setLocation(world.add(this.getModel().getWorldRotation().mult(Vector3f.UNIT_Z).normalize().mult(bullet.getScale().z/2)));
				GlobalData.supportedNode.attachChild(bullet);
				
				 bullet.startFlying();
			}
		}
	}

	@Override
	public void deAct() {
		super.deAct();
		// Without this, flash particles from the last burst would keep showing for their remaining
		// 0.2 s life.
		flashEffect.killAllParticles();
	}

	/**
	 * The emitter is attached to the child named "model", so the flash moves with the gun.
	 * getChild must return a Node there, or the cast fails.
	 */
	private void initialFireEffect() {
		flashEffect = new ParticleEmitter("Flash", ParticleMesh.Type.Triangle, 24 * COUNT_FACTOR);
		// Each particle picks one frame at random from the 2×2 texture sheet set by setImagesX and
		// setImagesY.
		flashEffect.setSelectRandomImage(true);
		flashEffect.setStartColor(new ColorRGBA(1f, 0.3f, 0.3f, (float)(1)));
		flashEffect.setEndColor(new ColorRGBA(1f, 0.1f, 0.1f, 0.5f));
		flashEffect.setStartSize(0.012f);
		flashEffect.setEndSize(0.024f);
		flashEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, 0.01f));
		flashEffect.setParticlesPerSec(0);
		flashEffect.setGravity(0, 0, 0);
		// Low and high life are equal, so every flash particle lives exactly 0.2 s.
		flashEffect.setLowLife(0.2f);
		flashEffect.setHighLife(0.2f);
		flashEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 0.13f, 0));
		// Variation 1 lets each particle's start velocity vary fully from the 0.13 upward base, so
		// the flash spreads out in all directions.
		flashEffect.getParticleInfluencer().setVelocityVariation(1);
		flashEffect.setImagesX(2);
		flashEffect.setImagesY(2);
		Material mat_red = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		mat_red.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flash.png"));
		mat_red.setBoolean("PointSprite", true);

		flashEffect.setMaterial(mat_red);

		((Node) getModel().getChild("model")).attachChild(flashEffect);
		flashEffect.setLocalTranslation(firedLocation);
	}
}
