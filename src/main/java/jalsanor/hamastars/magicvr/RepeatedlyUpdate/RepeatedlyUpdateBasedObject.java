/*
 * Base for per-update objects; act does nothing here.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate;

public class RepeatedlyUpdateBasedObject 
{
    public RepeatedlyUpdateBasedObject()
    {
        
    }
    
    public void act()
    {
        
    }
}
