/*
 * Plays a one-shot explosion from five particle emitters: flame, flash, spark, smoke trail and
 * debris. The emitters are built on the first play, not in the constructors, using the scale held
 * at that moment, so scale must be set before then; later changes do not resize them. play fires
 * each emitter's whole pool in one burst and hangs the node under GlobalData.supportedNode, while
 * stop kills the particles and detaches the node but keeps the emitters for the next play.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * 爆炸
 * 
 *
 */
public class ExplosionNode extends BasedEffectNode {

	/**
	 * Multiplied with scale into the sizes, radii and speeds below; with scale 5 the flame starts
	 * at 5 * 0.65 * 0.2 = 0.65 units and ends at 1.0.
	 */
	private static final float UNIT_SCALE_RATIO = 0.2f;
	
	/** 火焰粒子 */
	private ParticleEmitter flameEffect = null;
	/** 闪光粒子 */
	private ParticleEmitter flashEffect = null;
	/** 星光粒子 */
	private ParticleEmitter sparkEffect = null;
	/** 烟雾粒子 */
	private ParticleEmitter smokeTrail = null;
	/** 碎石粒子 */
	private ParticleEmitter debrisEffect = null;
	
	public ExplosionNode() {
	}
	
	public ExplosionNode(float scale) {
		this.scale = scale;
	}

	//初始化节点
	private void initial() {
		initialFlameEffect();
		initialFlashEffect();
		initialSparkEffect();
		initialSmokeTrailEffect();
		initialDebrisEffect();
	}

	/**
	 * 
	 * 爆炸效果
	 */
	public void play() {

		// The five emitters are created together only by initial, which also attaches each as a
		// child, so this test holds before the first play and not after it.
		if (this.flameEffect == null || this.flashEffect == null || 
				this.sparkEffect == null || this.smokeTrail == null || this.debrisEffect == null) {
			initial();
		}
		
		//emit为激发的意思
		if (this.flameEffect != null)
			this.flameEffect.emitAllParticles();

		if (this.flashEffect != null)
			this.flashEffect.emitAllParticles();

		if (this.sparkEffect != null)
			this.sparkEffect.emitAllParticles();

		if (this.smokeTrail != null)
			this.smokeTrail.emitAllParticles();

		if (this.debrisEffect != null)
			this.debrisEffect.emitAllParticles();

		// Attaching only when parentless lets play be called again on a node already in the scene,
		// restarting the burst in place.
		if (getParent() == null)
			GlobalData.supportedNode.attachChild(this);
	}

	public void stop() {
		
		//杀死全部的点
		if (this.flameEffect != null)
			this.flameEffect.killAllParticles();

		if (this.flashEffect != null)
			this.flashEffect.killAllParticles();

		if (this.sparkEffect != null)
			this.sparkEffect.killAllParticles();

		if (this.smokeTrail != null)
			this.smokeTrail.killAllParticles();

		if (this.debrisEffect != null)
			this.debrisEffect.killAllParticles();

		// The emitters stay children of this node, so the next play can fire them again without
		// rebuilding.
		this.removeFromParent();
	}

