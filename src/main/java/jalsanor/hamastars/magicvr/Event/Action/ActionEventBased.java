/*
 * Runs the scripted actions of one event in order by matching each action's type string to a
 * handler class. The entry act(EventsObject, ModelNode) copies the event's actions into a working
 * list and keeps handing its head to the per-action act. That method removes the action from the
 * list before running it, so handlers that receive the list see only the actions still to come. A
 * handler that returns true, and every Wait, makes the entry loop stop. The event is reported
 * finished when the working list becomes empty. Two setVariableValue overloads write into a
 * VariableObject according to its type name, either from an action's arguments or from another
 * variable.
 */
package jalsanor.hamastars.magicvr.Event.Action;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.Effect.ActionCreate;
import jalsanor.hamastars.magicvr.Event.Action.File.ActionPauseSound;
import jalsanor.hamastars.magicvr.Event.Action.File.ActionPlaySound;
import jalsanor.hamastars.magicvr.Event.Action.File.ActionStopSound;
import jalsanor.hamastars.magicvr.Event.Action.Light.ActionActive;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionBreak;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionForLoop;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionIf;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionRepeat;
import jalsanor.hamastars.magicvr.Event.Action.Logic.ActionWhile;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeColor;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionChangeTexture;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionContinuousState;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionConversation;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionDestructible;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionDisableSwing;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionEnvironmentObject;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionFollowHelmet;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionFollowPlayer;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionHide;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionLookTo;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPauseAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPhysical;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPicked;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionPlayAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRemove;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRestoreTexture;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionRotate;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionScale;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionShow;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionState;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionStopAction;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionStopFollowHelmet;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionStopFollowPlayer;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionSurround;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionSwing;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionThrow;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionVoiceConversation;
import jalsanor.hamastars.magicvr.Event.Action.Object.ActionWalking;
import jalsanor.hamastars.magicvr.Event.Action.Object.Component.ActionComponentActive;
import jalsanor.hamastars.magicvr.Event.Action.Object.SlideShow.ActionChangePage;
import jalsanor.hamastars.magicvr.Event.Action.Object.Trigger.ActionTriggerActive;
import jalsanor.hamastars.magicvr.Event.Action.ObjectType.ActionCreateObject;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionLookAt;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionMove;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionStopMoving;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionStopVoiceConversation;
import jalsanor.hamastars.magicvr.Event.Action.Player.ActionWalkWithVector;
import jalsanor.hamastars.magicvr.Event.Action.Score.ActionAdd;
import jalsanor.hamastars.magicvr.Event.Action.Score.ActionDeduct;
import jalsanor.hamastars.magicvr.Event.Action.Score.ActionUpload;
import jalsanor.hamastars.magicvr.Event.Action.Storyboard.ActionChange;
import jalsanor.hamastars.magicvr.Event.Action.Storyboard.ActionReset;
import jalsanor.hamastars.magicvr.Event.Action.UI.ActionPauseTimer;
import jalsanor.hamastars.magicvr.Event.Action.UI.ActionStartTimer;
import jalsanor.hamastars.magicvr.Event.Action.UI.ActionStopTimer;
import jalsanor.hamastars.magicvr.Event.Action.Variable.ActionRecordVoiceConversation;
import jalsanor.hamastars.magicvr.Event.Action.Variable.ActionSetObjAttrValue;
import jalsanor.hamastars.magicvr.Event.Action.Variable.ActionSetValue;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionCreateHandsetRay;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionHideHandsetRay;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionShock;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionWearOnHand;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionActiveEvent;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionConnectedLine;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionCurveLine;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionDoEvent;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionDoNextEvent;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionDoPreEvent;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionPauseVideo;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionPlayVideo;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionStopVideo;
import jalsanor.hamastars.magicvr.Event.Action.World.ActionWait;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StringObject;

/**
 * Has only static methods and no fields, so all state lives in the EventsObject, the ModelNode and
 * the working action list passed between calls.
 */
