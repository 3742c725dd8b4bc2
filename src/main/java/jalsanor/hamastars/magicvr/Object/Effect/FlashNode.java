/*
 * Plays one short flash from a single particle emitter. The emitter is built on the first play
 * from the scale held then, fired in one burst and hung under GlobalData.supportedNode; stop kills
 * the particles and detaches the node but keeps the emitter for reuse.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * 闪光
 * 
 *
 */
public class FlashNode extends BasedEffectNode {

	private static final float UNIT_SCALE_RATIO = 0.2f;
	
	/** 闪光粒子 */
	private ParticleEmitter flashEffect = null;
	
	public FlashNode() {
	}
	
	public FlashNode(float scale) {
		this.scale = scale;
	}
	
	//初始化节点
	private void initial() {
		initialFlashEffect();
	}

	public void play() {

		if (this.flashEffect == null)
			initial();
		
		if (this.flashEffect != null)
			this.flashEffect.emitAllParticles();
		
		if (getParent() == null)
			GlobalData.supportedNode.attachChild(this);
	}

	public void stop() {
		if (this.flashEffect != null)
			this.flashEffect.killAllParticles();

		this.removeFromParent();
	}
	
	private void initialFlashEffect() {
		// Pool size is 24 * min(1, scale * 0.2 * 0.9): scale 1 gives 4.32, truncated to 4, and the
		// full 24 is reached from a scale of about 5.6.
		this.flashEffect = new ParticleEmitter("Flash", ParticleMesh.Type.Triangle , (int)(24 * Math.min(1, (scale * UNIT_SCALE_RATIO) * 0.9)));
		this.flashEffect.setSelectRandomImage(true);
		this.flashEffect.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 0.8f));
		this.flashEffect.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
		this.flashEffect.setStartSize(scale * 0.1f * UNIT_SCALE_RATIO);
		// Over its 0.1 second life each particle grows sixteenfold, from 0.02 to 0.32 times scale,
		// while fading from alpha 0.8 to 0.
		this.flashEffect.setEndSize(scale * 1.6f * UNIT_SCALE_RATIO);
		this.flashEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, scale * 0.05f * UNIT_SCALE_RATIO));
		// No steady emission; particles appear only when play calls emitAllParticles.
		this.flashEffect.setParticlesPerSec(0);
		this.flashEffect.setGravity(0f, 0f, 0f);
		this.flashEffect.setLowLife(0.1f);
		this.flashEffect.setHighLife(0.1f);
		this.flashEffect.setInitialVelocity(new Vector3f(0f, scale * 2.0f * UNIT_SCALE_RATIO, 0f));
		this.flashEffect.setVelocityVariation(1f);
		this.flashEffect.setImagesX(2);
		this.flashEffect.setImagesY(2);
		Material flashMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		flashMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flash.png"));
		this.flashEffect.setMaterial(flashMaterial);
		this.attachChild(flashEffect);
	}
}