	//初始化各种粒子
	//创建粒子的时候需要设定以下参数
	//光线颜色（起始与结束）
	//大小（起始与结束）
	//粒子发射器形状，几何体以及其中心位置与偏移量
	//粒子发射数量（一般默认设为0，后期发射到屏幕上的时候发射一次）
	//重力大小
	//生存时间周期
	//粒子发射器附带影响(这是个粒子系统集合，装载了初始速度/速度变化值/重力/旋转等等的影响)
	//错位组合值
	private void initialFlameEffect() {
		// The pool grows with scale up to 32 as 32 * min(1, scale * 0.2 * 0.45): scale 1 gives
		// 2.88, truncated to 2; scale 5 gives 14; a scale of about 11.1 or more gives the full 32.
		this.flameEffect = new ParticleEmitter("Flame", ParticleMesh.Type.Triangle , (int)(32 * Math.min(1, (scale * UNIT_SCALE_RATIO) * 0.45)));
		this.flameEffect.setSelectRandomImage(true);
		this.flameEffect.setStartColor(new ColorRGBA(1f, 0.4f, 0.05f, 1f));
		this.flameEffect.setEndColor(new ColorRGBA(0.4f, 0.22f, 0.12f, 0f));
		this.flameEffect.setStartSize(scale * 0.65f * UNIT_SCALE_RATIO);
		this.flameEffect.setEndSize(scale * 1.0f * UNIT_SCALE_RATIO);
		this.flameEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, scale * UNIT_SCALE_RATIO * 1.0f));
		this.flameEffect.setParticlesPerSec(0);
		// jME subtracts gravity from particle velocity, so this negative y value pushes the flame
		// upward as it fades.
		this.flameEffect.setGravity(0f, -5f, 0f);
		this.flameEffect.setLowLife(0.4f);
		this.flameEffect.setHighLife(0.5f);
		this.flameEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0f, scale * 3.5f * UNIT_SCALE_RATIO, 0f));
		this.flameEffect.getParticleInfluencer().setVelocityVariation(1f);
		this.flameEffect.setImagesX(2);
		this.flameEffect.setImagesY(2);
		Material flameMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		// Each initializer registers AndroidLocator on the shared asset manager before it loads
		// its texture from the VR/Effects folder.
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		flameMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flame.png"));
		this.flameEffect.setMaterial(flameMaterial);
		this.attachChild(flameEffect);
	}

	private void initialFlashEffect() {
		// Same scaling rule as the flame, with a ceiling of 24: scale 5 gives 24 * 0.45 = 10.8,
		// truncated to 10.
		this.flashEffect = new ParticleEmitter("Flash", ParticleMesh.Type.Triangle, (int)(24 * Math.min(1, (scale * UNIT_SCALE_RATIO) * 0.45)));
		this.flashEffect.setSelectRandomImage(true);
		this.flashEffect.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 1f));
		this.flashEffect.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
		this.flashEffect.setStartSize(scale * 0.05f * UNIT_SCALE_RATIO);
		// The flash grows thirtyfold, from 0.01 to 0.3 times scale, over a fixed 0.2 second life;
		// zero gravity leaves only its initial velocity to move it.
		this.flashEffect.setEndSize(scale * 1.5f * UNIT_SCALE_RATIO);
		this.flashEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, scale * 0.025f * UNIT_SCALE_RATIO));
		this.flashEffect.setParticlesPerSec(0);
		this.flashEffect.setGravity(0f, .0f, 0f);
		this.flashEffect.setLowLife(0.2f);
		this.flashEffect.setHighLife(0.2f);
		this.flashEffect.setInitialVelocity(new Vector3f(0, scale * 2.5f * UNIT_SCALE_RATIO, 0));
		this.flashEffect.setVelocityVariation(1f);
		this.flashEffect.setImagesX(2); 
		this.flashEffect.setImagesY(2); 
		Material flameMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		flameMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Flash.png"));
		this.flashEffect.setMaterial(flameMaterial);
		this.attachChild(flashEffect);
	}

	private void initialSparkEffect(){
		// Unlike the flame and flash pools, the spark, smoke and debris pools have fixed sizes of
		// 30, 22 and 15 that do not follow scale; only their sizes and speeds do.
		this.sparkEffect = new ParticleEmitter("Spark", ParticleMesh.Type.Triangle, 30);
		this.sparkEffect.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 1f));
		this.sparkEffect.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
		this.sparkEffect.setStartSize(scale * 0.25f * UNIT_SCALE_RATIO);
		this.sparkEffect.setEndSize(scale * 0.25f * UNIT_SCALE_RATIO);
		this.sparkEffect.setFacingVelocity(true);
		this.sparkEffect.setParticlesPerSec(0);
		// Positive gravity pulls the sparks back down after an upward launch of 8 * 0.2 = 1.6
		// units per second at scale 1, over lives of 0.8 to 1.3 seconds.
		this.sparkEffect.setGravity(0f, 5f, 0f);
		this.sparkEffect.setLowLife(0.8f);
		this.sparkEffect.setHighLife(1.3f);
		this.sparkEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0, scale * 8f * UNIT_SCALE_RATIO, 0));
		this.sparkEffect.getParticleInfluencer().setVelocityVariation(0.6f);
		this.sparkEffect.setImagesX(1);
		this.sparkEffect.setImagesY(1);
		Material flameMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		flameMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Spark.png"));	
		this.sparkEffect.setMaterial(flameMaterial);
		this.attachChild(sparkEffect);

	}

	private void initialSmokeTrailEffect() {
		this.smokeTrail = new ParticleEmitter("SmokeTrail", ParticleMesh.Type.Triangle, 22);
		this.smokeTrail.setStartColor(new ColorRGBA(1f, 0.8f, 0.36f, 1f));
		this.smokeTrail.setEndColor(new ColorRGBA(1f, 0.8f, 0.36f, 0f));
		this.smokeTrail.setStartSize(scale * 0.1f * UNIT_SCALE_RATIO);
		this.smokeTrail.setEndSize(scale * 0.5f * UNIT_SCALE_RATIO);
		this.smokeTrail.setFacingVelocity(true);
		this.smokeTrail.setParticlesPerSec(0);
		this.smokeTrail.setGravity(0f, 1f, 0);
		this.smokeTrail.setLowLife(0.4f);
		this.smokeTrail.setHighLife(0.5f);
		this.smokeTrail.setInitialVelocity(new Vector3f(0, scale * 6f * UNIT_SCALE_RATIO, 0));
		this.smokeTrail.setVelocityVariation(1f);
		// Without random image selection, the three frames play in order across each particle's
		// life.
		this.smokeTrail.setImagesX(1); this.smokeTrail.setImagesY(3); // 1x3 texture animation
		Material smokeMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		smokeMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/SmokeTrail.png"));
		this.smokeTrail.setMaterial(smokeMaterial);
		this.attachChild(smokeTrail);
	}

	private void initialDebrisEffect(){
		this.debrisEffect = new ParticleEmitter("Debris", ParticleMesh.Type.Triangle, 15);
		this.debrisEffect.setSelectRandomImage(true);
		this.debrisEffect.setRandomAngle(true);
		// 8 pi radians per second is four full turns a second; the random angle starts each piece
		// at a different orientation.
		this.debrisEffect.setRotateSpeed(8 * FastMath.PI);
		this.debrisEffect.setStartColor(new ColorRGBA(1f, 0.59f, 0.28f, 1f));
		this.debrisEffect.setEndColor(new ColorRGBA(0.5f, 0.5f, 0.5f, 0f));
		this.debrisEffect.setStartSize(scale * 0.1f * UNIT_SCALE_RATIO);
		this.debrisEffect.setEndSize(scale * 0.1f * UNIT_SCALE_RATIO);
		this.debrisEffect.setParticlesPerSec(0);
		// The strongest gravity of the five: at scale 1, a piece launched straight up at 7.5 * 0.2
		// = 1.5 units per second stops rising after 1.5 / 12 = 0.125 seconds and falls for the
		// rest of its 0.7 to 1 second life.
		this.debrisEffect.setGravity(0f, 12f, 0f);
		this.debrisEffect.setLowLife(0.7f);
		this.debrisEffect.setHighLife(1f);
		this.debrisEffect.setInitialVelocity(new Vector3f(0, scale * 7.5f * UNIT_SCALE_RATIO, 0));
		this.debrisEffect.setVelocityVariation(0.6f);
		this.debrisEffect.setImagesX(2);
		this.debrisEffect.setImagesY(2);
		Material debrisMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		debrisMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Debris.png"));
		this.debrisEffect.setMaterial(debrisMaterial);
		this.attachChild(debrisEffect);

	}
}
