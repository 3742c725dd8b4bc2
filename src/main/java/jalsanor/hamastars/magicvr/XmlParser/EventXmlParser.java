/*
 * Builds the event model for the current scene from a SAX stream of an event-list document and
 * stores the results in GlobalData. startElement turns each recognised element into a model
 * object, attaches it to the object on top of settingObjectList, and pushes it so its own children
 * can find it. endElement pops the matching object again, so the list works as a stack that
 * mirrors the element nesting. Events whose ScenesID differs from the current scene clear
 * eventObject, and every child handler skips work while it is null. When EventList closes, events
 * are linked to their group or sequence-group parent, sequence members are ordered by Sort and
 * chained, and trigger classification runs.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionExpressionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.DoObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ElseObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ExpressionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.FileObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.IfObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RayObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StringObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.WhileObject;

/**
 * SAX callback handler whose parse state lives in its two fields while its results live in
 * GlobalData, so one instance should be fed one document at a time.
 */
public class EventXmlParser extends DefaultHandler {

    /**
     * Event currently being filled. It is set at each Event start and is null while the open Event
     * belongs to another scene, which turns every child element handler into a no-op.
     */
    private EventsObject eventObject = null;
    /**
     * Stack of open model objects, with the top at the end of the list. It is created when
     * EventList starts, so any event element seen before EventList meets a null list. Only
     * elements that produce model objects are pushed; Event itself and wrappers such as
     * TriggerList or ActionList never are.
     */
    private List<Object> settingObjectList = null;

    /**
     * Text content is ignored; every value the parser keeps comes from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException { }

    @Override
    public void endDocument() throws SAXException { }

    @Override
    public void endPrefixMapping(String prefix) { }

    /**
     * Document start and end do no setup; state is reset when the EventList element opens instead.
     */
    @Override
    public void startDocument() throws SAXException { }

    @Override
    public void startPrefixMapping(String prefix, String uri) { }

