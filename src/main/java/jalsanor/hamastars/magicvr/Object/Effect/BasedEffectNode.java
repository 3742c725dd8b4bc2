/*
 * Base for particle effects: holds scale, rotation, color, identifier, type and visibility as
 * plain fields that subclasses read, and gives empty play and stop methods that subclasses
 * override to start and end the effect.
 */
package jalsanor.hamastars.magicvr.Object.Effect;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * 
 * 特效类的父类, 各个具体的特效类继承此类, 在各自自己的类中实现具体的效果.
 * 
 *
 */
public class BasedEffectNode extends Node {

	/** 模型缩放比例 */
	protected float scale = 1.0f;
	/** 模型旋转量 */
	protected Quaternion quaternion = null;
	/** 模型暂时渲染颜色，比着重点<CODE>ColorRGBA.Red</CODE>这种 */
	protected ColorRGBA color = null;
	/** 这个主要是给标记点等需要标示性的模型用的，<CODE>setIdentifier</CODE> */
	protected String identifier = "";
	/** 模型类型 */
	protected String objectType = "";
	/** 是否显示 */
	protected boolean isVisible = true;
	
	
	/**
	 * 设置缩放比例
	 * @param scale 缩放比例
	 */
	public void setScale( float scale ) {
		// Only stores the factor and leaves the node's own transform unchanged; subclasses read it
		// when they build their emitters.
		this.scale = scale;
	}
	
	/**
	 * 设置缩放比例
	 * @param x, y, z 缩放比例
	 */
	public void setScale( float x, float y, float z ) {
		// Averages the three axes into one factor, so 1, 2 and 3 give 2.
		this.scale = (x + y + z) / 3;
	}
	
	/**
	 * 获取缩放比例
	 */
	public float getScale() {
		return this.scale;
	}
	
	public void setLocation( float x, float y, float z ) {
		this.setLocalTranslation(x, y, z);
	}
	
	public void setLocation( Vector3f location ) {
		setLocation(location.x, location.y, location.z);
	}
	
	/**
	 * 设置模型的旋转量
	 * @param rotation 模型的旋转量
	 */
	public void setRotation( Quaternion rotation ) {
		// Stored as a copy and not applied to the node, so later changes to the caller's
		// quaternion do not reach it; getRotation returns null until this is called.
		quaternion = rotation.clone();
	}
	
	/**
     * 返回模型现在的旋转量信息
     */
	public Quaternion getRotation() {
		return quaternion;
	}
	
	public Vector3f getLocation() {
		return this.getLocalTranslation();
	}
	
	public void setIdentifier( String identifier ) {
		this.identifier = identifier;
	}
		
	public String getIdentifier(){
		return this.identifier;
	}
	
	public String getObjectType() {
		return this.objectType;
	}
	
	public void setObjectType( String objectType ) {
		this.objectType = objectType;
	}
	
	public boolean getIsVisible() {
		return this.isVisible;
	}
	
	public void setIsVisible( boolean isVisible ) {
		this.isVisible = isVisible;
	}
	
	public void setColor( ColorRGBA color ) {
		this.color = color;
	}
	
	public void play() {}
	public void stop() {}
}
