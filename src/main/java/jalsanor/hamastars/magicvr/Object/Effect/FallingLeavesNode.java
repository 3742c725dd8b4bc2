/*
 * Runs a continuous fall of leaves from one particle emitter rather than a single burst. The
 * emitter is built on the first play and kept afterwards. play enables it, attaches it to this
 * node and attaches this node to GlobalData.supportedNode; stop kills its particles, disables it
 * and detaches both, so a later play resumes with the same emitter.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.effect.shapes.EmitterSphereShape;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * 落叶
 * 
 *
 */
public class FallingLeavesNode extends BasedEffectNode {

	private static final float UNIT_SCALE_RATIO = 0.05f;
	
	private ParticleEmitter leavesEffect = null;
	
	public FallingLeavesNode() {
		super();
		
		// Here the ratio is the default scale itself, not a multiplier, so the default leaf size
		// is 0.05 * 0.05 = 0.0025 units.
		this.scale = UNIT_SCALE_RATIO;
		initial();
	}
	
	public FallingLeavesNode(float scale) {
		super();
		
		this.scale = scale;
		initial();
	}
	
	@Override
	public void play() {
		
		if (this.leavesEffect == null)
			initialLeavesEffect();
		
		this.leavesEffect.setEnabled(true);
		
		this.attachChild(this.leavesEffect);
		
		if (this.getParent() == null)
			GlobalData.supportedNode.attachChild(this);
	}
	
	@Override
	public void stop() {
		if (this.leavesEffect != null) {
			this.leavesEffect.killAllParticles();
			this.leavesEffect.setEnabled(false);
			this.leavesEffect.removeFromParent();
		}
		this.removeFromParent();
	}
	
	private void initialLeavesEffect() {
		this.leavesEffect = new ParticleEmitter("FallingLeaves", ParticleMesh.Type.Triangle , 10);
		this.leavesEffect.setSelectRandomImage(true);
		this.leavesEffect.setRandomAngle(true);
		this.leavesEffect.setRotateSpeed(3.0f);
		this.leavesEffect.setStartColor(new ColorRGBA(0.09f, 0.4f, 0.08f, 1f));
		this.leavesEffect.setEndColor(new ColorRGBA(0.09f, 0.4f, 0.08f, 1f));
		this.leavesEffect.setStartSize(scale * 0.05f);
		this.leavesEffect.setEndSize(scale * 0.05f);
		// Leaves spawn inside a sphere centered 0.2 below the node with a radius of at least 0.2;
		// the default scale keeps 0.2, and scale 5 widens it to 1.0.
		this.leavesEffect.setShape(new EmitterSphereShape(new Vector3f(0, -0.2f, 0), Math.max(0.2f, scale * 0.2f)));
		// At 0.7 leaves per second with a fixed 6 second life, about 4.2 are alive at once, under
		// the pool of 10.
		this.leavesEffect.setParticlesPerSec(0.7f);
		this.leavesEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0f, -0.3f, 0f));
		this.leavesEffect.getParticleInfluencer().setVelocityVariation(0.5f);
		this.leavesEffect.setLowLife(6);
		this.leavesEffect.setHighLife(6);
		this.leavesEffect.setImagesX(3);
		this.leavesEffect.setImagesY(3);
		Material leavesMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
		GlobalData.assetManager.registerLocator("", AndroidLocator.class);
		leavesMaterial.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Plant/Leaves.png"));
		leavesMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		this.leavesEffect.setMaterial(leavesMaterial);
	}
	
	private void initial() {
		
	}
}
