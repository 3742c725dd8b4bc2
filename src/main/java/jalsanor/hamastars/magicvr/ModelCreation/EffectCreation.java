/*
 * Maps an effect type string to an effect node class by prefix, then gives the node a random UUID
 * identifier, its location, type and visibility. It attaches the node to GlobalData.supportedNode,
 * records it in GlobalData.effectNodeList and starts it. For an unmatched type nothing is attached
 * or recorded and null is returned.
 */
package jalsanor.hamastars.magicvr.ModelCreation;

import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.Effect.ExplosionNode;
import jalsanor.hamastars.magicvr.Object.Effect.FallingLeavesNode;
import jalsanor.hamastars.magicvr.Object.Effect.FlashNode;
import jalsanor.hamastars.magicvr.Object.Effect.SmokeNode;
import jalsanor.hamastars.magicvr.Object.Effect.SpurtingLiquidNode;
import jalsanor.hamastars.magicvr.Object.Effect.TorchFlameNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class EffectCreation {
	
	/**
	 * Creates, attaches and plays the effect matching the type prefix; returns null for unknown types.
	 * @param type e.g. Effect.Plant.FallingLeaves...
	 */
	public static BasedEffectNode createEffectByType(String type,Vector3f location)
	{
		// The shared effect list is created on first use so callers need not set it up.
		if(GlobalData.effectNodeList==null)
			GlobalData.effectNodeList=new ArrayList<BasedEffectNode>();
			
		BasedEffectNode node=null;
		// Matching by prefix lets a type carry extra text, so Effect.Smoke.Smoke2 still yields a
		// SmokeNode.
		if(type.startsWith("Effect.Fire.TorchFire"))
		{
			node=new TorchFlameNode();
		}
		else if(type.startsWith("Effect.Smoke.Smoke"))
		{
			node=new SmokeNode();
		}
		else if(type.startsWith("Effect.Explosion.Explosion"))
		{
			node=new ExplosionNode();
		}
		else if(type.startsWith("Effect.Flash.Flash"))
		{
			node=new FlashNode();
		}
		else if(type.startsWith("Effect.Liquid.Spurting"))
		{
			node=new SpurtingLiquidNode();
		}	
		else if(type.startsWith("Effect.Plant.FallingLeaves"))
		{
			node=new FallingLeavesNode();
		}
		
		if(node!=null)
		{
			node.setIdentifier(UUID.randomUUID().toString());
			node.setLocation(location);
			node.setObjectType(type);
			node.setIsVisible(true);
			// The node is attached and registered before play is called.
			GlobalData.supportedNode.attachChild(node);
			GlobalData.effectNodeList.add(node);
			node.play();
		}
		
		return node;
	}

}
