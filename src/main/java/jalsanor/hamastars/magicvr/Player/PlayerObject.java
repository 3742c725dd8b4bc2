/*
 * Holds one player's state, built from a parsed XML player entry: identity, color, per-scene
 * cameras, account, status flags and the scene node that stands for the player. Position and
 * direction calls go through the node's character control when it has one, and otherwise through
 * the node itself. They also move the shared camera when this player is GlobalData.selfPlayer.
 * Per-frame objects are staged into pending lists by the add and remove calls. update runs the
 * active list, then applies those staged changes, and takes the player off the shared update list
 * once nothing is left to run.
 */
package jalsanor.hamastars.magicvr.Player;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.water.WaterFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.Object.Player.PlayerNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Object.CameraObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.PlayerXMLObject;

public class PlayerObject 
{
    private String identifier = "";
    private String name = "Player1";
    private String type = "Player";
    private ColorRGBA color = ColorRGBA.Red;
    
    /**
     * Cameras keyed first by scene ID, then by storyboard ID, filled once in the constructor.
     */
    private HashMap<String, HashMap<String, CameraObject>> cameraList = null;
    private String account = "";
    
    private PlayerNode playerNode = null;
    /**
     * The constructor allocates two slots; they stay null until filled elsewhere or the array is
     * replaced through setHandsetNode.
     */
    private HandsetNode[] handsetNode = null;
    
    
    private boolean isFalling = false;
    private float currentFallingSpeed = 0f;
   
    /**
     * Objects acted on in each update; additions and removals are staged in the two lists below
     * and applied only after the act loop, so this list is not changed while it is being iterated.
     */
    private List<RepeatedlyUpdateBasedObject> repeatedlyUpdateList = null;
    private List<RepeatedlyUpdateBasedObject> newRepeatedlyUpdateList = null;
    private List<RepeatedlyUpdateBasedObject> deletedRepeatedlyUpdateList = null; 
    
    private boolean isConnected = false;
    
    private boolean isHost = false;
    private boolean isLoaded = false;
    
    
    public PlayerObject(PlayerXMLObject xmlPlayerObject)
    {
        identifier = xmlPlayerObject.getIdentifier(); 
        name = xmlPlayerObject.getName();
        type = xmlPlayerObject.getType();
        
        
        handsetNode = new HandsetNode[2];
        
        try
        {
            // Color text is read as four comma-separated floats r,g,b,a; if any part is not a
            // number, the red default is kept.
            String[] colorStr = xmlPlayerObject.getColor().split(",");
            this.color = new ColorRGBA(Float.parseFloat(colorStr[0]), Float.parseFloat(colorStr[1]), Float.parseFloat(colorStr[2]), Float.parseFloat(colorStr[3]));
        }catch(NumberFormatException e)
        {
            
        }
        
        cameraList = new HashMap<String, HashMap<String, CameraObject>>();
        for(CameraObject cameraObject : xmlPlayerObject.getCameraObjectList())
        {
            if(cameraList.containsKey(cameraObject.getScenesID()))
            {
                // A second camera with the same scene and storyboard IDs replaces the first in the
                // inner map.
                cameraList.get(cameraObject.getScenesID()).put(cameraObject.getStoryboardID(), cameraObject); 
            }else
            {
                HashMap<String, CameraObject> tmpCameraList = new HashMap<String, CameraObject>();
                tmpCameraList.put(cameraObject.getStoryboardID(), cameraObject);
                cameraList.put(cameraObject.getScenesID(), tmpCameraList);
            }
        }
        
        repeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
        newRepeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
        deletedRepeatedlyUpdateList = new ArrayList<RepeatedlyUpdateBasedObject>();
        
        
    }
    