    /**
     * Dispatches on qName alone, because namespaceURI and localName are never consulted, so a
     * prefixed element name matches no branch. Unknown element names fall through every branch and
     * change no state.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        // EventList starts a fresh parse. Global containers are cleared in place when they already
        // exist, so the same instances are reused across parses, and are created otherwise.
        if (qName.equals("EventList")) {
            if (GlobalData.eventObjList == null)
                GlobalData.eventObjList = new ArrayList<EventsObject>();
            else
                GlobalData.eventObjList.clear();

            if (GlobalData.groupEventList != null)
                GlobalData.groupEventList.clear();
            else
                GlobalData.groupEventList = new HashMap<>();

            if (GlobalData.sequenceGroupEventList != null)
                GlobalData.sequenceGroupEventList.clear();
            else
                GlobalData.sequenceGroupEventList = new HashMap<>();

            // A new stack per EventList drops any objects left over from an earlier parse.
            settingObjectList = new ArrayList<>();
        }
        else if (qName.equals("Event")) {
            // Only events whose ScenesID equals the current scene's identifier are kept; a missing
            // ScenesID reads as an empty string. GlobalData.currentScenes and its scenesObj must
            // be set before parsing, or this line throws NullPointerException.
            if (getAttributesValue(atts, "ScenesID").equals(GlobalData.currentScenes.scenesObj.getIdentifier())) {
                eventObject = new EventsObject();
                eventObject.setName(getAttributesValue(atts, "Name"));
                eventObject.setIdentifier(getAttributesValue(atts, "Identifier"));
                eventObject.setType(getAttributesValue(atts, "Type"));
                // Sort is -1 when absent and 0 when it is not an integer. It orders the members of
                // a sequence group once EventList ends.
                eventObject.setSort(getAttributesIntegerValue(atts, "Sort"));
                eventObject.setGroupIdentifier(getAttributesValue(atts, "GroupIdentifier"));
                eventObject.setScenesIdentifier(getAttributesValue(atts, "ScenesID"));
                // IsActive, TriggerType and ConditionType are stored as raw strings; an absent
                // attribute gives an empty string, not null.
                eventObject.setIsActive(getAttributesValue(atts, "IsActive"));
                eventObject.setTriggerType(getAttributesValue(atts, "TriggerType"));
                eventObject.setConditionType(getAttributesValue(atts, "ConditionType"));

                // The event is added to the global list as soon as its start tag is read, so its
                // children later mutate this same instance in place.
                GlobalData.eventObjList.add(eventObject);
            }
            else{
                // Clearing the field makes every nested element of a foreign-scene event be
                // skipped, and endElement then pops nothing for it.
                eventObject = null;
            }

        }
        else if (qName.equals("TriggerList")) {
            if (eventObject != null){
                // Each TriggerList installs a fresh list, so a second TriggerList in one Event
                // discards the triggers collected by the first.
                eventObject.setTriggerEventXmlList(new ArrayList<>());
            }
        }
        else if (qName.equals("Trigger")) {
            if (eventObject != null){
                TriggerObject triggerObject = new TriggerObject();
                triggerObject.setTargetGroupID(getAttributesValue(atts, "TargetGroupID"));
                triggerObject.setTargetStoryboard(getAttributesValue(atts, "TargetStoryboard"));
                triggerObject.setHandsetSide(getAttributesValue(atts, "HandsetSide"));
                triggerObject.setType(getAttributesValue(atts, "Type"));
                triggerObject.setObjectType(getAttributesValue(atts, "ObjectType"));
                triggerObject.setRotateDirection(getAttributesValue(atts, "RotateDirection"));
                triggerObject.setStatementCondition(getAttributesValue(atts, "StatementCondition"));
                triggerObject.setTargetExam(getAttributesValue(atts, "TargetExam"));
                triggerObject.setTargetSound(getAttributesValue(atts, "TargetSound"));
                triggerObject.setTargetTimer(getAttributesValue(atts, "TargetTimer"));
                triggerObject.setTargetVideo(getAttributesValue(atts, "TargetVideo"));
                triggerObject.setValue(getAttributesValue(atts, "Value"));
                triggerObject.setVariableID(getAttributesValue(atts, "VariableID"));
                // AttrIndex follows the integer helper's rule: -1 when absent and 0 when
                // unparsable.
                triggerObject.setAttrIndex(getAttributesIntegerValue(atts, "AttrIndex"));
                triggerObject.setValueType(getAttributesValue(atts, "ValueType"));

                // Child lists are created up front so that Number, Object, Boolean and String
                // children can append without null checks.
                triggerObject.setNumberList(new ArrayList<>());
                triggerObject.setObjectList(new ArrayList<>());
                triggerObject.setBooleanList(new ArrayList<>());
                triggerObject.setStringList(new ArrayList<>());

                // Relies on a TriggerList start tag having installed the event's trigger list
                // earlier in this Event.
                eventObject.getTriggerEventXmlList().add(triggerObject);
                // Pushed so that its nested value elements attach to this trigger until the
                // Trigger end tag pops it.
                settingObjectList.add(triggerObject);
            }

        }
        else if (qName.equals("ConditionList")) {
            if (eventObject != null){
                // As with TriggerList, each ConditionList replaces the list collected so far.
                eventObject.setConditionXmlList(new ArrayList<>());
            }
        }
        else if (qName.equals("Condition")) {
            if (eventObject != null){
                ConditionObject conditionObject = new ConditionObject();
                conditionObject.setHandsetSide(getAttributesValue(atts, "HandsetSide"));
                conditionObject.setIsEnabled(getAttributesValue(atts, "IsEnabled"));
                conditionObject.setObjectType(getAttributesValue(atts, "ObjectType"));
                conditionObject.setStatementCondition(getAttributesValue(atts, "StatementCondition"));
                conditionObject.setTargetGroupID(getAttributesValue(atts, "TargetGroupID"));
                conditionObject.setType(getAttributesValue(atts, "Type"));
                conditionObject.setValue(getAttributesValue(atts, "Value"));
                conditionObject.setVariableID(getAttributesValue(atts, "VariableID"));
                conditionObject.setAttrIndex(getAttributesIntegerValue(atts, "AttrIndex"));

                conditionObject.setNumberList(new ArrayList<>());
                conditionObject.setObjectList(new ArrayList<>());
                conditionObject.setValueType(getAttributesValue(atts, "ValueType"));
                conditionObject.setBooleanList(new ArrayList<>());
                conditionObject.setStringList(new ArrayList<>());

                // A Condition whose innermost open object is a ConditionExpression becomes that
                // expression's single condition instead of joining the event's list, and a second
                // Condition there replaces the first. For example, Action > If >
                // ConditionExpression > Condition leaves the event's condition list untouched.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionExpressionObject) {
                    ((ConditionExpressionObject) settingObjectList.get(settingObjectList.size() - 1)).setCondition(conditionObject);
                } else {
                    // Relies on a ConditionList start tag having installed the list earlier in
                    // this Event.
                    eventObject.getConditionXmlList().add(conditionObject);
                }
                // Pushed even when it was attached to an expression, so its Object, Number,
                // Boolean and String children target this condition.
                settingObjectList.add(conditionObject);
            }

        }
        else if (qName.equals("ActionList")) {
            // Unlike TriggerList and ConditionList, ActionList creates a list only when none
            // exists, so two ActionList blocks in one Event append into a single list.
            if (eventObject != null && eventObject.getActionXmlList() == null){
                eventObject.setActionXmlList(new ArrayList<>());
            }
        }
        else if (qName.equals("Action")) {
            if (eventObject != null){
                ActionObject actionObject = new ActionObject();
                actionObject.setType(getAttributesValue(atts, "Type"));
                actionObject.setHandsetSide(getAttributesValue(atts, "HandsetSide"));
                // Rotate, Scale, If, Do, Else and While start null and are filled only by matching
                // child elements; a second child of the same kind replaces the first.
                actionObject.setRotate(null);
                actionObject.setScale(null);
                actionObject.setLocationList(new ArrayList<>());
                actionObject.setObjectList(new ArrayList<>());
                actionObject.setVectorList(new ArrayList<>());
                actionObject.setNumberList(new ArrayList<>());
                actionObject.setStateList(new ArrayList<>());
                actionObject.setTargetScenes(getAttributesValue(atts, "TargetScenes"));
                actionObject.setTargetStoryboard(getAttributesValue(atts, "TargetStoryboard"));
                actionObject.setIsNext(getAttributesValue(atts, "IsNext"));
                actionObject.setIsEnabled(getAttributesValue(atts, "IsEnabled"));
                actionObject.setContext(getAttributesValue(atts, "Context"));
                actionObject.setFilePath(getAttributesValue(atts, "FilePath"));
                actionObject.setColor(getAttributesValue(atts, "Color"));
                actionObject.setTextColor(getAttributesValue(atts, "TextColor"));
                actionObject.setBgColor(getAttributesValue(atts, "BgColor"));
                actionObject.setTargetTimer(getAttributesValue(atts, "TargetTimer"));
                // Each timer part is -1 when absent and 0 when unparsable, so callers can tell a
                // missing field from a malformed one.
                actionObject.setTimerHour(getAttributesIntegerValue(atts, "TimerHour"));
                actionObject.setTimerMinute(getAttributesIntegerValue(atts, "TimerMinute"));
                actionObject.setTimerSecond(getAttributesIntegerValue(atts, "TimerSecond"));
                actionObject.setIsLoop(getAttributesValue(atts, "IsLoop"));
                actionObject.setTargetSound(getAttributesValue(atts, "TargetSound"));
                actionObject.setTargetEvent(getAttributesValue(atts, "TargetEvent"));
                actionObject.setTargetVideo(getAttributesValue(atts, "TargetVideo"));
                actionObject.setVariableID(getAttributesValue(atts, "VariableID"));
                actionObject.setValue(getAttributesValue(atts, "Value"));
                actionObject.setObjectType(getAttributesValue(atts, "ObjectType"));
                actionObject.setAnimation(getAttributesValue(atts, "Animation"));
                actionObject.setTargetGroupID(getAttributesValue(atts, "TargetGroupID"));
                actionObject.setIsShown(getAttributesValue(atts, "IsShown"));
                actionObject.setAttrIndex(getAttributesIntegerValue(atts, "AttrIndex"));
                actionObject.setValueType(getAttributesValue(atts, "ValueType"));
                actionObject.setIf(null);
                actionObject.setDo(null);
                actionObject.setElse(null);
                actionObject.setIsLocked(getAttributesValue(atts, "IsLocked"));
                actionObject.setLockedAxis(getAttributesValue(atts, "LockedAxis"));
                actionObject.setWhile(null);
                actionObject.setEffectType(getAttributesValue(atts, "EffectType"));
                actionObject.setTopicID(getAttributesValue(atts, "TopicID"));
                actionObject.setRotateDirection(getAttributesValue(atts, "RotateDirection"));

                actionObject.setFileList(new ArrayList<>());
                actionObject.setIsWaiting(getAttributesValue(atts, "IsWaiting"));

                // Actions nested in a Do or Else go into that branch's list, so only top-level
                // actions reach the event's action list. For example, with Action > Do > Action,
                // the inner action lands in the Do list and only the outer action is in the
                // event's list.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof DoObject){
                    ((DoObject) settingObjectList.get(settingObjectList.size() - 1)).getActionList().add(actionObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ElseObject){
                    ((ElseObject) settingObjectList.get(settingObjectList.size() - 1)).getActionList().add(actionObject);
                }
                else{
                    // Relies on an ActionList start tag having created the list earlier in this
                    // Event.
                    eventObject.getActionXmlList().add(actionObject);
                }
                // Pushed so that nested Object, Number, Location, Vector, State, File, Rotate,
                // Scale, If, Do, Else and While elements attach to this action.
                settingObjectList.add(actionObject);
            }

        }
        else if (qName.equals("Object")) {
            if (eventObject != null){
                ObjectObject objectObject = new ObjectObject();
                objectObject.setHandsetSide(getAttributesValue(atts, "HandsetSide"));
                objectObject.setType(getAttributesValue(atts, "Type"));
                objectObject.setID(getAttributesValue(atts, "ID"));

                // The parent is chosen by testing the stack top against each holder type in order,
                // and only the first matching branch receives the object.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof TriggerObject){
                    ((TriggerObject) settingObjectList.get(settingObjectList.size() - 1)).getObjectList().add(objectObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionObject){
                    ((ConditionObject) settingObjectList.get(settingObjectList.size() - 1)).getObjectList().add(objectObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getObjectList().add(objectObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof LocationObject){
                    ((LocationObject) settingObjectList.get(settingObjectList.size() - 1)).getObjectList().add(objectObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof RotateObject){
                    ((RotateObject) settingObjectList.get(settingObjectList.size() - 1)).getObjectList().add(objectObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ScaleObject){
                    ((ScaleObject) settingObjectList.get(settingObjectList.size() - 1)).getObjectList().add(objectObject);
                }
                // Pushed even when no branch above attached it, so its end tag still pops it and
                // any Number children land in this object's list, not in the outer holder's.
                settingObjectList.add(objectObject);
            }

        }
        else if (qName.equals("Number")) {
            if (eventObject != null){
                NumberObject numberObject = new NumberObject();
                numberObject.setExpression(null);
                numberObject.setID(getAttributesValue(atts, "ID"));
                numberObject.setType(getAttributesValue(atts, "Type"));
                // Value is -1 when the attribute is absent or is not a float.
                numberObject.setValue(getAttributesFloatValue(atts, "Value"));

                // A Number attaches to whichever holder is innermost. A Number inside an
                // Expression goes to the expression's list, and one directly inside another Number
                // goes to that number's list.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof TriggerObject){
                    ((TriggerObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionObject){
                    ((ConditionObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof LocationObject){
                    ((LocationObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof VectorObject){
                    ((VectorObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof RotateObject){
                    ((RotateObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ScaleObject){
                    ((ScaleObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ExpressionObject){
                    ((ExpressionObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof StateObject){
                    ((StateObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof BooleanObject){
                    ((BooleanObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof StringObject){
                    ((StringObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof NumberObject){
                    ((NumberObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ObjectObject){
                    ((ObjectObject) settingObjectList.get(settingObjectList.size() - 1)).getNumberList().add(numberObject);
                }
                // Pushed so that an Expression child can be set on this number and nested Numbers
                // can join its list.
                settingObjectList.add(numberObject);
            }

        }
        else if (qName.equals("Boolean")) {
            if (eventObject != null){
                BooleanObject booleanObject = new BooleanObject();
                booleanObject.setID(getAttributesValue(atts, "ID"));
                booleanObject.setType(getAttributesValue(atts, "Type"));
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text, or absence, gives false.
                booleanObject.setValue(getAttributesBooleanValue(atts, "Value"));

                // Boolean values attach only to a Trigger, Condition or Action; under any other
                // holder they are pushed but kept by no parent.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof TriggerObject){
                    ((TriggerObject) settingObjectList.get(settingObjectList.size() - 1)).getBooleanList().add(booleanObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionObject){
                    ((ConditionObject) settingObjectList.get(settingObjectList.size() - 1)).getBooleanList().add(booleanObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getBooleanList().add(booleanObject);
                }
                // Pushed so that a nested Number, which the Number branch routes to a
                // BooleanObject, attaches here.
                settingObjectList.add(booleanObject);
            }

        }
        else if (qName.equals("String")) {
            if (eventObject != null){
                StringObject stringObject = new StringObject();
                stringObject.setID(getAttributesValue(atts, "ID"));
                stringObject.setType(getAttributesValue(atts, "Type"));
                stringObject.setValue(getAttributesValue(atts, "Value"));

                // String values attach only to a Trigger, Condition or Action, as Boolean values
                // do.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof TriggerObject){
                    ((TriggerObject) settingObjectList.get(settingObjectList.size() - 1)).getStringList().add(stringObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionObject){
                    ((ConditionObject) settingObjectList.get(settingObjectList.size() - 1)).getStringList().add(stringObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getStringList().add(stringObject);
                }
                settingObjectList.add(stringObject);
            }
        }
        else if (qName.equals("Location")) {
            if (eventObject != null){
                LocationObject locationObject = new LocationObject();
                locationObject.setType(getAttributesValue(atts, "Type"));
                // Its lists are created now so that nested Number, Object and Ray elements can
                // append straight away.
                locationObject.setNumberList(new ArrayList<>());
                locationObject.setObjectList(new ArrayList<>());
                locationObject.setRayList(new ArrayList<>());

                // A Location may sit under an Action, Vector, Ray or State; the first matching
                // type in this order wins.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getLocationList().add(locationObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof VectorObject){
                    ((VectorObject) settingObjectList.get(settingObjectList.size() - 1)).getLocationList().add(locationObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof RayObject){
                    ((RayObject) settingObjectList.get(settingObjectList.size() - 1)).getLocationList().add(locationObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof StateObject){
                    ((StateObject) settingObjectList.get(settingObjectList.size() - 1)).getLocationList().add(locationObject);
                }
                // Pushed so that nested Ray, Number and Object elements target this location.
                settingObjectList.add(locationObject);
            }
        }
        else if (qName.equals("Vector")) {
            if (eventObject != null){
                VectorObject vectorObject = new VectorObject();
                vectorObject.setHandsetSide(getAttributesValue(atts, "HandsetSide"));
                // A missing attribute reads as an empty string, so CamDirection is set only when
                // the attribute is present and non-empty; otherwise the VectorObject keeps its own
                // default.
                if (!getAttributesValue(atts, "CamDirection").equals(""))
                    vectorObject.setCamDirection(getAttributesValue(atts, "CamDirection"));
                vectorObject.setLocationList(new ArrayList<>());
                vectorObject.setNumberList(new ArrayList<>());
                vectorObject.setType(getAttributesValue(atts, "Type"));

                // A Vector attaches only under an Action or a Ray; its Location and Number
                // children then target it.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getVectorList().add(vectorObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof RayObject){
                    ((RayObject) settingObjectList.get(settingObjectList.size() - 1)).getVectorList().add(vectorObject);
                }
                settingObjectList.add(vectorObject);
            }
        }
        else if (qName.equals("Rotate")) {
            if (eventObject != null){
                RotateObject rotateObject = new RotateObject();
                rotateObject.setAxisType(getAttributesValue(atts, "AxisType"));
                rotateObject.setHandsetSide(getAttributesValue(atts, "HandsetSide"));
                rotateObject.setNumberList(new ArrayList<>());
                rotateObject.setObjectList(new ArrayList<>());
                rotateObject.setType(getAttributesValue(atts, "Type"));

                // Rotate is stored through a setter, not a list, so an Action or State keeps at
                // most one Rotate.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).setRotate(rotateObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof StateObject){
                    ((StateObject) settingObjectList.get(settingObjectList.size() - 1)).setRotate(rotateObject);
                }
                // Pushed so that nested Number and Object elements fill this rotation's lists.
                settingObjectList.add(rotateObject);
            }
        }
        else if (qName.equals("Scale")) {
            if (eventObject != null){
                ScaleObject scaleObject = new ScaleObject();
                scaleObject.setNumberList(new ArrayList<>());
                scaleObject.setObjectList(new ArrayList<>());
                scaleObject.setType(getAttributesValue(atts, "Type"));

                // As with Rotate, a later Scale under the same Action or State replaces the
                // earlier one.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).setScale(scaleObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof StateObject){
                    ((StateObject) settingObjectList.get(settingObjectList.size() - 1)).setScale(scaleObject);
                }
                settingObjectList.add(scaleObject);
            }
        }
        else if (qName.equals("Ray")) {
            if (eventObject != null){
                RayObject rayObject = new RayObject();
                rayObject.setLocationList(new ArrayList<>());
                rayObject.setType(getAttributesValue(atts, "Type"));
                rayObject.setVectorList(new ArrayList<>());

                // A Ray attaches only under a Location, and its own Location and Vector children
                // attach to it because it becomes the stack top.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof LocationObject){
                    ((LocationObject) settingObjectList.get(settingObjectList.size() - 1)).getRayList().add(rayObject);
                }
                settingObjectList.add(rayObject);
            }

        }
        else if (qName.equals("If")) {
            if (eventObject != null){
                IfObject ifObject = new IfObject();
                ifObject.setConditionExpressionObject(null);

                // If, Do, Else and While attach only directly under an Action, each in its own
                // slot. Actions inside Do or Else are routed by the Action branch, and the
                // condition of If or While by the ConditionExpression branch.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).setIf(ifObject);
                }
                // Pushed so that a following ConditionExpression finds this If on top and becomes
                // its condition.
                settingObjectList.add(ifObject);
            }

        }
        else if (qName.equals("Do")) {
            if (eventObject != null){
                DoObject doObject = new DoObject();
                doObject.setActionList(new ArrayList<>());

                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).setDo(doObject);
                }
                // Pushed so that the Action branch sees a DoObject on top and appends nested
                // actions to its list.
                settingObjectList.add(doObject);
            }

        }
        else if (qName.equals("Else")) {
            if (eventObject != null){
                ElseObject elseObject = new ElseObject();
                elseObject.setActionList(new ArrayList<>());

                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).setElse(elseObject);
                }
                settingObjectList.add(elseObject);
            }

        }
        else if (qName.equals("While")) {
            if (eventObject != null){
                WhileObject whileObject = new WhileObject();
                whileObject.setConditionExpressionObject(null);

                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).setWhile(whileObject);
                }
                // Pushed so that its ConditionExpression child is set on this While.
                settingObjectList.add(whileObject);
            }

        }
        else if (qName.equals("Expression")) {
            if (eventObject != null){
                ExpressionObject expressionObject = new ExpressionObject();
                expressionObject.setNumberList(new ArrayList<>());
                expressionObject.setType(getAttributesValue(atts, "Type"));

                // An Expression attaches only to a NumberObject, and its Number children then go
                // into the expression's list because it is now on top.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof NumberObject){
                    ((NumberObject) settingObjectList.get(settingObjectList.size() - 1)).setExpression(expressionObject);
                }
                settingObjectList.add(expressionObject);
            }

        }
        else if (qName.equals("ConditionExpression")) {
            if (eventObject != null){
                ConditionExpressionObject conditionExpressionObject = new ConditionExpressionObject();
                conditionExpressionObject.setCondition(null);
                conditionExpressionObject.setConditionExpressionList(new ArrayList<>());
                conditionExpressionObject.setType(getAttributesValue(atts, "Type"));

                // ConditionExpression nodes form a tree. The root hangs on an If or While, nested
                // expressions are appended to the parent expression's list, and a Condition inside
                // any of them is taken by the Condition branch.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof IfObject){
                    ((IfObject) settingObjectList.get(settingObjectList.size() - 1)).setConditionExpressionObject(conditionExpressionObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof WhileObject){
                    ((WhileObject) settingObjectList.get(settingObjectList.size() - 1)).setConditionExpressionObject(conditionExpressionObject);
                }
                else if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionExpressionObject){
                    ((ConditionExpressionObject) settingObjectList.get(settingObjectList.size() - 1)).getConditionExpressionList().add(conditionExpressionObject);
                }
                settingObjectList.add(conditionExpressionObject);
            }

        }
        else if (qName.equals("State")) {
            if (eventObject != null){
                StateObject stateObject = new StateObject();
                stateObject.setColor(getAttributesValue(atts, "Color"));
                stateObject.setLocationList(new ArrayList<>());
                stateObject.setNumberList(new ArrayList<>());

                // A State attaches only under an Action; Location, Number, Rotate and Scale
                // elements inside it target the state.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getStateList().add(stateObject);
                }
                settingObjectList.add(stateObject);
            }
        }
        else if (qName.equals("File")) {
            if (eventObject != null){
                FileObject fileObject = new FileObject();
                fileObject.setPath(getAttributesValue(atts, "Path"));

                // A File attaches only under an Action, adding one path entry to its file list.
                if (settingObjectList.size()>0 && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject){
                    ((ActionObject) settingObjectList.get(settingObjectList.size() - 1)).getFileList().add(fileObject);
                }
                settingObjectList.add(fileObject);
            }
        }

    }

    /**
     * Pops only when the closing tag's name and the type of the stack top both match. Wrappers
     * such as ActionList, which pushed nothing, leave the stack unchanged, and so does any
     * mismatch.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Skipped for foreign-scene events because their children pushed nothing; the size check
        // keeps get from failing on an empty stack.
        if (eventObject != null && settingObjectList.size()>0) {
            if (qName.equals("Trigger") && settingObjectList.get(settingObjectList.size() - 1) instanceof TriggerObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);

            } else if (qName.equals("Condition") && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Action") && settingObjectList.get(settingObjectList.size() - 1) instanceof ActionObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Object") && settingObjectList.get(settingObjectList.size() - 1) instanceof ObjectObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Number") && settingObjectList.get(settingObjectList.size() - 1) instanceof NumberObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Location") && settingObjectList.get(settingObjectList.size() - 1) instanceof LocationObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Vector") && settingObjectList.get(settingObjectList.size() - 1) instanceof VectorObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Rotate") && settingObjectList.get(settingObjectList.size() - 1) instanceof RotateObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Scale") && settingObjectList.get(settingObjectList.size() - 1) instanceof ScaleObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Ray") && settingObjectList.get(settingObjectList.size() - 1) instanceof RayObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("If") && settingObjectList.get(settingObjectList.size() - 1) instanceof IfObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Do") && settingObjectList.get(settingObjectList.size() - 1) instanceof DoObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Else") && settingObjectList.get(settingObjectList.size() - 1) instanceof ElseObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("While") && settingObjectList.get(settingObjectList.size() - 1) instanceof WhileObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Expression") && settingObjectList.get(settingObjectList.size() - 1) instanceof ExpressionObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("String") && settingObjectList.get(settingObjectList.size() - 1) instanceof StringObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("Boolean") && settingObjectList.get(settingObjectList.size() - 1) instanceof BooleanObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("File") && settingObjectList.get(settingObjectList.size() - 1) instanceof FileObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("ConditionExpression") && settingObjectList.get(settingObjectList.size() - 1) instanceof ConditionExpressionObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            } else if (qName.equals("State") && settingObjectList.get(settingObjectList.size() - 1) instanceof StateObject) {
                if (settingObjectList.size() > 0)
                    settingObjectList.remove(settingObjectList.size() - 1);
            }

        }

        // Post-processing waits until every event has been read, so a member may appear before or
        // after its group event in the document.
        if (qName.equals("EventList")) {
            // Each Group or SequenceGroup event is registered with an empty member list, and
            // containsKey stops an equal key from being registered twice. Events of any other Type
            // are never registered as groups.
            if (GlobalData.eventObjList != null && !GlobalData.eventObjList.isEmpty()){
                // The loop variable shadows the eventObject field, so the field is not touched
                // here.
                for (EventsObject eventObject : GlobalData.eventObjList) {
                    if (eventObject.getType().equals("Group")) {
                        if (!GlobalData.groupEventList.containsKey(eventObject)) {
                            GlobalData.groupEventList.put(eventObject,new ArrayList<>());
                        }
                    }
                    else if (eventObject.getType().equals("SequenceGroup")) {
                        if (!GlobalData.sequenceGroupEventList.containsKey(eventObject)) {
                            GlobalData.sequenceGroupEventList.put(eventObject,new ArrayList<>());
                        }
                    }
                }
            }

            //create group's events reference
            for (EventsObject eventObject : GlobalData.eventObjList) {
                // An empty GroupIdentifier, which is also what a missing attribute yields, means
                // the event belongs to no group.
                if (!eventObject.getGroupIdentifier().equals("")) {
                    boolean isEvent = false;
                    // Plain groups are searched first, and sequence groups only when no plain
                    // group has that identifier, so a plain group wins if both share it. Matching
                    // is by identifier string, and an unmatched identifier leaves the event with
                    // no parent; members join in document order.
                    for (EventsObject groupEvent : GlobalData.groupEventList.keySet()) {
                        if (groupEvent.getIdentifier().equals(eventObject.getGroupIdentifier())) {
                            List<EventsObject> eventList = GlobalData.groupEventList.get(groupEvent);
                            eventList.add(eventObject);
                            eventObject.setParentEvent(groupEvent);
                            isEvent = true;
                            break;
                        }
                    }
                    if (!isEvent) {
                        for (EventsObject groupEvent : GlobalData.sequenceGroupEventList.keySet()) {
                            if (groupEvent.getIdentifier().equals(eventObject.getGroupIdentifier())) {
                                List<EventsObject> eventList = GlobalData.sequenceGroupEventList.get(groupEvent);
                                eventList.add(eventObject);
                                eventObject.setParentEvent(groupEvent);
                                break;
                            }
                        }
                    }
                }
            }

            // A put on a key that already exists is not a structural change for a HashMap, the
            // type created at EventList start, so the put at the end of this loop does not break
            // the keySet iteration.
            for (EventsObject groupEvent : GlobalData.sequenceGroupEventList.keySet()) {
                List<EventsObject> eventList = GlobalData.sequenceGroupEventList.get(groupEvent);
                List<EventsObject> tempList = new ArrayList<>();
                // insert each event in ascending sort order
                for(EventsObject event : eventList){
                    // Insertion sort by ascending Sort. For Sorts 3, 1, 2 the list becomes [3],
                    // then 1 goes before 3 giving [1,3], then 2 passes 1 and goes before 3 giving
                    // [1,2,3]. Equal Sort values keep their member order, because only a strictly
                    // smaller Sort moves an event ahead.
                    if(tempList.isEmpty())
                        tempList.add(event);
                    else{
                        for(int i=0; i < tempList.size() ; i++){
                            if(event.getSort() < tempList.get(i).getSort()){
                                tempList.add(i,event);
                                break;
                            }else if(i == tempList.size()-1){
                                tempList.add(event);
                                break;
                            }
                        }

                    }

                }

                // only the first event of a sequence stays active; link neighbours
                for(int i = 0; i < tempList.size(); i++){
                    if(i != 0){
                        EventUtility.activeEvent(tempList.get(i), "N");
                    }
                    // For members A, B, C: A gets next B, B gets previous A and next C, and C gets
                    // previous B. A one-member sequence gets no links and is not deactivated.
                    if(i > 0)
                        tempList.get(i).setPreviousEvent(tempList.get(i-1));
                    if(i < tempList.size()-1)
                        tempList.get(i).setNextEvent(tempList.get(i+1));
                }
                // The sorted list replaces the document-ordered list for this group.
                GlobalData.sequenceGroupEventList.put(groupEvent,tempList);
            }
            // Called once per EventList, after the group maps have been filled and each sequence
            // has been ordered and chained.
            TriggerEventBased.classifyTrigger();
        }

    }

    /**
     * Returns -1 when the attribute is absent or does not parse as a float. For example, "2.5"
     * gives 2.5f and "abc" gives -1.
     */
    private float getAttributesFloatValue(Attributes atts,String value){
        float floatTemp = -1;
        try{
        if(atts.getValue(value)!=null)
            floatTemp = Float.parseFloat(atts.getValue(value));
        }
        catch (Exception e){
        }
        return floatTemp;
    }

    /**
     * Returns false when the attribute is absent or is anything other than a case-insensitive
     * "true".
     */
    private boolean getAttributesBooleanValue(Attributes atts,String value){
        boolean booleanTemp = false;
        try{
        if(atts.getValue(value)!=null)
            booleanTemp = Boolean.parseBoolean(atts.getValue(value));
        }
        catch (Exception e){
        }
        return booleanTemp;
    }

    /**
     * Returns -1 for an absent attribute and 0 for text that is not an integer, such as "2.5" or
     * "abc"; "7" gives 7.
     */
    private int getAttributesIntegerValue(Attributes atts, String value){
        try{
            return atts.getValue(value) == null ? -1 : Integer.parseInt(atts.getValue(value));
        }
        catch (Exception e){
            return 0;
        }
    }

    /**
     * Returns the attribute text, or an empty string when the attribute is absent. Callers compare
     * against "" to detect a missing value.
     */
    private String getAttributesValue(Attributes atts, String value){
        String stringTemp = "";
        try{
        if(atts.getValue(value)!=null)
            stringTemp = atts.getValue(value);
        }
        catch (Exception e){
        }
        return stringTemp;
    }

}
