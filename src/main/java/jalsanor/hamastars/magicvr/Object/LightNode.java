/*
 * Wraps the scene light that one of the four setup methods creates. Each method stores the given
 * strength, multiplies the color by it, and adds the light to a scene node: the caller's node for
 * ambient light, GlobalData.normalViewNode for the others. A directional light also gets a shadow
 * filter on the shared post processor when shadows were enabled at setup. setEnabled and remove
 * take the lights and filters back off the same nodes. Spot and point lights are put on the shared
 * update list, and update() copies this node's world position, plus the spot light's facing, onto
 * them.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.light.PointLight;
import com.jme3.light.SpotLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.shadow.DirectionalLightShadowFilter;
import com.jme3.shadow.EdgeFilteringMode;
import com.jme3.shadow.PointLightShadowFilter;
import com.jme3.shadow.SpotLightShadowFilter;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class LightNode extends ModelNode {
    private AmbientLight ambientLight;
    private DirectionalLight directionalLight;
    private DirectionalLightShadowFilter directionalLightShadowFilter;
    private SpotLight spotLight;
    private SpotLightShadowFilter spotLightShadowFilter;
    private PointLight pointLight;
    private PointLightShadowFilter pointLightShadowFilter;

    /**
     * Shadow map resolution passed to the directional shadow filter, which also uses 3 splits.
     */
    private final int SHADOWMAP_SIZE = 5120;
    /**
     * Kept apart from the color because the color is stored already multiplied by this value, so
     * the strength cannot be read back from it.
     */
    private float strength = 0;

    /**
     * Remembered so setEnabled and remove can add or remove the ambient light on the same node it
     * was first added to.
     */
    private Node ambientLightParent = null;

    public LightNode(String identifier){
        this.setIdentifier(identifier);
    }

    /**
     * The ambient light goes on the caller's node instead of normalViewNode, so it lights only
     * that node's subtree; a white color with strength 0.5 gives (0.5, 0.5, 0.5, 0.5), since
     * ColorRGBA.mult scales alpha too.
     */
    public void ambientLight(ColorRGBA colorRGBA, float strength, Node ambientLightParent){
        this.ambientLightParent = ambientLightParent;
        this.strength = strength;
        this.ambientLight = new AmbientLight();
        this.ambientLight.setColor(colorRGBA.mult(strength));
        this.ambientLightParent.addLight(this.ambientLight);
    }

    public void directionalLight(ColorRGBA colorRGBA, float strength, Vector3f position, Vector3f lookAt){
        this.strength = strength;
        this.directionalLight = new DirectionalLight();
        this.directionalLight.setColor(colorRGBA.mult(strength));
        // The direction is the vector from position to lookAt, e.g. position (0,10,0) and lookAt
        // (0,0,0) give (0,-10,0).
        Vector3f direction = new Vector3f(lookAt.x - position.x, lookAt.y - position.y, lookAt.z - position.z);
        this.directionalLight.setDirection(direction);
        GlobalData.normalViewNode.addLight(this.directionalLight);

        // The filter exists only if shadows were on when this method ran; otherwise
        // setShadowEnabled finds no filter and has nothing to switch.
        if(GlobalData.isShadowEnabled) {
            this.directionalLightShadowFilter = new DirectionalLightShadowFilter(GlobalData.assetManager, this.SHADOWMAP_SIZE, 3);
            this.directionalLightShadowFilter.setLight(this.directionalLight);
            this.directionalLightShadowFilter.setLambda(0.7f);
            this.directionalLightShadowFilter.setShadowIntensity(0.6f);
            this.directionalLightShadowFilter.setEdgeFilteringMode(EdgeFilteringMode.PCF8);
            this.directionalLightShadowFilter.setEnabled(true);
            GlobalData.filterPostProcessor.addFilter(this.directionalLightShadowFilter);
        }

    }
    /**
     * Unlike directionalLight, lookAt here is an offset from the node's world position and not an
     * absolute point: position (0,5,0) with lookAt (0,-1,0) aims at (0,4,0). The light's direction
     * is not set here; update() takes it from the rotation that lookAt gives the node.
     */
    public void spotLight(ColorRGBA colorRGBA, float strength, float distance, Vector3f position, Vector3f lookAt, float innerAngle, float outerAngle){
        this.strength = strength;
        this.spotLight = new SpotLight();
        this.spotLight.setSpotRange(distance);                           // distance
        // The cone angles arrive in degrees, and the light takes radians.
        this.spotLight.setSpotInnerAngle(innerAngle * FastMath.DEG_TO_RAD);     // inner light cone, degrees to radians
        this.spotLight.setSpotOuterAngle(outerAngle * FastMath.DEG_TO_RAD);     // outer light cone, degrees to radians
        this.spotLight.setColor(colorRGBA.mult(strength));
        this.setLocalTranslation(position);
        Vector3f targetLocation = this.getWorldTranslation().add(lookAt);
        this.lookAt(targetLocation, Vector3f.UNIT_Y);
        GlobalData.normalViewNode.addLight(this.spotLight);
        // This entry on the update list is taken off again in remove().
        Utility.addModelIntoRequireUpdateObjectList(this.modelNode);
        boolean isShadowEnabled = GlobalData.isShadowEnabled;
    }
    /**
     * The light's position is not set here; update() copies it from the node's world translation,
     * which this method sets from position.
     */
    public void pointLight(ColorRGBA colorRGBA, float strength, float range, Vector3f position){
        this.strength = strength;
        this.pointLight = new PointLight();
        this.pointLight.setColor(colorRGBA.mult(strength));
        this.pointLight.setRadius(range);
        this.setLocalTranslation(position);
        GlobalData.normalViewNode.addLight(this.pointLight);
        Utility.addModelIntoRequireUpdateObjectList(this.modelNode);
        boolean isShadowEnabled = GlobalData.isShadowEnabled;
    }

    public DirectionalLight getDirectionalLight(){
        return this.directionalLight;
    }

    public float getStrength() {
        return strength;
    }

    /**
     * Only switches filters that already exist. It does not add them to or remove them from the
     * post processor; setEnabled does that.
     */
    public void setShadowEnabled(boolean isShadowEnabled){
        if(this.directionalLight != null){
            if(this.directionalLightShadowFilter != null){
                this.directionalLightShadowFilter.setEnabled(isShadowEnabled);
            }
        }
        if(this.spotLight != null){
            if(this.spotLightShadowFilter != null){
                this.spotLightShadowFilter.setEnabled(isShadowEnabled);
            }}
        if(this.pointLight != null){
            if(this.pointLightShadowFilter != null){
                this.pointLightShadowFilter.setEnabled(isShadowEnabled);
            }
        }
    }

    /**
     * Enabling puts each configured light back on its node and its shadow filter back on the post
     * processor, and disabling takes them off. An ambient light comes back only if its parent node
     * is known.
     */
    public void setEnabled(boolean isEnabled){
        if(isEnabled) {
            if (this.ambientLight != null) {
                if (this.ambientLightParent != null) {
                    this.ambientLightParent.addLight(this.ambientLight);
                }
            }
            if (this.directionalLight != null) {
                GlobalData.normalViewNode.addLight(this.directionalLight);
                if (this.directionalLightShadowFilter != null) {
                    GlobalData.filterPostProcessor.addFilter(this.directionalLightShadowFilter);
                }
            }
            if (this.spotLight != null) {
                GlobalData.normalViewNode.addLight(this.spotLight);
                if (this.spotLightShadowFilter != null) {
                    GlobalData.filterPostProcessor.addFilter(this.spotLightShadowFilter);
                }
            }
            if (this.pointLight != null) {
                GlobalData.normalViewNode.addLight(this.pointLight);
                if (this.pointLightShadowFilter != null) {
                    GlobalData.filterPostProcessor.addFilter(this.pointLightShadowFilter);
                }
            }
        } else {
            if (this.ambientLight != null) {
                if (this.ambientLightParent != null) {
                    this.ambientLightParent.removeLight(this.ambientLight);
                }
            }
            if (this.directionalLight != null) {
                GlobalData.normalViewNode.removeLight(this.directionalLight);
                if (this.directionalLightShadowFilter != null) {
                    GlobalData.filterPostProcessor.removeFilter(this.directionalLightShadowFilter);
                }
            }
            if (this.spotLight != null) {
                GlobalData.normalViewNode.removeLight(this.spotLight);
                if (this.spotLightShadowFilter != null) {
                    GlobalData.filterPostProcessor.removeFilter(this.spotLightShadowFilter);
                }
            }
            if (this.pointLight != null) {
                GlobalData.normalViewNode.removeLight(this.pointLight);
                if (this.pointLightShadowFilter != null) {
                    GlobalData.filterPostProcessor.removeFilter(this.pointLightShadowFilter);
                }
            }
        }
    }

    /**
     * Only the first configured light, checked in the order ambient, directional, spot, point, is
     * changed. The color is used as given and is not multiplied by strength: a light set up with
     * white at strength 2 holds (2,2,2,2), but setColor(white) leaves it at (1,1,1,1).
     */
    public void setColor(ColorRGBA colorRGBA){
        if(this.ambientLight != null){
            this.ambientLight.setColor(colorRGBA);
        } else if(this.directionalLight != null){
            this.directionalLight.setColor(colorRGBA);
        } else if(this.spotLight != null){
            this.spotLight.setColor(colorRGBA);
        } else if(this.pointLight != null){
            this.pointLight.setColor(colorRGBA);
        }
    }

    /**
     * Uses the same order as setColor, and returns transparent black when no light has been set up
     * yet.
     */
    public ColorRGBA getColor(){
        if(this.ambientLight != null){
            return this.ambientLight.getColor();
        } else if(this.directionalLight != null){
            return this.directionalLight.getColor();
        } else if(this.spotLight != null){
            return this.spotLight.getColor();
        } else if(this.pointLight != null){
            return this.pointLight.getColor();
        }
        return new ColorRGBA(0,0,0,0);
    }

    /**
     * Takes off every light and filter this node added, and takes the node off the update list,
     * before the base class removes the node itself.
     */
    @Override
    public void remove(){
        if (this.ambientLight != null) {
            if (this.ambientLightParent != null) {
                this.ambientLightParent.removeLight(this.ambientLight);
            }
        }
        if (this.directionalLight != null) {
            GlobalData.normalViewNode.removeLight(this.directionalLight);
            if (this.directionalLightShadowFilter != null) {
                GlobalData.filterPostProcessor.removeFilter(this.directionalLightShadowFilter);
            }
        }
        if (this.spotLight != null) {
            GlobalData.normalViewNode.removeLight(this.spotLight);
            if (this.spotLightShadowFilter != null) {
                GlobalData.filterPostProcessor.removeFilter(this.spotLightShadowFilter);
            }
        }
        if (this.pointLight != null) {
            GlobalData.normalViewNode.removeLight(this.pointLight);
            if (this.pointLightShadowFilter != null) {
                GlobalData.filterPostProcessor.removeFilter(this.pointLightShadowFilter);
            }
        }
        Utility.removeModelFromRequireUpdateObjectList(this.modelNode);
        super.remove();
    }

    @Override
    public void update(float tpf) {
        super.update(tpf);
        if(this.pointLight != null){
            this.pointLight.setPosition(this.getWorldTranslation());
        }
        if(this.spotLight != null){
            this.spotLight.setPosition(this.getWorldTranslation());
            this.spotLight.setDirection(this.getWorldRotation().mult(Vector3f.UNIT_Z));
        }
    }
}