    public String getIdentifier()
    {
        return identifier;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getType()
    {
        return type;
    }
    
    public ColorRGBA getColor()
    {
        return color;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }
    
    public String getAccount()
    {
        return this.account;
    }
    
    public void setPlayerNode(PlayerNode node)
    {
        this.playerNode = node;
    }
    
    public PlayerNode getPlayerNode()
    {
        return this.playerNode;
    }

    public boolean getIsHost() 
    {
        return isHost;
    }

    public void setIsHost(boolean isHost) 
    {
        this.isHost = isHost;
    }

    public boolean getIsLoaded()
    {
        return this.isLoaded;
    }
    
    public void setIsLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }
    
    public boolean getIsConnected()
    {
        return this.isConnected;
    }
    
    public void setIsConnected(boolean isConnected)
    {
        this.isConnected = isConnected;
    }
    
    public boolean getIsFalling() 
    {
        return isFalling;
    }

    public void setIsFalling(boolean isFalling) 
    {
        this.isFalling = isFalling;
    }

    public float getCurrentFallingSpeed() 
    {
        return currentFallingSpeed;
    }

    public void setCurrentFallingSpeed(float currentFallingSpeed) 
    {
        this.currentFallingSpeed = currentFallingSpeed;
    }
    
    /**
     * True when any water surface is above the player's floor position; for example, a water
     * height of 2 with the player at y 1.5 gives true. With no water list it is false.
     */
    public boolean isUnderWater()
    {
        if(GlobalData.waterList != null)
        {
            for(WaterFilter water : GlobalData.waterList)
            {
                if(water.getWaterHeight() > getLocation().y)
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public CameraObject getCamera(String scenesID, String storyboardID)
    {
        // Returns null when either the scene or the storyboard within it has no camera.
        if(cameraList.containsKey(scenesID) && cameraList.get(scenesID).containsKey(storyboardID))
        {
            return cameraList.get(scenesID).get(storyboardID);
        }else
        {
            return null;
        }
    }
    
    public void setLocation(Vector3f location)
    {
        this.setLocation(location.x, location.y, location.z);
    }
    
    // The node sits above the floor position; the camera is placed at eye height.
    public void setLocation(float x, float y, float z)
    {
        // Without a node nothing is moved, and the camera is left alone too.
        if(this.playerNode == null) return;
        
        if(this.playerNode.getCharacterControl() != null)
        {
            // With a character control the position goes to the physics body through warp; for
            // example, 0,0,0 puts the body at y 0.8317413.
            this.playerNode.getCharacterControl().warp(new Vector3f(x, y + 0.8317413f, z));
        }else
        {
            this.playerNode.setLocation(new Vector3f(x, y + 0.8317413f, z));
        }
       
        // Only the local player's camera follows; equals is not overridden in this class, so this
        // is an identity check against GlobalData.selfPlayer.
        if(this.equals(GlobalData.selfPlayer))
        {
            if(ScenesUtility.isFixedScenes())
            {
                // In a fixed scene the camera is pinned at the origin whatever position is given.
                GlobalData.cam.setLocation(Vector3f.ZERO);
            }else
            {
                // Camera y sits 1.5892663 above the given floor y, so y 0 puts the camera at
                // 1.5892663.
                GlobalData.cam.setLocation(new Vector3f(x, y + 1.5892663f, z));
            }
            
        }
    }
    
    public Vector3f getLocation()
    {
        // With no node the shared Vector3f.ZERO constant is returned.
        if(this.playerNode == null) return Vector3f.ZERO;
        
        if(this.playerNode.getCharacterControl() != null)
        {
            // Subtracts the same 0.8317413 offset that setLocation adds, so the floor position
            // passed to setLocation reads back unchanged.
            return this.playerNode.getCharacterControl().getPhysicsLocation().add(0, -0.8317413f, 0);
        }else
        {
            return this.playerNode.getLocation().add(0, -0.8317413f, 0);
        }
    }
    
    public void setDirection(Vector3f direction, boolean isSpaceRemoveY)
    {
        this.setDirection(direction.x, direction.y, direction.z, isSpaceRemoveY);
    }
    
    public void setDirection(float x, float y, float z, boolean isSpaceRemoveY)
    {
        if(this.playerNode == null) return;
        
        
        // Only x and z of the direction are used for the body, with no vertical part, so the
        // body turns without tilting.
        if(this.playerNode.getCharacterControl() != null)
        {
            this.playerNode.getCharacterControl().setViewDirection(new Vector3f(x, 0f, z));
        }else
        {
            // Without a control the node is turned to face a point one direction step away from
            // its own world position, with up along the world Y axis.
            this.playerNode.lookAt(this.playerNode.getWorldTranslation().add(x, 0f, z), Vector3f.UNIT_Y);
        }
        
        if(this.equals(GlobalData.selfPlayer))
        {
            // isSpaceRemoveY flattens the camera's view to the horizontal as well; otherwise the
            // camera keeps the given pitch while the body stays level.
            if(isSpaceRemoveY)
            {
                GlobalData.cam.lookAtDirection(new Vector3f(x, 0f, z), Vector3f.UNIT_Y);
            }else
            {
                GlobalData.cam.lookAtDirection(new Vector3f(x, y, z), Vector3f.UNIT_Y);
            }
        }
    }

    public HandsetNode[] getHandsetNode() 
    {
        return handsetNode;
    }

    public void setHandsetNode(HandsetNode[] handsetNode)
    {
        this.handsetNode = handsetNode;
    }
    
    public void addRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject repeatedlyUpdaObject)
    {
        // Objects are staged only while connected; otherwise the call does nothing. A duplicate
        // object is staged once, but the player is registered for updates on every connected call.
        if(this.getIsConnected())
        {
            if(!newRepeatedlyUpdateList.contains(repeatedlyUpdaObject))
            {
                 newRepeatedlyUpdateList.add(repeatedlyUpdaObject);
            }
        
           Utility.addPlayerIntoRequireUpdatePlayerList(this);
        }
    }
    
    public void removeRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject repeatedlyUpdaObject)
    {
        // Removal is staged and applied in update after that pass's act loop, so an object removed
        // between updates still acts once more.
        if(!deletedRepeatedlyUpdateList.contains(repeatedlyUpdaObject))
        {
            deletedRepeatedlyUpdateList.add(repeatedlyUpdaObject);
        }
    }
  
    /**
     * Returns the live list, not a copy, so callers see and can change the pending removals.
     */
    public List<RepeatedlyUpdateBasedObject> getDeletedRepeatedlyUpdateList()
    {
        return deletedRepeatedlyUpdateList;
    }
    
    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList()
    {
        return repeatedlyUpdateList;
    }
       
    /**
     * tpf is not used here; any timing is left to the objects themselves.
     */
    public void update(float tpf)
    {
        if(this.getIsConnected())
        {
            for(int count = 0 ; count < repeatedlyUpdateList.size() ;count++)
            {
                repeatedlyUpdateList.get(count).act();
            }

            // Deletions are applied before additions, so an object staged in both lists during one
            // pass ends up in the active list.
            for(int count = 0 ; count < deletedRepeatedlyUpdateList.size() ;count++)
            {
                if(repeatedlyUpdateList.contains(deletedRepeatedlyUpdateList.get(count)))
                {
                    repeatedlyUpdateList.remove(deletedRepeatedlyUpdateList.get(count));
                }
            }
            deletedRepeatedlyUpdateList.clear();

            for(int count = 0 ; count < newRepeatedlyUpdateList.size() ;count++)
            {
                repeatedlyUpdateList.add(newRepeatedlyUpdateList.get(count));
            }
            newRepeatedlyUpdateList.clear();
              
            // Once the active list is empty the player leaves the shared update list; a later
            // addRepeatedlyUpdateObject while connected puts it back.
            if(!this.getIsConnected() || this.repeatedlyUpdateList.size() <= 0)
            {
                Utility.removePlayerFromRequireUpdatePlayerList(this);
            }
        }
    }
    
    public void remove()
    {
        if(this.playerNode != null)
        {
            // Only detaches the node from the scene root; the lists, flags and node reference are
            // unchanged.
            GlobalData.rootNode.detachChild(this.playerNode);
        }
    }
    
}
