/*
 * Builds a torch from two particle emitters, an upward flame and a rising smoke plume above it,
 * both created together on the first `play()`. `play()` attaches the flame at once and puts this
 * node under `GlobalData.supportedNode` if it has no parent. It then starts a thread that waits 1
 * second and, if `isPlaying` is still set, queues attaching the smoke on the jME app thread, so
 * the smoke appears after the flame. `stop()` clears `isPlaying` first, which cancels a pending
 * smoke attach, then kills, detaches and disables both emitters and removes this node.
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

public class TorchFlameNode extends BasedEffectNode {
    // --- Object data ---
    private TorchFlameNode torchFlameNode = null;
    private ParticleEmitter flameEffect = null;
    private ParticleEmitter smokeEffect = null;

    // --- Supporting data ---
    private ColorRGBA startColor = new ColorRGBA(1, 0.5f, 0.36f, 1);
    private ColorRGBA endColor = new ColorRGBA(1, 0, 0, 1);
    private float[] colorDiff = {0, 0, 0};

    /**
     * Set by `play()` and cleared by `stop()`; the delayed smoke attach reads it.
     */
    private boolean isPlaying = false;

    private static final float UNIT_SCALE_RATIO = 0.3f;

    // --------------------------------------- Constructor ----------------------------------------
    public TorchFlameNode() {
        // Keeps the `scale` from the base class.
        initial();
    }

    public TorchFlameNode(float scale) {
        this.scale = scale;
        initial();
    }

    private void initial() {
        // Lets the delayed Runnable in `play()` attach the smoke to this node.
        torchFlameNode = this;
    }

    // ------------------------------------ BasedEffect method ------------------------------------
    @Override
    public void play() {
        if ( color != null ) {
            colorDiff[0] = Math.min(1, Math.max(0, color.r - startColor.r));
            colorDiff[1] = Math.min(1, Math.max(0, color.g - startColor.g));
            colorDiff[2] = Math.min(1, Math.max(0, color.b - startColor.b));
        }

        // Both emitters are built together, so checking the flame alone is enough.
        if ( flameEffect == null ) {
            initialFlameEffect();
            initialSmokeEffect();
        }
        // The smoke is enabled here but not attached until the delayed thread runs.
        smokeEffect.setEnabled(true);
        flameEffect.setEnabled(true);
        isPlaying = true;
        attachChild(flameEffect);
        if ( getParent() == null ) GlobalData.supportedNode.attachChild(this);
        isPlaying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives the flame a 1 second head start before the smoke joins.
                    Thread.sleep(1000);
                } catch (InterruptedException e) { }
                // If `stop()` ran during the wait, the smoke is not attached.
                if ( isPlaying == true ) {
                    GlobalData.jmonkeyApp.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            // Attached on the jME app thread, because scene graph changes must run
                            // there.
                            torchFlameNode.attachChild(smokeEffect);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void stop() {
        isPlaying = false;
        // Guards a `stop()` that comes before any `play()`.
        if ( flameEffect != null ) {
            flameEffect.killAllParticles();
            flameEffect.removeFromParent();
            flameEffect.setEnabled(false);
        }
        if ( smokeEffect != null ) {
            smokeEffect.killAllParticles();
            smokeEffect.removeFromParent();
            smokeEffect.setEnabled(false);
        }
        removeFromParent();
    }

    // ------------------------------------- supporting method ------------------------------------
    private void initialFlameEffect() {
        // The cap truncates `scale * 40`: 40 at scale 1, and 0 below 0.025.
        flameEffect = new ParticleEmitter("Flame", ParticleMesh.Type.Triangle, (int) (scale * 40));
        flameEffect.setSelectRandomImage(true);
        // Start alpha is 0.4 / (1.8 * scale), about 0.22 at scale 1, so a larger flame is fainter.
        flameEffect.setStartColor(new ColorRGBA(startColor.r, startColor.g, startColor.b,
                1.0f / (scale * 1.8f) * 0.4f));
        flameEffect.setEndColor(new ColorRGBA(endColor.r, endColor.g, endColor.b, 0.2f));
        flameEffect.setStartSize(scale * 0.15f);
        flameEffect.setEndSize(scale * 0.060000002f);
        // Particles spawn within 0.1 * scale of the emitter's origin.
        flameEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, scale * 0.1f));
        flameEffect.setParticlesPerSec((int) (scale * 40));
        // With no gravity, the flame rises only by its initial velocity.
        flameEffect.setGravity(0, 0, 0);
        // Upward speed of 0.45 * scale, with variation 0.09 * scale on the next line.
        flameEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0, scale * (1.5f * 0.3f), 0));
        flameEffect.getParticleInfluencer().setVelocityVariation(scale * 0.09f);
        flameEffect.setLowLife(0.5f);
        flameEffect.setHighLife(1.5f);
        flameEffect.setImagesX(2);
        flameEffect.setImagesY(2);
        Material mat = new Material(GlobalData.assetManager,
                "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture",
                GlobalData.assetManager.loadTexture("VR/Effects/Flame/Flame.png"));
        // The flame sits 0.2 * scale below the node.
        flameEffect.setLocalTranslation(0, scale * -0.2f, 0);

        flameEffect.setMaterial(mat);
    }

    private void initialSmokeEffect() {
        // The cap is `scale * 20` truncated, half the flame's count.
        smokeEffect = new ParticleEmitter("Smoke", ParticleMesh.Type.Triangle, (int) (scale * 20));
        smokeEffect.setSelectRandomImage(true);
        smokeEffect.setStartColor(new ColorRGBA(0.3f, 0.3f, 0.3f, 0.4f));
        smokeEffect.setEndColor(new ColorRGBA(0.5f, 0.5f, 0.5f, 0));
        smokeEffect.setStartSize(scale * 0.09f);
        smokeEffect.setEndSize(scale * 0.18f);
        // Spawn radius of 0.2 * scale, twice the flame's.
        smokeEffect.setShape(new EmitterSphereShape(Vector3f.ZERO, scale * (0.4f * 0.5f)));
        smokeEffect.setParticlesPerSec((int) (scale * 9));
        // Negative y gravity (subtracted from velocity by jME) speeds the smoke upward over its
        // life.
        smokeEffect.setGravity(0, scale * -0.36f, 0);
        // The smoke starts at 0.225 * scale upward, half the flame's speed.
        smokeEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0,
                scale * (1.5f * 0.15f), 0));
        smokeEffect.getParticleInfluencer().setVelocityVariation(scale * (1.5f * 0.15f));
        smokeEffect.setLowLife(1);
        smokeEffect.setHighLife(1.5f);
        // A 15x1 sheet, with a random frame per particle because random images are on here.
        smokeEffect.setImagesX(15);
        smokeEffect.setImagesY(1);
        Material mat = new Material(GlobalData.assetManager,
                "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture",
                GlobalData.assetManager.loadTexture("VR/Effects/Smoke/Smoke.png"));
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        // Raised 0.15 * scale, so the plume starts 0.35 * scale above the flame's base.
        smokeEffect.setLocalTranslation(0, scale * (0.4f * 0.375f), 0);

        smokeEffect.setMaterial(mat);
    }
}
