/*
 * Applies handset packets for taking and dropping objects. Both methods check their keys and parse
 * every number on the calling thread, so a bad number throws to the caller before anything is
 * queued; the scene change then runs on the jMonkey update loop. A take places the object at the
 * received local transform, clears its state and physics, and attaches it to the player's handset
 * group node. A drop clears the handset flag and, if the object is still under that handset's
 * group node, hands it to ActionDrop with a world transform and an optional thrust. Objects and
 * players are found by linear scans of GlobalData.objectList and GlobalData.playerList by
 * identifier.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameAction;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionDrop;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.FixedJointDistance;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

// VIVE手把資料相關
public class Vive
{
	private static final String TAG = "Vive";

	// 有感知虛擬物件被拿起
	public static void viveTake(JSONObject jsonObject) throws JSONException
	{
		// Ten keys are required. LocalLoc and LocalR values are relative to the handset group node
		// the object is attached to below.
		if(jsonObject.has("PlayerID")
				&& jsonObject.has("ObjectID")
				&& jsonObject.has("HandsetSide")
				&& jsonObject.has("LocalLocX")
				&& jsonObject.has("LocalLocY")
				&& jsonObject.has("LocalLocZ")
				&& jsonObject.has("LocalRX")
				&& jsonObject.has("LocalRY")
				&& jsonObject.has("LocalRZ")
				&& jsonObject.has("LocalRW"))
		{
			// get().toString() accepts both string and numeric JSON values. HandsetSide is later
			// used as an index into the player's handset array.
			String playerID = jsonObject.get("PlayerID").toString();
			String objectID = jsonObject.get("ObjectID").toString();
			int handsetSide = Integer.parseInt(jsonObject.get("HandsetSide").toString());
			float localLocationX = Float.parseFloat(jsonObject.get("LocalLocX").toString());
			float localLocationY = Float.parseFloat(jsonObject.get("LocalLocY").toString());
			float localLocationZ = Float.parseFloat(jsonObject.get("LocalLocZ").toString());
			float localRotationX = Float.parseFloat(jsonObject.get("LocalRX").toString());
			float localRotationY = Float.parseFloat(jsonObject.get("LocalRY").toString());
			float localRotationZ = Float.parseFloat(jsonObject.get("LocalRZ").toString());
			float localRotationW = Float.parseFloat(jsonObject.get("LocalRW").toString());

			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// Only the first object with a matching identifier is used, because of
							// the break below.
							for(int i=0; i<GlobalData.objectList.size(); i++)
							{
								if(GlobalData.objectList.get(i).getIdentifier().equals(objectID))
								{
									// Location and rotation are applied before the player lookup,
									// so they change even when no player matches.
									ModelNode objectNode = GlobalData.objectList.get(i);
									// 設置物件位置
									objectNode.setLocation(new Vector3f(localLocationX, localLocationY, localLocationZ));

									// 設置物件旋轉
									objectNode.setLocalRotation(new Quaternion(
											localRotationX,
											localRotationY,
											localRotationZ,
											localRotationW));

									for(int j=0; j<GlobalData.playerList.size(); j++)
									{
										// Resets state and stops physics motion before attaching,
										// so the object follows the group node and not its earlier
										// motion.
										if(GlobalData.playerList.get(j).getIdentifier().equals(playerID))
										{
											// 重設模型狀態
											ModelUtility.resetState(objectNode);

											// 停止物理模型運動
											ModelUtility.removeModelPhysics(objectNode);

											// 物件加入手把群組節點內
											GlobalData.playerList.get(j).getHandsetNode()[handsetSide]
													.getGroupNode().attachChild(objectNode);

											// This flag is cleared again by viveDrop.
											GlobalData.playerList.get(j).getHandsetNode()[handsetSide].setHasTakeObject(true);

											// 物理模型
											if(GlobalData.physicsSpace != null)
											{
												// A FixedJointDistance updater is added only when a
												// physics space exists and the object has a six-DOF
												// joint.
												if(objectNode.getSixDofJoint() != null)
												{
													FixedJointDistance fixedJoint = new FixedJointDistance();
													fixedJoint.setModelNode(objectNode);
													objectNode.addRepeatedlyUpdateObject(fixedJoint);
												}
											}

											// Stops at the first matching player.
											break;
										}
									}
									break;
								}
							}
						}
					});
		}
	}

	// 有感知虛擬物件被放下
	public static void viveDrop(JSONObject jsonObject) throws JSONException
	{
		if(jsonObject.has("PlayerID")
				&& jsonObject.has("ObjectID")
				&& jsonObject.has("HandsetSide")
				&& jsonObject.has("ObjLX")
				&& jsonObject.has("ObjLY")
				&& jsonObject.has("ObjLZ")
				&& jsonObject.has("ObjRX")
				&& jsonObject.has("ObjRY")
				&& jsonObject.has("ObjRZ")
				&& jsonObject.has("ObjRW"))
		{
			String playerID = jsonObject.get("PlayerID").toString();
			String objectID = jsonObject.get("ObjectID").toString();
			int handsetSide = Integer.parseInt(jsonObject.get("HandsetSide").toString());
			float objLocationX = Float.parseFloat(jsonObject.get("ObjLX").toString());
			float objLocationY = Float.parseFloat(jsonObject.get("ObjLY").toString());
			float objLocationZ = Float.parseFloat(jsonObject.get("ObjLZ").toString());
			float objRotationX = Float.parseFloat(jsonObject.get("ObjRX").toString());
			float objRotationY = Float.parseFloat(jsonObject.get("ObjRY").toString());
			float objRotationZ = Float.parseFloat(jsonObject.get("ObjRZ").toString());
			float objRotationW = Float.parseFloat(jsonObject.get("ObjRW").toString());

			// Thrust keys are optional; a missing component stays 0, e.g. with no thrust keys the
			// drop gets (0,0,0).
			float thrustVectorX = 0;
			float thrustVectorY = 0;
			float thrustVectorZ = 0;

			if(jsonObject.has("ThrustVectorX"))
			{
				thrustVectorX = Float.parseFloat(jsonObject.get("ThrustVectorX").toString());
			}
			if(jsonObject.has("ThrustVectorY"))
			{
				thrustVectorY = Float.parseFloat(jsonObject.get("ThrustVectorY").toString());
			}
			if(jsonObject.has("ThrustVectorZ"))
			{
				thrustVectorZ = Float.parseFloat(jsonObject.get("ThrustVectorZ").toString());
			}

			// These final copies are needed because the thrust variables are reassigned above and
			// cannot be captured by the anonymous class.
			final float finalThrustVectorX = thrustVectorX;
			final float finalThrustVectorY = thrustVectorY;
			final float finalThrustVectorZ = thrustVectorZ;

			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// Every exception in this task, such as an out-of-range HandsetSide
							// index, is dropped without logging.
							try
							{
								// Stays null if no player matches. The handset flag is cleared
								// even when the object turns out not to be held by this handset.
								HandsetNode handsetNode = null;
								for(int j=0; j<GlobalData.playerList.size(); j++)
								{
									if(GlobalData.playerList.get(j).getIdentifier().equals(playerID))
									{
										handsetNode = GlobalData.playerList.get(j).getHandsetNode()[handsetSide];
										handsetNode.setHasTakeObject(false);
										break;
									}
								}

								for(int i=0; i<GlobalData.objectList.size(); i++)
								{
									if(GlobalData.objectList.get(i).getIdentifier().equals(objectID))
									{
										ModelNode objectNode = GlobalData.objectList.get(i);
										// The drop only runs when the object's direct parent is
										// this handset's group node; otherwise only the flag
										// changes.
										if(objectNode.getParent() != null)
										{
											if(handsetNode != null && handsetNode.getGroupNode() != null)
											{
												if(objectNode.getParent().equals(handsetNode.getGroupNode()))
												{
													// 將模型從手把群組節點分離
													ActionDrop.drop(objectNode,
															new Vector3f(objLocationX, objLocationY, objLocationZ),
															new Quaternion(objRotationX, objRotationY, objRotationZ,objRotationW),
															new Vector3f(finalThrustVectorX, finalThrustVectorY, finalThrustVectorZ));

													// Folds the group node's rotation into the handset
													// rotation (group local * handset) before resetting
													// the group to identity (0,0,0,1). The product must
													// be read before that reset, or the group's rotation
													// would be lost.
													handsetNode.setRotation(handsetNode.getGroupNode().getLocalRotation().
															mult(handsetNode.getRotation()));
													handsetNode.getGroupNode().setLocalRotation(new Quaternion(0,0,0,1));
												}
											}
										}
										break;
									}
								}
							}
							catch(Exception e)
							{
								// 忽略例外
							}
						}
					});
		}
	}
}
