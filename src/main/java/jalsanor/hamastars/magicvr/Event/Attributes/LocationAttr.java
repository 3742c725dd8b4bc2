/*
 * Resolves a LocationObject into a world-space Vector3f according to its type string, using
 * numbers, objects and rays from the location's lists. Objects are resolved through
 * ObjectAttr.getObject, and rays through RayAttr.getRay, which in turn calls back into this class
 * for its origin. The result is null for a null location, an unknown type, or when a needed
 * object, ray or collision is missing. World translations and the player location are cloned, so
 * callers can change the result without altering the source vectors.
 */
package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RayObject;

public class LocationAttr
{
    public static Vector3f getLocation (LocationObject locationObj, ModelNode modelNode)
    {
        if(locationObj == null)
        {
            return null;
        }

        switch(locationObj.getType())
        {
            case "coordinates":
            {
                // Needs at least three numbers, used in order as x, y and z.
                return new Vector3f(locationObj.getNumberList().get(0).getNumberValue(), locationObj.getNumberList().get(1).getNumberValue(), locationObj.getNumberList().get(2).getNumberValue());
            }
            case "objWithObj":
            {
                Node object1 = ObjectAttr.getObject(locationObj.getObjectList().get(0), modelNode);
                Node object2 = ObjectAttr.getObject(locationObj.getObjectList().get(1), modelNode);

                return ModelUtility.getObjAndObjCollidePoint(object1, object2, false);
            }
            case "rayWithObj":
            {
                Node object = ObjectAttr.getObject(locationObj.getObjectList().get(0), modelNode);

                if(object != null)
                {
                    Ray ray = RayAttr.getRay(locationObj.getRayList().get(0), modelNode);

                    if(ray != null)
                    {
                        CollisionResults results = new CollisionResults();
                        // The ray is tested against the object's whole subtree, and only the
                        // nearest contact is kept. A ray that crosses both the front and back of a
                        // model gives the front hit.
                        object.collideWith(ray, results);

                        if(results.size() > 0)
                        {
                            return results.getClosestCollision().getContactPoint();
                        }
                    }
                }
                // A missing object, a missing ray or no hit breaks out to the null return at the
                // end.
                break;
            }
            case "objLocation":
            {
                ObjectObject objectObj = locationObj.getObjectList().get(0);

                if(objectObj != null)
                {
                    Node object = ObjectAttr.getObject(objectObj, modelNode);

                    if(object != null)
                    {
                        return object.getWorldTranslation().clone();
                    }
                }
                break;
            }
            case "playerLocation":
            {
                // Cloned so that changing the result does not move the player's stored location.
                return GlobalData.selfPlayer.getLocation().clone();
            }
            case "hotspotCentral":
            {
                ObjectObject objectObj = locationObj.getObjectList().get(0);

                if(objectObj != null)
                {
                    Node object = ObjectAttr.getObject(objectObj, modelNode);

                    if(object == null)
                    {
                        return null;
                    }

                    // A null objectObj falls through into the random-hotspot case below.
                    return object.getWorldTranslation().clone();
                }
            }
            // When arriving by fall-through from the central case, the first object is null again,
            // so this case also breaks to null.
            case "hotspotRandom":
            {
                ObjectObject objectObj = locationObj.getObjectList().get(0);

                if(objectObj != null)
                {
                    Node object = ObjectAttr.getObject(objectObj, modelNode);

                    if(object != null)
                    {
                        if(object instanceof ModelNode)
                        {
                            ModelNode objectModel = (ModelNode)object;

                            // Each offset lies in [-0.5, 0.5). For example, a random value of 0.8
                            // gives 0.3. The point therefore falls in a unit cube centred on the
                            // model's local origin, and localToWorld then applies the model's
                            // scale, rotation and position.
                            float x = (float)Math.random() + -0.5f;
                            float y = (float)Math.random() + -0.5f;
                            float z = (float)Math.random() + -0.5f;

                            Vector3f returnVector= new Vector3f();
                            objectModel.getModel().localToWorld(new Vector3f(x, y, z), returnVector);
                            return returnVector;
                        }
                        else
                        {
                            // A node that is not a ModelNode has no inner model to sample, so its
                            // centre is used instead.
                            return object.getWorldTranslation().clone();
                        }
                    }
                }
                break;
            }
        }
        return null;
    }
}
