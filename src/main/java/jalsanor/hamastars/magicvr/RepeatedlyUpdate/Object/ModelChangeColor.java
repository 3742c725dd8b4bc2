/*
 * Fades a model's colour from its current colour to a target over a number of seconds, advanced by
 * act on each frame against GlobalData.elapsedTime in milliseconds. setModelNode chooses one of
 * two modes. If a material exposes a "Color" parameter, the whole object colour is interpolated
 * through setObjectColor. Otherwise the Diffuse, Specular and Ambient colours of each geometry are
 * recorded, and each frame a cloned material receives interpolated values. The specular and
 * ambient targets keep their original offset from diffuse. Once the duration has passed, the
 * instance removes itself from the model's update list. setModelNode, setColor and setDuration
 * must be called before it has any visible effect.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

public class ModelChangeColor extends RepeatedlyUpdateBasedObject{

    private ModelNode modelNode = null;
    private ColorRGBA changedColor = null;
    /**
     * In seconds; zero disables the colour steps, and the instance is then removed on the first
     * frame after startTime.
     */
    public float duration = 0;
    /**
     * Milliseconds on the same clock as GlobalData.elapsedTime.
     */
    private long startTime = 0;
    /**
     * When set, this mode takes precedence in act over the per-geometry maps.
     */
    private ColorRGBA originalColor = null;  //针对model具有color属性的

    private HashMap<Geometry, ColorRGBA> originalDiffuseColorMap = null;     //针对每一个Mesh的Diffuse属性
    private HashMap<Geometry, ColorRGBA> originalSpecularColorMap = null;
    private HashMap<Geometry, ColorRGBA> originalAmbientColorMap = null;

    /**
     * Per geometry, specular minus diffuse (and below, ambient minus diffuse), so the faded
     * specular and ambient stay the same distance from the target colour as they were from the
     * original diffuse.
     */
    private HashMap<Geometry, ColorRGBA> diffSpecularColorMap = null;
    private HashMap<Geometry, ColorRGBA> diffAmbientColorMap = null;

    public ModelChangeColor(){
        reset();
    }

    /**
     * Sets startTime to the current time, so the fade is timed from reset unless setStartTime is
     * called afterwards; the two offset maps are not cleared here and are rebuilt by setModelNode.
     */
    public void reset(){
        startTime = GlobalData.elapsedTime;
        modelNode = null;
        changedColor = null;
        duration = 0;

        originalColor = null;  //针对model具有color属性的

        originalDiffuseColorMap = null;     //针对每一个Mesh的Diffuse属性
        originalSpecularColorMap = null;
        originalAmbientColorMap = null;
    }

    @Override
    public void act() {
        super.act();

        if(modelNode==null){
            return;
        }

        // With startTime 10000 and duration 1.5 the instance is removed once elapsedTime exceeds
        // 11500; this branch applies no final colour step, so the colour last set by a frame
        // remains.
        if(GlobalData.elapsedTime>startTime+duration*1000){
            modelNode.removeRepeatedlyUpdateObject(this);
        }else{
            // The zero-duration test also keeps the fraction below from dividing by zero.
            if(modelNode.getDeletedRepeatedlyUpdateList().contains(this)||duration==0||changedColor==null){
                return;
            }

            // The fraction is durationTime/1000/duration: 750 ms of 1.5 s gives 0.5, so a red
            // channel going from 0.2 to 1.0 becomes 0.6; every channel is clamped to [0,1].
            long durationTime = GlobalData.elapsedTime - startTime;

            if(this.originalColor!=null){
                ColorRGBA newColor = new ColorRGBA(
                        Math.min(1, Math.max(0, this.originalColor.r + (changedColor.r-this.originalColor.r)*(durationTime/1000f/this.duration))),
                        Math.min(1, Math.max(0, this.originalColor.g + (changedColor.g-this.originalColor.g)*(durationTime/1000f/this.duration))),
                        Math.min(1, Math.max(0, this.originalColor.b + (changedColor.b-this.originalColor.b)*(durationTime/1000f/this.duration))),
                        Math.min(1, Math.max(0, this.originalColor.a + (changedColor.a-this.originalColor.a)*(durationTime/1000f/this.duration)))
                );

                modelNode.setObjectColor(newColor);
            }else if(originalDiffuseColorMap!=null){
                for(Geometry geometry:originalDiffuseColorMap.keySet()){
                    // Cloned from the model's stored material, so each frame starts from the
                    // unchanged original and sets a fresh material; the geometry must therefore
                    // also be a key of getMaterialHashMap.
                    Material phongMaterial = modelNode.getMaterialHashMap().get(geometry).clone();

                    if(originalSpecularColorMap!=null&&originalSpecularColorMap.containsKey(geometry)){
                        // The target specular is the target colour plus the stored offset: diffuse
                        // 0.5, specular 0.8 and target 0.2 give 0.5, clamped.
                        ColorRGBA newSpecularColor = new ColorRGBA(
                                Math.min(1, Math.max(0, changedColor.r+this.diffSpecularColorMap.get(geometry).r)),
                                Math.min(1, Math.max(0, changedColor.g+this.diffSpecularColorMap.get(geometry).g)),
                                Math.min(1, Math.max(0, changedColor.b+this.diffSpecularColorMap.get(geometry).b)),
                                Math.min(1, Math.max(0, changedColor.a+this.diffSpecularColorMap.get(geometry).a))
                        );

                        // The result moves from the original specular to that target by the same
                        // fraction as diffuse.
                        ColorRGBA newSpecularColor2 = new ColorRGBA(
                                Math.min(1, Math.max(0, originalSpecularColorMap.get(geometry).r + (newSpecularColor.r-originalSpecularColorMap.get(geometry).r)*(durationTime/1000f/duration))),
                                Math.min(1, Math.max(0, originalSpecularColorMap.get(geometry).g + (newSpecularColor.g-originalSpecularColorMap.get(geometry).g)*(durationTime/1000f/duration))),
                                Math.min(1, Math.max(0, originalSpecularColorMap.get(geometry).b + (newSpecularColor.b-originalSpecularColorMap.get(geometry).b)*(durationTime/1000f/duration))),
                                Math.min(1, Math.max(0, originalSpecularColorMap.get(geometry).a + (newSpecularColor.a-originalSpecularColorMap.get(geometry).a)*(durationTime/1000f/duration)))
                        );

                        phongMaterial.setColor("Specular",newSpecularColor2);
                    }
                    if(originalAmbientColorMap!=null&&originalAmbientColorMap.containsKey(geometry)){
                        // Ambient follows the same two steps as specular, using its own offset
                        // map.
                        ColorRGBA newAmbientColor = new ColorRGBA(
                                Math.min(1, Math.max(0, changedColor.r+this.diffAmbientColorMap.get(geometry).r)),
                                Math.min(1, Math.max(0, changedColor.g+this.diffAmbientColorMap.get(geometry).g)),
                                Math.min(1, Math.max(0, changedColor.b+this.diffAmbientColorMap.get(geometry).b)),
                                Math.min(1, Math.max(0, changedColor.a+this.diffAmbientColorMap.get(geometry).a))
                        );

                        ColorRGBA newAmbientColor2 = new ColorRGBA(
                                Math.min(1, Math.max(0, originalAmbientColorMap.get(geometry).r + (newAmbientColor.r-originalAmbientColorMap.get(geometry).r)*(durationTime/1000f/duration))),
                                Math.min(1, Math.max(0, originalAmbientColorMap.get(geometry).g + (newAmbientColor.g-originalAmbientColorMap.get(geometry).g)*(durationTime/1000f/duration))),
                                Math.min(1, Math.max(0, originalAmbientColorMap.get(geometry).b + (newAmbientColor.b-originalAmbientColorMap.get(geometry).b)*(durationTime/1000f/duration))),
                                Math.min(1, Math.max(0, originalAmbientColorMap.get(geometry).a + (newAmbientColor.a-originalAmbientColorMap.get(geometry).a)*(durationTime/1000f/duration)))
                        );

                        phongMaterial.setColor("Ambient",newAmbientColor2);
                    }

                    // Diffuse is interpolated straight from its original value to the target
                    // colour.
                    ColorRGBA newColor = new ColorRGBA(
                            Math.min(1, Math.max(0, originalDiffuseColorMap.get(geometry).r + (changedColor.r-originalDiffuseColorMap.get(geometry).r)*(durationTime/1000f/this.duration))),
                            Math.min(1, Math.max(0, originalDiffuseColorMap.get(geometry).g + (changedColor.g-originalDiffuseColorMap.get(geometry).g)*(durationTime/1000f/this.duration))),
                            Math.min(1, Math.max(0, originalDiffuseColorMap.get(geometry).b + (changedColor.b-originalDiffuseColorMap.get(geometry).b)*(durationTime/1000f/this.duration))),
                            Math.min(1, Math.max(0, originalDiffuseColorMap.get(geometry).a + (changedColor.a-originalDiffuseColorMap.get(geometry).a)*(durationTime/1000f/this.duration)))
                    );

                    // Written on every geometry pass, so the object colour ends up as the value of
                    // whichever geometry the HashMap iterates last.
                    modelNode.objectColor = newColor;

                    phongMaterial.setColor("Diffuse",newColor);
                    // Alpha blending plus UseMaterialColors makes the Diffuse parameter, including
                    // its alpha, take effect.
                    phongMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                    phongMaterial.setBoolean("UseMaterialColors",true);


                    // Translucent results go to the Transparent bucket. Opaque ones return to
                    // Opaque, except models whose type starts with "Image.", which keep their
                    // current bucket.
                    if(newColor.a<1.0f){
                        geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
                    }else if(!modelNode.getObjectType().startsWith("Image.")){
                        geometry.setQueueBucket(RenderQueue.Bucket.Opaque);
                    }

                    geometry.setMaterial(phongMaterial);
                }
            }
        }
    }

    /**
     * The method makes two passes. The first goes over the model's own material map and records
     * the specular and ambient offsets for materials with Diffuse; it expects Specular and Ambient
     * to be present with four space-separated floats. The second goes over the materials gathered
     * by ModelUtility and records the original colours that pick the mode act uses.
     */
    public void setModelNode(ModelNode modelNode){
        this.modelNode = modelNode;
        HashMap<Geometry, Material> resultMap = new HashMap<Geometry,Material>();
        ModelUtility.getMaterialArrayOfSpatial(modelNode.getFilePath(),modelNode, resultMap,true, null);

        diffSpecularColorMap = new HashMap<Geometry, ColorRGBA>();
        diffAmbientColorMap = new HashMap<Geometry, ColorRGBA>();

        for(Geometry key:modelNode.getMaterialHashMap().keySet()){
            Material material = modelNode.getMaterialHashMap().get(key);

            if(material.getParam("Diffuse")!=null){
                // A colour parameter's value string is split on spaces and read in r, g, b, a
                // order.
                String[] diffuseStrArray = material.getParam("Diffuse").getValueAsString().split(" ");
                String[] specularStrArray = material.getParam("Specular").getValueAsString().split(" ");
                String[] ambientStrArray = material.getParam("Ambient").getValueAsString().split(" ");

                diffSpecularColorMap.put(key,new ColorRGBA(
                        Float.parseFloat(specularStrArray[0])-Float.parseFloat(diffuseStrArray[0]),
                        Float.parseFloat(specularStrArray[1])-Float.parseFloat(diffuseStrArray[1]),
                        Float.parseFloat(specularStrArray[2])-Float.parseFloat(diffuseStrArray[2]),
                        Float.parseFloat(specularStrArray[3])-Float.parseFloat(diffuseStrArray[3])
                ));

                diffAmbientColorMap.put(key,new ColorRGBA(
                        Float.parseFloat(ambientStrArray[0])-Float.parseFloat(diffuseStrArray[0]),
                        Float.parseFloat(ambientStrArray[1])-Float.parseFloat(diffuseStrArray[1]),
                        Float.parseFloat(ambientStrArray[2])-Float.parseFloat(diffuseStrArray[2]),
                        Float.parseFloat(ambientStrArray[3])-Float.parseFloat(diffuseStrArray[3])

                ));
            }
        }

        for(Geometry key:resultMap.keySet()){
            Material material = resultMap.get(key).clone();

            // Color is checked first, so a material with both parameters uses the whole-object
            // mode; if several materials have Color, the one iterated last sets originalColor.
            if(material.getParam("Color")!=null) {
                String[] valueArray = material.getParam("Color").getValueAsString().split(" ");
                // A value with fewer than four parts is ignored and records nothing for that
                // material.
                if(valueArray!=null && valueArray.length>=4){
                    originalColor = new ColorRGBA(
                            Float.parseFloat(valueArray[0]),
                            Float.parseFloat(valueArray[1]),
                            Float.parseFloat(valueArray[2]),
                            Float.parseFloat(valueArray[3])
                    );
                }
            }else if(material.getParam("Diffuse")!=null){
                // Created lazily, so the maps stay null when no material has Diffuse; act relies
                // on that null to skip the per-geometry mode.
                if(originalDiffuseColorMap==null){
                    originalDiffuseColorMap = new HashMap<Geometry, ColorRGBA>();
                    originalSpecularColorMap = new HashMap<Geometry, ColorRGBA>();
                    originalAmbientColorMap = new HashMap<Geometry, ColorRGBA>();
                }

                String[] diffuseArray = material.getParam("Diffuse").getValueAsString().split(" ");
                if(diffuseArray!=null && diffuseArray.length>=4){
                    originalDiffuseColorMap.put(key, new ColorRGBA(
                            Float.parseFloat(diffuseArray[0]),
                            Float.parseFloat(diffuseArray[1]),
                            Float.parseFloat(diffuseArray[2]),
                            Float.parseFloat(diffuseArray[3])
                    ));
                }

                String[] specularArray = material.getParam("Specular").getValueAsString().split(" ");
                if(specularArray!=null && specularArray.length>=4){
                    originalSpecularColorMap.put(key, new ColorRGBA(
                            Float.parseFloat(specularArray[0]),
                            Float.parseFloat(specularArray[1]),
                            Float.parseFloat(specularArray[2]),
                            Float.parseFloat(specularArray[3])
                    ));
                }

                String[] ambientArray = material.getParam("Ambient").getValueAsString().split(" ");
                if(ambientArray!=null && ambientArray.length>=4){
                    originalAmbientColorMap.put(key, new ColorRGBA(
                            Float.parseFloat(ambientArray[0]),
                            Float.parseFloat(ambientArray[1]),
                            Float.parseFloat(ambientArray[2]),
                            Float.parseFloat(ambientArray[3])
                    ));
                }
            }
        }
    }

    /**
     * Cloned so later changes to the caller's colour object do not alter a fade already in
     * progress.
     */
    public void setColor(ColorRGBA c){
        this.changedColor = c.clone();
    }

    public void setDuration(float d){
        this.duration = d;
    }

    /**
     * Overrides the time taken in reset; given in milliseconds on the GlobalData.elapsedTime
     * clock.
     */
    public void setStartTime(long l){
        this.startTime = l;
    }
}
