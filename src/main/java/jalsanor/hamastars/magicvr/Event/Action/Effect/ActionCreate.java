/*
 * Creates a new effect from an event action: when the action names a non-empty effect type, its
 * first location entry is resolved against the given model node through LocationAttr, and
 * EffectCreation builds that type of effect at the resulting point.
 */
package jalsanor.hamastars.magicvr.Event.Action.Effect;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.ModelCreation.EffectCreation;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionCreate {
    public static void act(ActionObject action, ModelNode modelNode) {
        String effectType = action.getEffectType();
        LocationObject location = action.getLocationList().get(0);

        if(effectType != null && !effectType.equals("")){
            if(location != null){
                //取得位置資訊
                Vector3f loo = LocationAttr.getLocation(location, modelNode);

                // A null position means no effect is created.
                if(loo != null) {
                    //創建特效
                    EffectCreation.createEffectByType(effectType, loo);
                }
            }
        }
    }
}
