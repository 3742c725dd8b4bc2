/*
 * Builds a grey smoke particle effect tinted toward the inherited `color`, and shows or hides it
 * as a child of this node. The emitter is created on the first `play()` and reused afterwards, so
 * the tint offset in `colorDiff` only affects that first build. `play()` attaches the emitter and,
 * if this node has no parent, hangs it under `GlobalData.supportedNode`. `stop()` clears the
 * particles, disables the emitter and detaches both it and this node.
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

public class SmokeNode extends BasedEffectNode {
    // --- Object data ---
    private ParticleEmitter smokeEffect = null;

    // --- Supporting data ---
    private ColorRGBA startColor = new ColorRGBA(0.3f, 0.3f, 0.3f, 1);
    private ColorRGBA endColor = new ColorRGBA(0.5f, 0.5f, 0.5f, 1);
    /**
     * Per-channel offset of the requested color from `startColor`, added to both `startColor` and
     * `endColor`; all zeros keep the default greys.
     */
    private float[] colorDiff = {0, 0, 0};

    /**
     * Default `scale` used by the no-argument constructor.
     */
    private static final float UNIT_SCALE_RATIO = 0.65f;

    // --------------------------------------- Constructor ----------------------------------------
    public SmokeNode() {
        scale = UNIT_SCALE_RATIO;
        initial();
    }

    public SmokeNode(float scale) {
        this.scale = scale;
        initial();
    }

    // --------------------------------------------------------------------------------------------
    private void initial() { }

    // ------------------------------------ BasedEffect method ------------------------------------
    @Override
    public void play() {
        // Example: `color` (0.8, 0.3, 0.3) gives a diff of (0.5, 0, 0), so the start red becomes
        // 0.8 and the end red clamps from 1.0 to 1.0.
        if ( color != null ) {
            colorDiff[0] = color.r - startColor.r;
            colorDiff[1] = color.g - startColor.g;
            colorDiff[2] = color.b - startColor.b;
        }

        // Built only once, so a later change of `color` only updates `colorDiff` and not the
        // existing emitter.
        if ( smokeEffect == null ) initialSmokeEffect();
        smokeEffect.setEnabled(true);
        attachChild(smokeEffect);
        // Only nodes that are not already in the scene are added to the shared support node.
        if ( getParent() == null ) GlobalData.supportedNode.attachChild(this);
    }

    @Override
    public void stop() {
        // Guards a `stop()` that comes before any `play()`.
        if ( smokeEffect != null ) {
            smokeEffect.killAllParticles();
            smokeEffect.setEnabled(false);
            smokeEffect.removeFromParent();
        }

        removeFromParent();
    }

    // ------------------------------------- supporting method ------------------------------------
    private void initialSmokeEffect() {
        // The particle cap truncates `scale * 30`, for example 19 at the default 0.65.
        smokeEffect = new ParticleEmitter("Smoke", ParticleMesh.Type.Triangle, (int)(scale * 30));
        smokeEffect.setSelectRandomImage(false);
        // Start alpha is 0.3 / scale (about 0.46 at 0.65, 0.3 at 1), so larger smoke is more
        // transparent; channels are clamped to 0..1.
        smokeEffect.setStartColor(new ColorRGBA(Math.min(1, Math.max(0, startColor.r+colorDiff[0])),
                Math.min(1, Math.max(0, startColor.g+colorDiff[1])),
                Math.min(1, Math.max(0, startColor.b+colorDiff[2])),
                1.0f / scale * 0.3f) );
        smokeEffect.setEndColor(new ColorRGBA(Math.min(1, Math.max(0, endColor.r+colorDiff[0])),
                Math.min(1, Math.max(0, endColor.g+colorDiff[1])),
                Math.min(1, Math.max(0, endColor.b+colorDiff[2])), 0));
        smokeEffect.setStartSize(scale * 0.26f);
        smokeEffect.setEndSize(scale * 0.65f);
        // The radius has a floor of 0.2, so small scales still spread particles; the centre sits
        // 0.2 below the node.
        smokeEffect.setShape(new EmitterSphereShape(new Vector3f(0, -0.2f, 0), Math.max(0.2f, scale * 0.2f)));
        // About 3.4 particles per second at the default scale of 0.65.
        smokeEffect.setParticlesPerSec(scale * 5.2f);
        // jME subtracts gravity from velocity, so a negative y makes the smoke drift upward.
        smokeEffect.setGravity(0, scale * -0.6f, 0);
        smokeEffect.setLowLife(1.5f);
        smokeEffect.setHighLife(1.8f);
        // With random images off, each particle steps through the 15 frames of this sheet over its
        // life.
        smokeEffect.setImagesX(15);
        smokeEffect.setImagesY(1);
        Material mat = new Material(GlobalData.assetManager,
                "Common/MatDefs/Misc/Particle.j3md");
        // Registers the Android asset locator with an empty root before the texture load; this
        // runs on every build.
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture",
                GlobalData.assetManager.loadTexture("VR/Effects/Smoke/Smoke.png"));
        // Alpha blending lets the end alpha of 0 fade particles out.
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        smokeEffect.setMaterial(mat);
    }
}
