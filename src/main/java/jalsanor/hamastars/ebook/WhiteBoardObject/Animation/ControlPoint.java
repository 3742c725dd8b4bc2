/*
 * A plain X and Y coordinate pair for one Beizer control point.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

public class ControlPoint {
    public double X;
    public double Y;
    
    public ControlPoint(){
        
    }
}
