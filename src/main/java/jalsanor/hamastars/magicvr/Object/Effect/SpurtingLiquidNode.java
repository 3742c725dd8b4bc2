/*
 * Emits a jet of liquid particles along `direction` at speed `force * scale`, coloured by `color`
 * (red if unset). The emitter is built on the first `play()`, and `direction`, `force` and
 * `sprayAngle` are read only at that point. `stop()` sets particle lifetimes to zero at once. A
 * background thread then waits 2 seconds and, unless `play()` ran again in the meantime, queues
 * removal of the emitter and this node on the jME app thread and restores the lifetimes.
 * `isPlaying` links `play()`, `stop()` and that delayed cleanup.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class SpurtingLiquidNode extends BasedEffectNode {
    // --- Object data ---
    private SpurtingLiquidNode spurtingLiquidNode = null;
    private ParticleEmitter spurtingEffect = null;

    // --- Supporting data ---
    private float force = 2.0f;
    /**
     * Defaults to +Z; `setRotation` replaces this reference rather than changing the vector.
     */
    private Vector3f direction = Vector3f.UNIT_Z;
    /**
     * Spray spread in degrees, turned into a velocity variation of sprayAngle / 180 (12 gives
     * about 0.067).
     */
    private float sprayAngle = 12f;

    /**
     * Read by the delayed cleanup in `stop()` to tell whether `play()` restarted the effect.
     */
    private boolean isPlaying = false;

    /**
     * Scales particle size only: 0.25 * 0.25 * scale.
     */
    private static final float UNIT_SCALE_RATIO = 0.25f;

    // --------------------------------------- Constructor ----------------------------------------
    public SpurtingLiquidNode() {
        initial();
    }

    public SpurtingLiquidNode(float scale, float force, Vector3f direction, float sprayAngle) {
        this.scale = scale;
        this.force = force;
        // Cloned, so later changes to the caller's vector do not reach this node.
        this.direction = direction.clone();
        this.sprayAngle = sprayAngle;
        initial();
    }

    private void initial() {
        // Lets the cleanup Runnable in `stop()` detach this node.
        spurtingLiquidNode = this;
    }

    /**
     * Has an effect only before the first `play()`, since the emitter's velocity is set when it is
     * built.
     */
    public void setForce(float force) {
        this.force = force;
    }

    @Override
    public void setRotation(Quaternion rotation) {
        super.setRotation(rotation);
        // The direction is +Z rotated, for example +X after a 90° turn about Y.
        direction = rotation.mult(Vector3f.UNIT_Z);
    }

    // ------------------------------------ BasedEffect method ------------------------------------
    @Override
    public void play() {
        // Red by default; it must be set before `initialSpurtingEffect` reads it.
        if ( color == null ) color = new ColorRGBA(1, 0, 0, 1);
        if ( spurtingEffect == null ) initialSpurtingEffect();
        isPlaying = true;
        // Restores the lifetimes that `stop()` zeroed, in case the delayed cleanup has not run
        // yet.
        spurtingEffect.setLowLife(0.8f);
        spurtingEffect.setHighLife(1.3f);
        spurtingEffect.setEnabled(true);
        attachChild(spurtingEffect);
        if ( getParent() == null ) GlobalData.supportedNode.attachChild(this);
    }

    @Override
    public void stop() {
        // Cleared first, so a cleanup thread that is already pending sees the node as stopped.
        isPlaying = false;
        if ( spurtingEffect != null ) {
            // Zero lifetimes make live particles expire right away while the emitter stays
            // attached.
            spurtingEffect.setLowLife(0f);
            spurtingEffect.setHighLife(0f);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps on its own thread so the render thread is never blocked.
                    Thread.sleep(2000);
                } catch (InterruptedException e) { }
                // Skips the cleanup if `play()` set `isPlaying` again within the 2 seconds.
                if ( isPlaying == false && spurtingEffect != null ) {
                    // Scene graph changes are queued to run on the jME application thread.
                    GlobalData.jmonkeyApp.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            spurtingEffect.killAllParticles();
                            spurtingEffect.removeFromParent();
                            spurtingLiquidNode.removeFromParent();
                            // Puts back the normal lifetimes so the next `play()` starts with
                            // them.
                            spurtingEffect.setLowLife(0.8f);
                            spurtingEffect.setHighLife(1.3f);
                        }
                    });
                }
            }
        }).start();
    }

    // ------------------------------------- supporting method ------------------------------------
    private void initialSpurtingEffect() {
        spurtingEffect = new ParticleEmitter("Spurting", ParticleMesh.Type.Triangle, 50);
        spurtingEffect.setSelectRandomImage(true);
        spurtingEffect.setStartColor(new ColorRGBA(color.r, color.g, color.b, 1));
        spurtingEffect.setEndColor(new ColorRGBA(color.r, color.g, color.b, 0.5f));
        // Start and end sizes are equal, for example 0.0625 at scale 1.
        spurtingEffect.setStartSize(UNIT_SCALE_RATIO * 0.25f * scale);
        spurtingEffect.setEndSize(UNIT_SCALE_RATIO * 0.25f * scale);
        // Each particle is turned to face along its direction of travel.
        spurtingEffect.setFacingVelocity(true);
        spurtingEffect.setParticlesPerSec(30);
        // Positive y gravity pulls the liquid down, because jME subtracts gravity from velocity.
        spurtingEffect.setGravity(0, 9.8f, 0);
        spurtingEffect.setLowLife(0.8f);
        spurtingEffect.setHighLife(1.3f);
        // `normalize()` returns a copy, so `direction` is unchanged; force 2 at scale 1 gives
        // speed 2.
        spurtingEffect.getParticleInfluencer().setInitialVelocity(direction.normalize().mult(force * scale));
        spurtingEffect.getParticleInfluencer().setVelocityVariation(sprayAngle / 180f);
        // A 2x2 sheet, with a random frame per particle because random images are on.
        spurtingEffect.setImagesX(2);
        spurtingEffect.setImagesY(2);
        Material mat = new Material(GlobalData.assetManager,
                "Common/MatDefs/Misc/Particle.j3md");
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        mat.setTexture("Texture",
                GlobalData.assetManager.loadTexture("VR/Effects/Liquid/Spurting.png"));
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        spurtingEffect.setMaterial(mat);
        attachChild(spurtingEffect);
    }
}
