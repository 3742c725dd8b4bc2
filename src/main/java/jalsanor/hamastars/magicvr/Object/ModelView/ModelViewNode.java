/*
 * Builds a separate viewing scene: a large white box as backdrop, a row of gaze buttons, and a
 * holder that takes the focused model while the scene is open. show() swaps the normal view out of
 * the root for this node, places the container at the camera and moves the current ModelNode's
 * model into the holder; hide() moves it back and restores the normal view. checkCameraCollision,
 * called with the frame time, casts a ray along the camera direction at the buttons. The button
 * being gazed at is swapped to its On twin, and the holder is scaled or rotated, or the loading
 * indicator runs until the view closes. Camera, root, normal view, focused node and loading
 * indicator are all shared through GlobalData.
 */
package jalsanor.hamastars.magicvr.Object.ModelView;

import com.jme3.collision.CollisionResults;
import com.jme3.light.AmbientLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;

public class ModelViewNode extends Node {
	/**
	 * Parent of both buttons and model; show() moves it to the camera, so both stay at fixed
	 * offsets from the viewer's position at opening time.
	 */
	private Node containerNode = null;
	
	private List<ControlButtonNode> buttonList=null;
	private Node buttonContainer=null;
	/**
	 * Each On/Off pair shares one position, and normally only one of the pair is attached to
	 * buttonContainer, so the ray in checkCameraCollision hits only the attached image.
	 */
	private ControlButtonNode enlargeOnNode = null;
	private ControlButtonNode enlargeOffNode = null;
	private ControlButtonNode shrinkOnNode = null;
	private ControlButtonNode shrinkOffNode = null;
	private ControlButtonNode leaveOnNode = null;
	private ControlButtonNode leaveOffNode = null;
	private ControlButtonNode rotateXOnNode = null;
	private ControlButtonNode rotateXOffNode = null;
	private ControlButtonNode rotateYOnNode = null;
	private ControlButtonNode rotateYOffNode = null;
	private ControlButtonNode rotateZOnNode = null;
	private ControlButtonNode rotateZOffNode = null;
	
	/**
	 * Holds the model's scale and, for one frame at a time, a rotation step; watchedNode keeps the
	 * accumulated rotation.
	 */
	private Node watchedNodeContainer=null;
	private Node watchedNode=null;
	
	/**
	 * The button the gaze is on, stored as its On twin once lit, so the next frame's hit on that
	 * twin does not count as a new button.
	 */
	private ControlButtonNode previousButton=null;
	