public class ActionEventBased {
    /**
     * Entry point for running an event against a node. When getActionXmlList returns null nothing
     * runs and the event is not reported finished. When it returns an empty list the while loop
     * never runs, so EventUtility.eventFinished is not reached from this call either; it is
     * reached only through the per-action method.
     */
    public static void act(EventsObject eventsObject, ModelNode node) {
        if (eventsObject.getActionXmlList() != null) {
            // The actions are copied into a new list so that the removals done by the per-action
            // act, and any edits handlers make to actionList, change only this working copy and
            // not the list returned by getActionXmlList. The element order is kept, so actions run
            // in the order they were parsed.
            List<ActionObject> actionList = new ArrayList<>();
            for (int i = 0; i < eventsObject.getActionXmlList().size(); i++) {
                actionList.add(eventsObject.getActionXmlList().get(i));
            }
            // The size is read again on every pass because each call removes at least the head,
            // and handlers that receive actionList can also add or drop entries. For example, with
            // three plain actions the loop runs three times, and the third call reports the event
            // finished.
            while (actionList.size() > 0) {
                // The head element is passed as actionObject, so the remove at the start of the
                // per-action act takes out exactly this entry.
                if (act(eventsObject, actionList.get(0), node, actionList)) {
                    // On an interruption the remaining entries are left in actionList and are not
                    // run by this loop. The handler that returned true was given this same list
                    // reference.
                    break;
                }
            }
        }
    }

