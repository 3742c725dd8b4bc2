/*
 * Swaps the diffuse or color map of a model's materials for an image file named by the action.
 * Each texture is loaded on a new background thread, and the material change is applied on the jME
 * render thread through enqueue. If the material map holds a geometry named "Std_Skin_Arm", only
 * that geometry is retextured; otherwise every geometry in the map is. Wrap modes are copied from
 * the old texture, and a fixed filter setup is applied. Exceptions thrown while setting up on the
 * calling thread are caught and logged, but those thrown inside the worker threads are outside
 * that try.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.FileObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionChangeTexture {
    
    public static void act(ActionObject actionObj, ModelNode ownerNode) {       
        try {
            // Getting input data
            ObjectObject object = actionObj.getObjectList().get(0);           
            // Only the first object and the first file entry of the action are used.
            final FileObject fileObject = actionObj.getFileList().get(0);
            if (object != null && fileObject != null) {              
                // Getting object
                Node owner = ObjectAttr.getObject(object, ownerNode);
                if (owner != null && owner instanceof ModelNode) {
                    ModelNode obj = (ModelNode) owner;
                    if (obj.getMaterialHashMap() != null) {
                        Geometry skinGeometry = null;
                        for (Geometry geometry : obj.getMaterialHashMap().keySet()) {
                            // The first geometry with this exact name becomes the only one to
                            // retexture.
                            if (geometry.getName().equals("Std_Skin_Arm")) {
                                skinGeometry = geometry;
                                break;
                            }
                        }
                        // Changing materials
                        for (final Geometry geometry : obj.getMaterialHashMap().keySet()) {
                            // When the skin geometry was found, every other geometry is skipped.
                            // When it was not found, nothing is skipped.
                            if (skinGeometry != null && skinGeometry != geometry) {
                                continue;
                            }
                            // The material stored in the map is cloned, so the map keeps its entry
                            // unchanged and only the clone gets the new texture.
                            final Material mat = obj.getMaterialHashMap().get(geometry).clone();
                            // Only the first parameter named DiffuseMap or ColorMap in each
                            // material is replaced; the labelled break after starting its thread
                            // ends the search.
                            loop:
                                for (final MatParam matParam : mat.getParams()) {
                                    if (!matParam.getName().equals("DiffuseMap") &&
                                        !matParam.getName().equals("ColorMap")) {
                                        continue;
                                    }
                                    // Flip texture
                                    final boolean finalIsFlip = matParam.getValueAsString().contains("Flip");
                                    // The texture is loaded on its own thread. The captured
                                    // geometry, clone, parameter and file are all final so the
                                    // thread can read them.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The current value must be a Texture2D, or the cast
                                            // fails inside this thread. A null value leaves the
                                            // material untouched.
                                            Texture texture = (Texture2D) matParam.getValue();
                                            if (texture != null) {
                                                // The project path is registered with a FileLocator
                                                // before each load, so the file path is resolved
                                                // against it.
                                                GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
                                                // The second TextureKey argument is the flip-Y flag.
                                                // It is set when the old parameter's string form
                                                // contains "Flip", so the new image keeps the old
                                                // orientation.
                                                TextureKey key = new TextureKey(fileObject.getPath(), finalIsFlip);
                                                Texture tex3D = GlobalData.assetManager.loadTexture(key);
                                                // Each wrap axis is copied in its own try. On a jME
                                                // Texture2D, asking for the R axis throws, and
                                                // without separate tries that failure would also
                                                // skip the T axis.
                                                try {
                                                    tex3D.setWrap(Texture.WrapAxis.S, texture.getWrap(Texture.WrapAxis.S));
                                                } catch (Exception e) {}
                                                try {
                                                    tex3D.setWrap(Texture.WrapAxis.R, texture.getWrap(Texture.WrapAxis.R));
                                                } catch (Exception e) {}
                                                try {
                                                    tex3D.setWrap(Texture.WrapAxis.T, texture.getWrap(Texture.WrapAxis.T));
                                                } catch (Exception e) {}
                                                // The new texture always gets the project's minimum
                                                // filter and an anisotropic level of 5, whatever the
                                                // old texture used.
                                                tex3D.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
                                                tex3D.setAnisotropicFilter(5); 
                                                // The clone is not attached to any geometry yet, so
                                                // setting its texture here does not touch the live
                                                // scene.
                                                mat.setTexture(matParam.getName(), tex3D);
                                                // Only the swap of the material on the geometry is
                                                // queued to the render thread, because jME scene
                                                // changes belong there.
                                                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        geometry.setMaterial(mat);                           
                                                    }
                                                });   
                                            }
                                        }
                                    }).start();
                                    break loop;     
                                }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This only catches exceptions from the setup on the calling thread. Errors in the
            // loader threads do not reach it.
            LogUtility.errorLog("ActionRestoreTexture", "act", "Exception: " + e.toString()); 
        }
    }
}
