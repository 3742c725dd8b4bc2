/*
 * Builds one animation path point from parsed attributes. A Beizer type also gets a list, which
 * addControlPoint fills with curve control points.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationPath {

    public ArrayList<ControlPoint> ControlPointList;
    public String Type;
    public double X; 
    public double Y;
    
    public AnimationPath(){
        
    }
    
    public AnimationPath(HashMap<String, Object> attrs){
        Type = attrs.get("Type").toString();
        X = Double.parseDouble(attrs.get("X").toString());
        Y = Double.parseDouble(attrs.get("Y").toString());

        // Only the exact string Beizer creates the list; for any other type, addControlPoint hits
        // a null list.
        if(Type.equals("Beizer") == true){
            ControlPointList = new ArrayList<>();
        }
    }
    
    public void addControlPoint(HashMap<String, Object> attrs){
        ControlPoint controlPoint = new ControlPoint();
        // X and Y must be numeric text, or parseDouble throws.
        controlPoint.X = Double.parseDouble(attrs.get("X").toString());
        controlPoint.Y = Double.parseDouble(attrs.get("Y").toString());
        ControlPointList.add(controlPoint);
    }

    public AnimationPath(HashMap<String, Object> attrs, String type){
        
    }
}