    // Returns true when the action takes over the rest of the list and the caller must stop.
    public static boolean act(EventsObject eventsObject, ActionObject actionObject, ModelNode node, List<ActionObject> actionList) {
        // The action is removed before its handler runs. Handlers that take actionList then see
        // only the following actions, and the emptiness check at the end treats this action as
        // done. remove(Object) drops only the first equal element. If the action is not in the
        // list, the call changes nothing.
        actionList.remove(actionObject);
        boolean interruptionEvent = false;
        // A type string that matches no case runs nothing; the action is simply consumed because
        // it was already removed. A switch on a null String throws NullPointerException, so
        // getType must not return null.
        switch (actionObject.getType()) {
            case "Event.Action.Vive.CreateHandsetRay"://Action.Vive.CreateHandsetRay
                ActionCreateHandsetRay.act(actionObject);
                break;
            case "Event.Action.Vive.HideHandsetRay"://Action.Vive.HideHandsetRay
                ActionHideHandsetRay.act(actionObject);
                break;
            case "Event.Action.Vive.WearOnHand"://Action.Vive.WearOnHand
                ActionWearOnHand.act(actionObject, node);
                break;
            case "Event.Action.Vive.Shock"://Action.Vive.Shock
                ActionShock.act(actionObject);
                break;
            case "Event.Action.Player.Move"://Action.Player.Move
                // Player movement receives the event, the node and the remaining actions, and its
                // boolean result decides whether the caller's loop stops after this action.
                interruptionEvent = ActionMove.act(actionObject, eventsObject,node, actionList);
                break;
            case "Event.Action.Player.LookAt"://Action.Player.LookAt
                ActionLookAt.act(actionObject, node);
                break;
            case "Event.Action.Player.StopVoiceConversation"://Action.Player.StopVoiceConversation
                ActionStopVoiceConversation.act(actionObject);
                break;
            case "Event.Action.Player.WalkWithVector"://Action.Player.WalkWithVector
                interruptionEvent = ActionWalkWithVector.act(actionObject, eventsObject,node, actionList);
                break;
            case "Event.Action.Player.StopMoving"://Action.Player.StopMoving
                ActionStopMoving.act();
                break;
            case "Event.Action.Storyboard.Change"://Action.Storyboard.Change
                ActionChange.act(actionObject);
                break;
            case "Event.Action.Storyboard.Reset"://Action.Storyboard.Reset
                ActionReset.act(actionObject);
                break;
            case "Event.Action.Object.Move"://Action.Object.Move
                // Written with the full package name because the simple name ActionMove is
                // imported from the Player package. The Object and Group variants of Move,
                // WalkWithVector and LookAt are spelled out the same way.
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Object.ActionMove.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Object.Rotate"://Action.Object.Rotate
                interruptionEvent = ActionRotate.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Object.Scale"://Action.Object.Scale
                interruptionEvent = ActionScale.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Object.ChangeColor"://Action.Object.ChangeColor
                interruptionEvent = ActionChangeColor.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Object.Hide"://Action.Object.Hide
                ActionHide.act(actionObject,  node);
                break;
            case "Event.Action.Object.Show"://Action.Object.Show
                ActionShow.act(actionObject, node);
                break;
            case "Event.Action.Object.Remove"://Action.Object.Remove
                ActionRemove.act(actionObject,  node);
                break;
            case "Event.Action.Object.EnvironmentObject"://Action.Object.EnvironmentObject
                ActionEnvironmentObject.act(actionObject,  node);
                break;
            case "Event.Action.Object.Physical"://Action.Object.Physical
                ActionPhysical.act(actionObject,  node);
                break;
            case "Event.Action.Object.Destructible"://Action.Object.Destructible
                ActionDestructible.act(actionObject,  node);
                break;
            case "Event.Action.Object.Picked"://Action.Object.Picked
                ActionPicked.act(actionObject,  node);
                break;
            case "Event.Action.Object.Conversation"://Action.Object.Conversation
                ActionConversation.act(actionObject,  node);
                break;
            case "Event.Action.Object.VoiceConversation"://Action.Object.VoiceConversation
                ActionVoiceConversation.act(actionObject,  node);
                break;
            case "Event.Action.Object.ChangeTexture"://Action.Object.ChangeTexture
                ActionChangeTexture.act(actionObject,  node);
                break;
            case "Event.Action.Object.RestoreTexture"://Action.Object.RestoreTexture
                ActionRestoreTexture.act(actionObject,  node);
                break;
            case "Event.Action.Object.WalkWithVector"://Action.Object.WalkWithVector
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Object.ActionWalkWithVector.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Object.ChangeAction"://Action.Object.ChangeAction
                ActionChangeAction.act(actionObject,  node);
                break;
            case "Event.Action.Object.StopAction"://Action.Object.StopAction
                ActionStopAction.act(actionObject,  node);
                break;
            case "Event.Action.Object.PauseAction"://Action.Object.PauseAction
                ActionPauseAction.act(actionObject,  node);
                break;
            case "Event.Action.Object.PlayAction"://Action.Object.PlayAction
                ActionPlayAction.act(actionObject,  node);
                break;
            case "Event.Action.Object.State"://Action.Object.State
                // Object.State is one of the object cases that can interrupt, like Move, Rotate,
                // Scale, ChangeColor and WalkWithVector above it. The plain object cases only
                // receive the action and the node.
                interruptionEvent = ActionState.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Object.ContinuousState"://Action.Object.ContinuousState
                // ContinuousState receives the remaining actions, but its result is not assigned,
                // so this case never stops the caller's loop.
                ActionContinuousState.act(eventsObject,actionObject,node,actionList);
                break;
            case "Event.Action.Object.SlideShow.ChangePage"://Action.Object.SlideShow.ChangePage
                ActionChangePage.act(actionObject);
                break;
            case "Event.Action.Object.Trigger.Active"://Action.Object.Trigger.Active
                ActionTriggerActive.act(actionObject,  node);
                break;
            case "Event.Action.Object.Component.Active"://Action.Object.Component.Active
                ActionComponentActive.act(actionObject,  node);
                break;
            case "Event.Action.Object.LookAt"://Action.Object.LookAt
                // Fully qualified because the imported ActionLookAt is the Player one, which
                // handles Event.Action.Player.LookAt.
                jalsanor.hamastars.magicvr.Event.Action.Object.ActionLookAt.act(actionObject,  node);
                break;
            case "Event.Action.Object.LookTo"://Action.Object.LookTo
                ActionLookTo.act(actionObject,  node);
                break;
            case "Event.Action.Object.FollowHelmet"://Action.Object.FollowHelmet
                ActionFollowHelmet.act(actionObject,  node);
                break;
            case "Event.Action.Object.StopFollowHelmet"://Action.Object.StopFollowHelmet
                ActionStopFollowHelmet.act(actionObject,  node);
                break;
            case "Event.Action.Object.FollowPlayer"://Action.Object.FollowPlayer
                ActionFollowPlayer.act(actionObject,  node);
                break;
            case "Event.Action.Object.StopFollowPlayer"://Action.Object.StopFollowPlayer
                ActionStopFollowPlayer.act(actionObject,  node);
                break;
            case "Event.Action.Object.Surround"://Action.Object.Surround
                ActionSurround.act(actionObject,  node);
                break;
            case "Event.Action.Object.Throw"://Action.Object.Throw
                ActionThrow.act(actionObject,  node);
                break;
            case "Event.Action.Object.Swing"://Action.Object.Swing
                ActionSwing.act(actionObject,  node);
                break;
            case "Event.Action.Object.DisableSwing"://Action.Object.DisableSwing
                ActionDisableSwing.act(actionObject,  node);
                break;
            case "Event.Action.Object.Walking"://Action.Object.Walking
                ActionWalking.act(actionObject,  node);
                break;
            case "Event.Action.Group.Move"://Action.Group.Move
                // The Group cases that can interrupt take the same four arguments as the Object
                // ones. Hide, Show and Remove for groups take only the action, with no node.
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionMove.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Group.Rotate"://Action.Group.Rotate
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionRotate.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Group.Scale"://Action.Group.Scale
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionScale.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Group.ChangeColor"://Action.Group.ChangeColor
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionChangeColor.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Group.State"://Action.Group.State
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionState.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Group.Hide"://Action.Group.Hide
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionHide.act(actionObject);
                break;
            case "Event.Action.Group.Show"://Action.Group.Show
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionShow.act(actionObject);
                break;
            case "Event.Action.Group.Remove"://Action.Group.Remove
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionRemove.act(actionObject);
                break;
            case "Event.Action.Group.WalkWithVector"://Action.Group.WalkWithVector
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionWalkWithVector.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.Group.LookAt"://Action.Group.LookAt
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionLookAt.act(actionObject, node);
                break;
            case "Event.Action.Group.LookTo"://Action.Group.LookTo
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionLookTo.act(actionObject, node);
                break;
            case "Event.Action.Group.Surround"://Action.Group.Surround
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionSurround.act(actionObject, node);
                break;
            case "Event.Action.Group.FollowHelmet"://Action.Group.FollowHelmet
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionFollowHelmet.act(actionObject, node);
                break;
            case "Event.Action.Group.StopFollowHelmet"://Action.Group.StopFollowHelmet
                jalsanor.hamastars.magicvr.Event.Action.Group.ActionStopFollowHelmet.act(actionObject,node);
                break;
            case "Event.Action.Light.Active"://Action.Light.Active
                jalsanor.hamastars.magicvr.Event.Action.Light.ActionActive.act(actionObject);
                break;
            case "Event.Action.Light.ChangeColor"://Action.Light.ChangeColor
                // Light color changes go to the Group color handler with the same arguments as
                // Event.Action.Group.ChangeColor, and that handler's result is used as the
                // interruption flag.
                interruptionEvent = jalsanor.hamastars.magicvr.Event.Action.Group.ActionChangeColor.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.ObjectType.CreateObject"://Action.ObjectType.CreateObject
                // CreateObject receives the remaining actions, but its result is not used, so
                // creating objects never interrupts here.
                ActionCreateObject.act(actionObject,eventsObject,node,actionList);
                break;
            case "Event.Action.World.Wait"://Action.World.Wait
                // Wait is handed the remaining actions. Its handler returns nothing, and the flag
                // is then set unconditionally, so the caller's loop always stops after a Wait.
                ActionWait.act(actionObject, eventsObject,node,actionList);
                // If Wait was the last action, the list is already empty at the check below. In
                // that case the event is reported finished in the same call that returns true, for
                // example with a list of just [Wait].
                interruptionEvent = true;
                break;
            case "Event.Action.World.ActiveEvent"://Action.World.ActiveEvent
                ActionActiveEvent.act(actionObject);
                break;
            case "Event.Action.World.DoEvent"://Action.World.DoEvent
                ActionDoEvent.act(actionObject);
                break;
            case "Event.Action.World.DoPreEvent"://Action.World.DoPreEvent
                // DoPreEvent and DoNextEvent receive the current events object instead of the
                // action, so they work relative to the event that is running.
                ActionDoPreEvent.act(eventsObject);
                break;
            case "Event.Action.World.DoNextEvent"://Action.World.DoNextEvent
                ActionDoNextEvent.act(eventsObject);
                break;
            case "Event.Action.World.PlayVideo"://Action.World.PlayVideo
                ActionPlayVideo.act(actionObject);
                break;
            case "Event.Action.World.PauseVideo"://Action.World.PauseVideo
                ActionPauseVideo.act(actionObject);
                break;
            case "Event.Action.World.StopVideo"://Action.World.StopVideo
                ActionStopVideo.act(actionObject);
                break;
            case "Event.Action.World.ConnectedLine"://Action.World.ConnectedLine
                ActionConnectedLine.act(actionObject, node);
                break;
            case "Event.Action.World.CurveLine"://Action.World.CurveLine
                ActionCurveLine.act(actionObject, node);
                break;
            case "Event.Action.File.PlaySound"://Action.File.PlaySound
                ActionPlaySound.act(actionObject);
                break;
            case "Event.Action.File.PauseSound"://Action.File.PauseSound
                ActionPauseSound.act(actionObject);
                break;
            case "Event.Action.File.StopSound"://Action.File.StopSound
                ActionStopSound.act(actionObject);
                break;
            case "Event.Action.File.PlayVideo"://Action.File.PlayVideo
                jalsanor.hamastars.magicvr.Event.Action.File.ActionPlayVideo.act(actionObject);
                break;
            case "Event.Action.File.PauseVideo"://Action.File.PauseVideo
                jalsanor.hamastars.magicvr.Event.Action.File.ActionPauseVideo.act(actionObject);
                break;
            case "Event.Action.File.StopVideo"://Action.File.StopVideo
                jalsanor.hamastars.magicvr.Event.Action.File.ActionStopVideo.act(actionObject);
                break;
            case "Event.Action.Variable.SetValue"://Action.Variable.SetValue
                ActionSetValue.act(actionObject, node);
                break;
            case "Event.Action.Variable.Upload"://Action.Variable.Upload
                // The Variable.Upload type is handled by ActionUpload, which is imported from the
                // Score package.
                ActionUpload.act(actionObject);
                break;
            case "Event.Action.Variable.SetObjAttrValue"://Action.Variable.SetObjAttrValue
                ActionSetObjAttrValue.act(actionObject,node);
                break;
            case "Event.Action.Variable.RecordVoiceConversation"://Action.Variable.RecordVoiceConversation
                ActionRecordVoiceConversation.act(actionObject);
                break;
            case "Event.Action.Score.SetValue":
                // Fully qualified because the imported ActionSetValue is the Variable one used for
                // Event.Action.Variable.SetValue.
                jalsanor.hamastars.magicvr.Event.Action.Score.ActionSetValue.act(actionObject);
                break;
            case "Event.Action.Score.Add":
                ActionAdd.act(actionObject);
                break;
            case "Event.Action.Score.Deduct":
                ActionDeduct.act(actionObject);
                break;
            case "Event.Action.UI.StartTimer":
                ActionStartTimer.act(actionObject);
                break;
            case "Event.Action.UI.PauseTimer":
                ActionPauseTimer.act(actionObject);
                break;
            case "Event.Action.UI.StopTimer":
                ActionStopTimer.act(actionObject);
                break;
            case "Event.Action.Logic.If"://Action.Logic.If
            // If and IfElse share one handler, which receives the remaining actions and may stop
            // the caller's loop.
            case "Event.Action.Logic.IfElse"://Action.Logic.IfElse
                interruptionEvent = ActionIf.act(eventsObject,actionObject,node,actionList);
                break;
            case "Event.Action.Logic.Repeat"://Action.Logic.Repeat
                // Repeat, ForLoop and While, like If, receive the event, the node and the
                // remaining actions. Their boolean result decides whether the caller's loop stops.
                interruptionEvent = ActionRepeat.act(eventsObject, actionObject,  node, actionList);
                break;
            case "Event.Action.Logic.ForLoop"://Action.Logic.ForLoop
                interruptionEvent = ActionForLoop.act(eventsObject, actionObject,  node, actionList);
                break;
            case "Event.Action.Logic.While"://Action.Logic.While
                interruptionEvent = ActionWhile.act(eventsObject, actionObject,  node, actionList);
                break;
            case "Event.Action.Logic.Break"://Action.Logic.Break
                // Break receives the remaining actions, but it returns no flag, so it does not
                // stop the caller's loop through the return value.
                ActionBreak.act(actionObject,actionList);
                break;
            case "Event.Action.Effect.Active"://Action.Effect.Active
                // Fully qualified because the imported ActionActive belongs to the Light package.
                jalsanor.hamastars.magicvr.Event.Action.Effect.ActionActive.act(actionObject);
                break;
            case "Event.Action.Effect.Remove"://Action.Effect.Remove
                jalsanor.hamastars.magicvr.Event.Action.Effect.ActionRemove.act(actionObject);
                break;
            case "Event.Action.EffectType.Create"://Action.EffectType.Create
                ActionCreate.act(actionObject,node);
                break;
        }
        // Completion is checked after the handler has run, so it also fires when a handler emptied
        // actionList itself. If an interrupting handler leaves entries in the list, the event is
        // not reported finished here.
        if (actionList.isEmpty()) {
            EventUtility.eventFinished(eventsObject);
        }
        return interruptionEvent;
    }