	public ModelViewNode(String name) {
		super(name);
		// Front faces are culled so the box is drawn from inside, as a backdrop around a camera
		// within its 500-unit half extent.
		Box box = new Box(500f, 500f, 500f);
		Geometry bgGeometry = new Geometry("bgBox", box);
		Material mat = new Material(GlobalData.assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		mat.setColor("Color", ColorRGBA.White.mult(1.1f));
		mat.getAdditionalRenderState().setFaceCullMode(
				RenderState.FaceCullMode.Front);
		bgGeometry.setMaterial(mat);
		attachChild(bgGeometry);
		
		containerNode = new Node("containerNode");
		attachChild(containerNode);
		
		buttonContainer=new Node();
		containerNode.attachChild(buttonContainer);
		
		// ControlButtonNode normalizes these, e.g. (-0.8,-0.6,-1) has length sqrt(2)≈1.414 and
		// becomes about (-0.566,-0.424,-0.707), so every button sits one unit from the container
		// origin on its -z side.
		Vector3f positionA=new Vector3f(-0.8f,-0.6f,-1f);
		shrinkOffNode=new ControlButtonNode("VR/Operating/shrinkOff.png","shrinkOff",positionA);
		buttonContainer.attachChild(shrinkOffNode);
		
		// On twins are built but left detached until gaze lights them.
		shrinkOnNode=new ControlButtonNode("VR/Operating/shrinkOn.png","shrinkOn",positionA);
		
		Vector3f positionB=new Vector3f(-0.35f,-0.6f,-1f);
		enlargeOffNode=new ControlButtonNode("VR/Operating/enlargeOff.png","enlargeOff",positionB);
		buttonContainer.attachChild(enlargeOffNode);
		
		enlargeOnNode=new ControlButtonNode("VR/Operating/enlargeOn.png","enlargeOn",positionB);
		
		Vector3f positionC=new Vector3f(0f,-0.6f,-1f);
		rotateXOffNode=new ControlButtonNode("VR/Operating/rotateXOff.png","rotateXOff",positionC);
		buttonContainer.attachChild(rotateXOffNode);
		
		rotateXOnNode=new ControlButtonNode("VR/Operating/rotateXOn.png","rotateXOn",positionC);
		
		Vector3f positionD=new Vector3f(0.35f,-0.6f,-1f);
		rotateYOffNode=new ControlButtonNode("VR/Operating/rotateYOff.png","rotateYOff",positionD);
		buttonContainer.attachChild(rotateYOffNode);
		
		rotateYOnNode=new ControlButtonNode("VR/Operating/rotateYOn.png","rotateYOn",positionD);
		
		Vector3f positionE=new Vector3f(0.8f,-0.6f,-1f);
		rotateZOffNode=new ControlButtonNode("VR/Operating/rotateZOff.png","rotateZOff",positionE);
		buttonContainer.attachChild(rotateZOffNode);
		
		rotateZOnNode=new ControlButtonNode("VR/Operating/rotateZOn.png","rotateZOn",positionE);
		
		Vector3f positionF=new Vector3f(1.5f,-0.6f,-1f);
		leaveOffNode=new ControlButtonNode("VR/Operating/leaveOff.png","leaveOff",positionF);
		buttonContainer.attachChild(leaveOffNode);
		
		leaveOnNode=new ControlButtonNode("VR/Operating/leaveOn.png","leaveOn",positionF);
				
		watchedNodeContainer=new Node();
		// The model sits 100 units down -z, in front of the viewer; show() scales this holder by
		// 100.
		watchedNodeContainer.setLocalTranslation(0, 0, -100);
		containerNode.attachChild(watchedNodeContainer);

		watchedNode=new Node();
		watchedNodeContainer.attachChild(watchedNode);

		// The light is on watchedNode, so only the model placed there is lit by it.
		AmbientLight amb=new AmbientLight();
		amb.setColor(ColorRGBA.White);
		watchedNode.addLight(amb);
		
	}

	public void show(){
		GlobalData.normalViewNode.removeFromParent();
		GlobalData.rootNode.attachChild(this);
		containerNode.setLocalTranslation(GlobalData.cam.getLocation());
		// Looking at a point one direction-length behind the camera turns the container's +z
		// backward, so its -z side, where buttons and model sit, lies along the camera direction.
		containerNode.lookAt(GlobalData.cam.getLocation().subtract(GlobalData.cam.getDirection()),Vector3f.UNIT_Y);

		// Rotation and scale are reset on each show, so turns and zoom from an earlier visit do
		// not carry over.
		watchedNode.setLocalRotation(new Quaternion(0,0,0,1));
		watchedNodeContainer.setLocalRotation(new Quaternion(0,0,0,1));
		watchedNodeContainer.setLocalScale(100);
		
		// The model is detached from its current parent first, then put under watchedNode; hide()
		// reverses this.
		if(GlobalData.currentFocusNode!=null&&GlobalData.currentFocusNode instanceof ModelNode){
			((ModelNode)GlobalData.currentFocusNode).getModel().removeFromParent();
			watchedNode.attachChild(((ModelNode)GlobalData.currentFocusNode).getModel());
		}
		
	}
	
	public void hide(){
		removeFromParent();
		// The model goes back under the focused ModelNode itself before the normal view is
		// reattached.
		if(GlobalData.currentFocusNode!=null&&GlobalData.currentFocusNode instanceof ModelNode){
			((ModelNode)GlobalData.currentFocusNode).getModel().removeFromParent();
			GlobalData.currentFocusNode.attachChild(((ModelNode)GlobalData.currentFocusNode).getModel());
		}
		GlobalData.rootNode.attachChild(GlobalData.normalViewNode);
		
	}
	
	/**
	 * Only buttonContainer is tested, so only attached buttons can be hit; tpf scales every zoom
	 * and rotation step so the rate per second stays the same at any frame rate.
	 */
	public void checkCameraCollision(float tpf){
		Ray ray=new Ray(GlobalData.cam.getLocation(), GlobalData.cam.getDirection());
		CollisionResults results=new CollisionResults();
		buttonContainer.collideWith(ray, results);

		if(results.size()>0){
			Spatial spatial=results.getClosestCollision().getGeometry();
			// climb from the hit geometry up to its button, stopping at the root
			while(!(spatial instanceof ControlButtonNode)&&!spatial.equals(GlobalData.rootNode)){
				spatial=spatial.getParent();
			}
			
			if(spatial instanceof ControlButtonNode){
				// Gazing at a different button first restores all buttons to their off state, so
				// only one button is ever highlighted. A button lit by the gaze counts as its On
				// twin, which the next frame's ray hits.
				if(previousButton==null||!previousButton.equals(spatial)){
					previousButton=(ControlButtonNode) spatial;
					resetButton();
				}
				// Each frame scales by (1 - 0.83·tpf); at tpf 0.016 that is 0.98672, and about 62
				// such frames leave roughly 0.43 of the size. Hiding the loading indicator cancels
				// any leave countdown.
				if(spatial.equals(shrinkOffNode)||spatial.equals(shrinkOnNode)){
					// Off is swapped for On and previousButton follows, so the next frame matches
					// the On branch without calling resetButton.
					if(spatial.equals(shrinkOffNode)){
						shrinkOffNode.removeFromParent();
						buttonContainer.attachChild(shrinkOnNode);
						previousButton=shrinkOnNode;
					}
					GlobalData.focusLoadingNode.hide();
					watchedNodeContainer.setLocalScale(watchedNodeContainer.getLocalScale().mult(1-tpf*0.83f));
					
				}else if(spatial.equals(enlargeOffNode)||spatial.equals(enlargeOnNode)){
					if(spatial.equals(enlargeOffNode)){
						enlargeOffNode.removeFromParent();
						buttonContainer.attachChild(enlargeOnNode);
						previousButton=enlargeOnNode;
					}
					GlobalData.focusLoadingNode.hide();
					// Each frame multiplies the scale by (1 + 0.83·tpf), e.g. 1.01328 at tpf
					// 0.016.
					watchedNodeContainer.setLocalScale(watchedNodeContainer.getLocalScale().mult(1+tpf*0.83f));
					
				}else if(spatial.equals(rotateXOffNode)||spatial.equals(rotateXOnNode)){
					if(spatial.equals(rotateXOffNode)){
						rotateXOffNode.removeFromParent();
						buttonContainer.attachChild(rotateXOnNode);
						previousButton=rotateXOnNode;
					}
					GlobalData.focusLoadingNode.hide();
					// The holder's rotation is identity on entry here, since show() and every
					// rotate branch reset it, so this step of 166·tpf about X is left-multiplied
					// into watchedNode and the holder is reset again; the turn is then about the
					// viewer-fixed axis, not the model's already-turned one.
					watchedNodeContainer.setLocalRotation(watchedNodeContainer.getLocalRotation().mult(MathUtility.angleToQuaternion(166*tpf, 1, 0, 0)));
					watchedNode.setLocalRotation(watchedNodeContainer.getLocalRotation().mult(watchedNode.getLocalRotation()));
					watchedNodeContainer.setLocalRotation(new Quaternion(0,0,0,1));
					
				}else if(spatial.equals(rotateYOffNode)||spatial.equals(rotateYOnNode)){
					if(spatial.equals(rotateYOffNode)){
						rotateYOffNode.removeFromParent();
						buttonContainer.attachChild(rotateYOnNode);
						previousButton=rotateYOnNode;
					}
					GlobalData.focusLoadingNode.hide();
					// Same folding as the X case, about the Y axis.
					watchedNodeContainer.setLocalRotation(watchedNodeContainer.getLocalRotation().mult(MathUtility.angleToQuaternion(166*tpf, 0, 1, 0)));
					watchedNode.setLocalRotation(watchedNodeContainer.getLocalRotation().mult(watchedNode.getLocalRotation()));
					watchedNodeContainer.setLocalRotation(new Quaternion(0,0,0,1));
					
				}else if(spatial.equals(rotateZOffNode)||spatial.equals(rotateZOnNode)){
					if(spatial.equals(rotateZOffNode)){
						rotateZOffNode.removeFromParent();
						buttonContainer.attachChild(rotateZOnNode);
						previousButton=rotateZOnNode;
					}
					GlobalData.focusLoadingNode.hide();
					// Same folding as the X case, about the Z axis.
					watchedNodeContainer.setLocalRotation(watchedNodeContainer.getLocalRotation().mult(MathUtility.angleToQuaternion(166*tpf, 0, 0, 1)));
					watchedNode.setLocalRotation(watchedNodeContainer.getLocalRotation().mult(watchedNode.getLocalRotation()));
					watchedNodeContainer.setLocalRotation(new Quaternion(0,0,0,1));
					
				}else if(spatial.equals(leaveOffNode)||spatial.equals(leaveOnNode)){
					if(spatial.equals(leaveOffNode)){
						leaveOffNode.removeFromParent();
						buttonContainer.attachChild(leaveOnNode);
						previousButton=leaveOnNode;
					}
					// Leaving needs a held gaze: until the indicator's progress reaches 1,
					// leaveOnNode is handed to doFocus each frame, and looking away hides the
					// indicator through the other branches.
					if(GlobalData.focusLoadingNode.getProgress()>=1){
						GlobalData.focusLoadingNode.hide();
						hide();
					}else{
						GlobalData.focusLoadingNode.doFocus(leaveOnNode);
					}
					
				}
			}else{
				// A hit whose parent chain reaches the root without a button is treated like no
				// hit.
				GlobalData.focusLoadingNode.hide();
				resetButton();
			}
			
			
			
		}else{
			// Nothing hit: any countdown is cancelled and all buttons return to Off.
			GlobalData.focusLoadingNode.hide();
			resetButton();
		}
		
	}
	
	/**
	 * Brings all six pairs back to Off attached and On detached; the parent checks let it run
	 * every frame no matter which buttons are currently lit.
	 */
	private void resetButton(){
		if(enlargeOffNode.getParent()==null){
			buttonContainer.attachChild(enlargeOffNode);
		}
		if(shrinkOffNode.getParent()==null){
			buttonContainer.attachChild(shrinkOffNode);
		}
		if(leaveOffNode.getParent()==null){
			buttonContainer.attachChild(leaveOffNode);
		}
		if(rotateXOffNode.getParent()==null){
			buttonContainer.attachChild(rotateXOffNode);
		}
		if(rotateYOffNode.getParent()==null){
			buttonContainer.attachChild(rotateYOffNode);
		}
		if(rotateZOffNode.getParent()==null){
			buttonContainer.attachChild(rotateZOffNode);
		}

		// Detaching the On twins removes them from the ray test, so a lit button loses its
		// highlight as soon as the gaze moves to another button.
		if(enlargeOnNode.getParent()!=null){
			enlargeOnNode.removeFromParent();
		}
		if(shrinkOnNode.getParent()!=null){
			shrinkOnNode.removeFromParent();
		}
		if(leaveOnNode.getParent()!=null){
			leaveOnNode.removeFromParent();
		}
		if(rotateXOnNode.getParent()!=null){
			rotateXOnNode.removeFromParent();
		}
		if(rotateYOnNode.getParent()!=null){
			rotateYOnNode.removeFromParent();
		}
		if(rotateZOnNode.getParent()!=null){
			rotateZOnNode.removeFromParent();
		}
	}
}
