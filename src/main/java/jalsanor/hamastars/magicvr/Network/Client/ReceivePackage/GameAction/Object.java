/*
 * Handles object game-action packets by checking the required keys in the JSON content and then
 * queuing the scene change on the jMonkey application, so it runs in the update loop and not on
 * the thread that received the packet. Each queued task finds the object by ObjectID. It then
 * hands the change to a ModelUtility call (show, hide, remove, color reset) or to an Action class
 * (environment, physical, destructible, picked, walk, state change). Keys are checked when the
 * method is called, but their values are read only later inside the task, so the same JSONObject
 * is read twice at two different times. If a required key is missing, nothing is queued; a
 * JSONException inside a task is logged and not rethrown.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameAction;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Event.Action.Object.ActionDestructible;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionEnvironmentObject;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPhysical;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPicked;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionState;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionWalkWithVector;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

// 物件動作相關
public class Object
{
	/**
	 * Tag passed to LogUtility.errorLog by every queued task in this class.
	 */
	private static final String TAG = "Object";

	// 物件顯示
	public static void objectShow(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						// Runs later on the update loop; by then the method that queued it has
						// already returned, so this exception cannot reach that caller.
						@Override
						public void run()
						{
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(
										content.getString("ObjectID"));

								// 判斷物件是否存在於場景中
								if(objectNode != null)
								{
									// An ObjectID with no matching model is ignored without any
									// log entry; the same holds for hide, remove, state and
									// texture restore.
									ModelUtility.show(objectNode);
								}
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectShow", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件隱藏
	public static void objectHide(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(
										content.getString("ObjectID"));

								// 判斷物件是否存在於場景中
								if(objectNode != null)
								{
									ModelUtility.hide(objectNode);
								}
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectHide", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件移除
	public static void objectRemove(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(
										content.getString("ObjectID"));

								// 判斷物件是否存在於場景中
								if(objectNode != null)
								{
									// 重置物件狀態
									try
									{
										// Any failure while resetting is swallowed on purpose, so
										// the removal below still happens.
										ModelUtility.resetState(objectNode);
									}
									catch(Exception e)
									{
										// 重置失敗時仍繼續移除
									}

									// Takes the object out of the world only after its state reset
									// has been tried.
									ModelUtility.removeFromWorld(objectNode);
								}
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectRemove", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件狀態改變
	public static void objectState(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID")
				&& content.has("Duration")
				&& content.has("RemoveFromHand")
				&& content.has("OLX")
				&& content.has("OLY")
				&& content.has("OLZ")
				&& content.has("ORX")
				&& content.has("ORY")
				&& content.has("ORZ")
				&& content.has("ORW")
				&& content.has("OSX")
				&& content.has("OSY")
				&& content.has("OSZ")
				&& content.has("OCR")
				&& content.has("OCG")
				&& content.has("OCB")
				&& content.has("OCA")
				&& content.has("LX")
				&& content.has("LY")
				&& content.has("LZ")
				&& content.has("RX")
				&& content.has("RY")
				&& content.has("RZ")
				&& content.has("RW")
				&& content.has("SX")
				&& content.has("SY")
				&& content.has("SZ")
				&& content.has("CR")
				&& content.has("CG")
				&& content.has("CB")
				&& content.has("CA"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						// Only queued when all 31 keys exist. Keys starting with O are absolute
						// targets applied at once; L, R, S and C keys are the change passed on to
						// ActionState.
						@Override
						public void run()
						{
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(
										content.getString("ObjectID"));

								// 判斷物件是否存在於場景中
								if(objectNode != null)
								{
									// 改變時是否從手上移除
									if(content.getString("RemoveFromHand").equals("Y"))
									{
										// Saves the world location and model world rotation before
										// detaching, because removeFromParent changes the world
										// transform. The clones keep this snapshot fixed while the
										// node is moved.
										Vector3f worldLoc = objectNode.getLocation().clone();
										Quaternion worldRot = objectNode.getModel().getWorldRotation().clone();

										// 將與其他節點的從屬關係取消
										objectNode.removeFromParent();

										// 判斷物件是否存在父節點
										if(objectNode.getParentNode() != null)
										{
											// If ModelNode still reports a parent node after the
											// detach, the object is reattached under it. Its local
											// location becomes the saved world location minus the
											// parent's world translation, e.g. world (5,1,0) with
											// the parent at (2,0,0) gives local (3,1,0).
											objectNode.getParentNode().attachChild(objectNode);

											// 還原为吸附前的世界坐標
											objectNode.setLocation(worldLoc.subtract(
													objectNode.getParentNode().getWorldTranslation()));
											// For a ModelNode parent, the rotation of its inner
											// model is used, matching how the object's own world
											// rotation was read from getModel().
											if(objectNode.getParentNode() instanceof ModelNode)
											{
												// local rotation = inverse(parent world rotation) *
												// saved world rotation, so the object keeps the
												// orientation it had while held.
												objectNode.setRotation(((ModelNode)objectNode.getParentNode())
														.getModel().getWorldRotation()
														.inverse().mult(worldRot));
											}
											else
											{
												objectNode.setRotation(objectNode.getParentNode().getWorldRotation()
														.inverse().mult(worldRot));
											}
										}

										// Runs after re-parenting, so the rebuilt collision body
										// matches the object's new place in the tree.
										if(objectNode.getIsPhysicalEnabled())
										{
											// 物件原本具備物理, 重設碰撞體
											ModelUtility.resetModelCollisionBody(objectNode);
										}
									}

									// 動畫持續時間
									float animationDuration = Float.parseFloat(content.getString("Duration"));

									// 模型位置
									Vector3f rootLocalLoc = null;
									// OLX/OLY/OLZ are read as a world location and turned into a
									// local one by subtracting the parent's world translation. Any
									// exception here, including a null parent or a bad number,
									// skips only this step.
									try
									{
										rootLocalLoc = new Vector3f(
												Float.parseFloat(content.getString("OLX")),
												Float.parseFloat(content.getString("OLY")),
												Float.parseFloat(content.getString("OLZ")));

										// 進行世界坐標到區域坐標的轉換
										objectNode.setLocation(rootLocalLoc.subtract(
												objectNode.getParent().getWorldTranslation()));
									}
									catch (Exception e)
									{
										// 數值無效時略過
									}

									// 模型旋轉
									try
									{
										// ORX..ORW are read in x, y, z, w order, matching the jME
										// Quaternion constructor.
										Quaternion worldRot = new Quaternion(
												Float.parseFloat(content.getString("ORX")),
												Float.parseFloat(content.getString("ORY")),
												Float.parseFloat(content.getString("ORZ")),
												Float.parseFloat(content.getString("ORW")));

										// The new local rotation is the object's current world
										// rotation inverted, multiplied by the received rotation.
										objectNode.setRotation(objectNode.getWorldRotation().inverse().mult(worldRot));
									}
									catch(Exception e)
									{
										// 數值無效時略過
									}

									// 模型縮放
									Vector3f rootLocalSca = null;
									// If any part fails, the scale is left as it is.
									try
									{
										rootLocalSca = new Vector3f(
												Float.parseFloat(content.getString("OSX")),
												Float.parseFloat(content.getString("OSY")),
												Float.parseFloat(content.getString("OSZ")));
										// Divided by each component of the parent's world scale,
										// e.g. received (2,2,2) under a parent scaled
										// (0.5,0.5,0.5) gives local (4,4,4).
										objectNode.setScale(rootLocalSca.divide(objectNode.getParent().getWorldScale()));
									}
									catch(Exception e)
									{
										// 數值無效時略過
									}

									// 模型顏色
									try
									{
										// The color uses the OCR, OCG, OCB, OCA order, mapped to
										// red, green, blue, alpha.
										ColorRGBA objectColor = new ColorRGBA(
												Float.parseFloat(content.getString("OCR")),
												Float.parseFloat(content.getString("OCG")),
												Float.parseFloat(content.getString("OCB")),
												Float.parseFloat(content.getString("OCA")));
										objectNode.setObjectColor(objectColor);
									}
									catch(Exception e)
									{
										// A color that cannot be parsed clears the override
										// (null), the same way objectRestoreTexture does.
										objectNode.setObjectColor(null);
									}

									// 變動區域位置
									Vector3f localLoc = null;
									// L, R, S and C groups each stay null if any of their parts
									// fails to parse, so ActionState gets only the groups that
									// parsed.
									try
									{
										localLoc = new Vector3f(
												Float.parseFloat(content.getString("LX")),
												Float.parseFloat(content.getString("LY")),
												Float.parseFloat(content.getString("LZ")));
									}
									catch(Exception e)
									{
										// 數值無效時保持 null
									}

									// 變動區域旋轉
									Quaternion localRot = null;
									try
									{
										localRot = new Quaternion(
												Float.parseFloat(content.getString("RX")),
												Float.parseFloat(content.getString("RY")),
												Float.parseFloat(content.getString("RZ")),
												Float.parseFloat(content.getString("RW")));
									}
									catch(Exception e)
									{
										// 數值無效時保持 null
									}

									// 變動區域縮放
									Vector3f localSca = null;
									try
									{
										localSca = new Vector3f(
												Float.parseFloat(content.getString("SX")),
												Float.parseFloat(content.getString("SY")),
												Float.parseFloat(content.getString("SZ")));
									}
									catch (Exception e)
									{
										// 數值無效時保持 null
									}

									// 變動區域顏色
									ColorRGBA localColor = null;
									try
									{
										localColor = new ColorRGBA(
												Float.parseFloat(content.getString("CR")),
												Float.parseFloat(content.getString("CG")),
												Float.parseFloat(content.getString("CB")),
												Float.parseFloat(content.getString("CA")));
									}
									catch (Exception e)
									{
										// 數值無效時保持 null
									}

									// The argument order is location, scale, rotation, color,
									// which differs from the order the values are parsed above.
									ActionState.changeObjectState(objectNode, animationDuration,
											localLoc, localSca, localRot, localColor);
								}
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectRemove", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件重設貼圖
	public static void objectRestoreTexture(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// 讀取Json解析結果
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(
										content.getString("ObjectID"));

								// 判斷物件是否存在於場景中
								if(objectNode != null)
								{
									// Restoring the texture here only means clearing the color
									// override with null.
									objectNode.setObjectColor(null);
								}
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectRestoreTexture", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件是否為環境物件
	public static void objectIsEnvironment(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID")
				&& content.has("YorN"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// 讀取Json解析結果
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(content.getString("ObjectID"));

								// There is no null check here: a missing object is still passed
								// along with the raw YorN string, and ActionEnvironmentObject
								// decides what to do with it.
								ActionEnvironmentObject.action(objectNode, content.getString("YorN"));
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectIsEnvironment", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件是否具物理
	public static void objectIsPhysical(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID")
				&& content.has("YorN"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// 讀取Json解析結果
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(content.getString("ObjectID"));

								// Like the other flag setters, this passes a possibly null node
								// and the unparsed YorN string.
								ActionPhysical.action(objectNode, content.getString("YorN"));
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectIsPhysical", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件是否可破壞
	public static void objectIsDestructible(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID")
				&& content.has("YorN"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// 讀取Json解析結果
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(content.getString("ObjectID"));

								// The destructible flag is set through ActionDestructible, using
								// the same lookup-and-pass pattern.
								ActionDestructible.action(objectNode, content.getString("YorN"));
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectIsPhysical", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件是否可被撿起來
	public static void objectIsPicked(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID")
				&& content.has("YorN"))
		{
			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable()
					{
						@Override
						public void run()
						{
							// 讀取Json解析結果
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(content.getString("ObjectID"));

								// The pick-up flag is set through ActionPicked, using the same
								// lookup-and-pass pattern.
								ActionPicked.action(objectNode, content.getString("YorN"));
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectIsDestructible", "JSONException: " + e.toString());
							}
						}
					});
		}
	}

	// 物件根據向量行動
	public static void objectWalkWithVector(final JSONObject content) throws JSONException
	{
		// ObjectID 比對物件用(string)
		if(content.has("ObjectID")
				&& content.has("Duration")
				&& content.has("DirectionX")
				&& content.has("DirectionY")
				&& content.has("DirectionZ")
				&& content.has("Speed")
				&& content.has("StartTime")) {

			// 將設定執行緒放置等待佇列中並在安全時計時執行(排程優化至更新迴圈執行)
			GlobalData.jmonkeyApp.enqueue(
					new Runnable() {
						@Override
						public void run() {
							// 讀取Json解析結果
							try
							{
								// 根據ID取得模型
								ModelNode objectNode = ModelUtility.getModelNodeByID(content.getString("ObjectID"));

								// Duration, direction and Speed are parsed as floats and StartTime
								// as a long, all inside this task, so a bad number is only found
								// when the task runs.
								ActionWalkWithVector.action(objectNode,
										Float.parseFloat(content.getString("Duration")),
										new Vector3f(
												Float.parseFloat(content.getString("DirectionX")),
												Float.parseFloat(content.getString("DirectionY")),
												Float.parseFloat(content.getString("DirectionZ"))),
										Float.parseFloat(content.getString("Speed")),
										Long.parseLong(content.getString("StartTime")));
							}
							catch(JSONException e)
							{
								LogUtility.errorLog(TAG, "objectWalkWithVector", "JSONException: " + e.toString());
							}
							catch(Exception e)
							{
								// Catches NumberFormatException and anything thrown by the action
								// itself, so these are logged instead of escaping the update loop.
								LogUtility.errorLog(TAG, "objectWalkWithVector", "Exception: " + e.toString());
							}
						}
					});
		}
	}
}