    /**
     * Writes an action's argument into a variable according to the variable's type name. It
     * returns true for Boolean, Float, String, Object and Node, even when a branch finds nothing
     * to write. It returns false, leaving the variable unchanged, for any other type.
     */
    public static boolean setVariableValue(VariableObject variableObject, ActionObject actionObject, ModelNode node) {
        switch (variableObject.getType()) {
            case "Boolean":
                // Booleans are stored as the strings "T" and "F". Without a boolean list, the
                // plain value must equal "true" exactly; "True" or "1" both store "F".
                if(actionObject.getBooleanList()==null){
                    if(actionObject.getValue().equals("true")){
                        variableObject.setValue("T");
                    }else{
                        variableObject.setValue("F");
                    }
                }else{
                    // Only the first entry of the boolean list is read; any later entries are
                    // ignored.
                    if(actionObject.getBooleanList().get(0).getBooleanValue()){
                        variableObject.setValue("T");
                    }else{
                        variableObject.setValue("F");
                    }
                }
                break;
            case "Float":
                // Without a number list the variable keeps its old value and no statistic is
                // saved, yet the method still returns true. The value is stored in Float.toString
                // form, so a number 3 becomes "3.0" and 2.5 becomes "2.5".
                if(actionObject.getNumberList()!=null) {
                    variableObject.setValue(Float.toString(actionObject.getNumberList().get(0).getNumberValue()));
                    // Only Float updates are passed to StatisticUtility.save, under the "variable"
                    // key with the variable's id.
                    StatisticUtility.save("variable",variableObject.getVariableID());
                }
                break;
            case "String":
                // The action's string list is read when it has one; otherwise its plain value is
                // used.
                if (actionObject.getStringList() == null) {
                    variableObject.setValue(actionObject.getValue());
                } else {
                    // As with booleans, only the first entry of the string list is used.
                    variableObject.setValue(actionObject.getStringList().get(0).getStringValue());
                }
                break;
            case "Object"://獲取物件資訊
            case "Node":
                ObjectObject objectObject;
                // With exactly one object entry, that entry is used. With two or more, the second
                // one (index 1) is used, and the first is skipped.
                if (actionObject.getObjectList().size() == 1) {
                    objectObject = actionObject.getObjectList().get(0);
                } else {
                    objectObject = actionObject.getObjectList().get(1);
                }
                // A null entry leaves the variable's node unchanged. Otherwise the object
                // reference is resolved by ObjectAttr.getObject, with the current node as context.
                if (objectObject != null) {
                    variableObject.setNode(ObjectAttr.getObject(objectObject, node));
                }
                break;
            default:
                // Unknown type names fall through to here, which the caller can detect from the
                // false result.
                return false;
        }
        return true;
    }

    /**
     * Copies one variable into another, choosing the branch by the source's type. The target's own
     * type is not checked. Boolean, Float and String copy the stored value string. Object and Node
     * copy the node reference. Any other type copies nothing.
     */
    public static void setVariableValue(VariableObject preVariableObject, VariableObject nextVariableObject) {
        switch (preVariableObject.getType()) {
            case "Boolean":
                nextVariableObject.setValue(preVariableObject.getValue());
                break;
            case "Float":
                // As in the action-based overload, only a Float copy records a statistic, and it
                // uses the target variable's id.
                nextVariableObject.setValue(preVariableObject.getValue());
                StatisticUtility.save("variable",nextVariableObject.getVariableID());
                break;
            case "String":
                nextVariableObject.setValue(preVariableObject.getValue());
                break;
            case "Object"://獲取物件資訊
            case "Node":
                // The node reference is shared, not duplicated, so both variables point to the
                // same ModelNode afterwards.
                nextVariableObject.setNode(preVariableObject.getNode());
                break;
        }
    }
}
