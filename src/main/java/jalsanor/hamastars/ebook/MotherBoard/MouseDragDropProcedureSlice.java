/*
 * Checks a drag of one interaction object onto another against the connector objects on the slice
 * and scores, records or broadcasts the result. A drag is stored in fromObject and toObject,
 * either by the touch code through starDrag and endDrag or by startSync when a VERIFY message
 * arrives. One of the verify methods then scans the connector-typed objects for one whose two ends
 * match the pair in either direction. That method also applies the direction and order rules and
 * updates correct marks, counters and the dragged object's position. Exam mode, record state and
 * the from object's hasPicture flag choose which verify method runs, and
 * setInteractionObjectInteraction must already have resolved each connector's end objects.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Uses inherited state from GeneralProcedureSlice: interactionObjectList, motherboard,
 * correctCount, orderCorrectCount, errorCount, the answer modes and the correct, error and record
 * helpers.
 */
public class MouseDragDropProcedureSlice extends GeneralProcedureSlice {
	/**
	 * Drag source; every verify method reads its identifier, and the picture variants move it onto
	 * the target or back with putToTargetPosition and restorePosition.
	 */
	public InteractiveTouchRectangleObject fromObject;
	/**
	 * Path through the two object centers, built by drawConnectorLine.
	 */
	Path originPath;
	Paint paint;
	/**
	 * Working copy of originPath, set from it by drawConnectorLine.
	 */
	Path path;
	/**
	 * Drop target, typed as InteractionObject so that a LimitedRangeObject can also be stored here
	 * by endDrag.
	 */
	public InteractionObject toObject;
	/**
	 * Log tag used by the Log and DebugMessage calls in this class.
	 */
	final String DEV="MouseDragDropProcedureSlice";

	Context context;
	/**
	 * Gives the inherited containers fresh empty instances; the group and wrong-answer code later
	 * reads and adds to them without null checks.
	 */
	public MouseDragDropProcedureSlice(Context context, int index) {
		super(context,index);
		this.context = context;
		draggedObjectInformation = new HashMap<String, String>();
		draggedObjectLocation = new HashMap<String, String>();
		drawLineRelativeHashMap =new HashMap<String, String>();
		objectIDListWithWrongAnswer = new ArrayList<String>();
	}

	@Override
	public void initial(int numberOfUserAnswer) {
		// The superclass resets first, then correctCount restarts at zero so that isAllCorrect and
		// the next-page logic count only answers from this attempt.
		super.initial(numberOfUserAnswer);

		correctCount=0;
	}

	@Override
	public void syncWhiteBoradObject(String identifier, String parameters)
	{
		// Base-class sync handling runs first, then this class parses a VERIFY payload and replays
		// the drag, and only after that is the board told.
		super.startSync(identifier, parameters);
		startSync(identifier, parameters);

		motherboard.syncWhiteBoradObject(identifier, parameters);
	}


	@Override
	public void startSync(String identifier, String parameters) {
		Log.d(DEV, "params="+parameters);

		// Messages for other slices are ignored; only this slice's own identifier triggers a
		// replay.
		if (identifier.equals(sliceIdentifier)) {
			if (parameters.indexOf("VERIFY:")==0) {
				// Strips the 7-character "VERIFY:" prefix, so "VERIFY:A1;B2" becomes "A1;B2".
				parameters=parameters.substring(7, parameters.length());

				// The -1 limit keeps trailing empty fields, so "A1;" splits to ["A1", ""] and
				// strarray[1] still exists when the sender had no target; the verify methods
				// always write the ';'.
				String[] strarray=parameters.split(";", -1);

				String idDotpart=strarray[0];
				String idLightpart=strarray[1];


				// The source is cast to the rectangle type because the picture check and the
				// verify methods call rectangle-only members on it.
				fromObject= (InteractiveTouchRectangleObject) getTouchRectangleObjectByIdentifier(idDotpart);
				toObject=getTouchRectangleObjectByIdentifier(idLightpart);
				// With recording on, the recording paths run; otherwise the normal playback or
				// exam checks run. In both cases a picture source uses the picture variant.
				if (Main.controller.recordState == GlobalSetting.RecordState.on && fromObject != null) {
					if (fromObject.hasPicture) {
						verifyOperationByPicInterObjVersion14(true);
					}
					else
					{
						verifyOperationNewOP();
					}
				}
				else
				{
					if (fromObject != null) {
						if (fromObject.hasPicture) {
							verifyOperationByPicInterObj("1");
						}
						else {
							verifyOperation();
						}
					}
					else {
						Log.d(DEV, "From==null");
					}
				}

			}
		}
	}

	/**
	 * Linear search that returns the first object in list order whose identifier equals the
	 * argument, or null when none matches or the list is null.
	 */
	public InteractionObject getTouchRectangleObjectByIdentifier(String objectIdentifier) {
		if (interactionObjectList != null) {
			for (int i=0;i< interactionObjectList.size();i++) {
				InteractionObject object=interactionObjectList.get(i);

				if (object.getIdentifier().equals(objectIdentifier)) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * Hit test for the end of a drag: it returns the first touchable object in list order that
	 * contains (x, y) and is not the object already fixed at the other end.
	 */
	public InteractionObject getTouchRectangleObject(float x, float y, String dotpart) {
		if (interactionObjectList != null) {
			for (int i=0;i< interactionObjectList.size();i++) {
				InteractionObject object=interactionObjectList.get(i);

				// Only these three formatter types can take part in a drag; connectors and other
				// objects are never returned.
				if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")
						|| object.getFormatterType().equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter")
						|| object.getFormatterType().equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {

					boolean Is=false;
					// Looking for the target ("To") skips the current source. Any other value
					// skips the current target, so the two ends cannot be the same object.
					if (dotpart.equals("To")) {
						Is=(fromObject==null || !object.getIdentifier().equals(fromObject.getIdentifier()));
					}
					else {
						Is=(toObject==null || !object.getIdentifier().equals(toObject.getIdentifier()));
					}

					if (Is) {
						// An object of a listed formatter type that is neither of these two
						// classes is never hit.
						if (object instanceof InteractiveTouchRectangleObject) {
							if (((InteractiveTouchRectangleObject) object).isInSide(x, y)) {
								return object;
							}
						} else if (object instanceof LimitedRangeObject) {
							if (((LimitedRangeObject) object).isInSide(x, y)) {
								return object;
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void setInteractionObjectInteraction() {
		if (interactionObjectList != null) {
			for (int i=0;i< interactionObjectList.size();i++) {
				InteractionObject object=interactionObjectList.get(i);


				//将from,to 分配对象给connector 物件
				if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					ConnectorObject connector=(ConnectorObject) interactionObjectList.get(i);
					connector.fromObject= (InteractiveTouchRectangleObject) getInteractionObject(connector.From);
					connector.toObject=(InteractiveTouchRectangleObject) getInteractionObject(connector.To);
				}
				// Every object, connectors included, gets its interaction set up after its ends
				// are resolved.
				object.initialInteraction();
			}
			// One redraw after all objects are prepared.
			motherboard.invalidate();
		}
	}
	@Override
	public void normalLayout() {
		// Practice layout shows the answer colors; the two exam layouts hide them so that the
		// answers are not shown.
		showColor();
		hideHand();
	}
	@Override
	public void examLayout() {
		hideColor();
		hideHand();
	}

	@Override
	public void examAndPlayLayout() {
		hideColor();
		hideHand();
	}

	/**
	 * Called when a drag begins; it only records the source and checks nothing.
	 */
	public void starDrag(InteractiveTouchRectangleObject fromObject) {
		this.fromObject=fromObject;
	}

	/**
	 * Three overloads store the same field; Java picks one by the argument's static type, and all
	 * end with the same toObject.
	 */
	public void endDrag(InteractiveTouchRectangleObject toObject) {
		this.toObject=toObject;
	}

	public void endDrag(LimitedRangeObject toObject) {
		this.toObject=toObject;

	}
	public void endDrag(InteractionObject toObject) {
		this.toObject=toObject;

	}

	// 判断该connector是否是正确答案
	public boolean isCorrect(ConnectorObject connector){
		// A one-way connector matches only when its from end is the drag source and its to end is
		// the drag target.
		if (connector.unidirectional){
			return connector.fromObject.identifier.equals(this.fromObject.identifier)&&
					connector.toObject.identifier.equals(this.toObject.getIdentifier());
		}
		// A two-way connector also matches the reverse drag, so dragging B onto A satisfies a
		// connector from A to B.
		return connector.fromObject.identifier.equals(this.fromObject.identifier)&&
				connector.toObject.identifier.equals(this.toObject.getIdentifier()) ||
				connector.fromObject.identifier.equals(this.toObject.getIdentifier())&&
						connector.toObject.identifier.equals(this.fromObject.identifier);
	}

	/**
	 * Playback check for drags that are not pictures; during a group exam it hands over to
	 * verifyGroupOperation instead.
	 */
	public boolean verifyOperation() {
		Log.d(DEV,"MouseDragDropProcedureSlice verifyOperation");
		if (GroupExamHandle.getIsExam())
			return verifyGroupOperation();

		String FromIdentifier="";
		String ToIdentifier="";
		if (fromObject!=null) FromIdentifier=fromObject.getIdentifier();
		if (toObject!=null) ToIdentifier=toObject.getIdentifier();

		// Broadcasts the pair in the exact "VERIFY:from;to" form that startSync parses, with an
		// empty string for a missing end.
		sendBookSyncMessage("VERIFY:"+FromIdentifier+";"+ToIdentifier);

		hideHint();

		ConnectorObject connector=null;
		String connectorIdentifier = null;

		if (interactionObjectList!=null) {
			for (InteractionObject object : interactionObjectList) {
				if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					ConnectorObject candidate = (ConnectorObject) object;
					// Set on every connector scanned, so after the loop it holds the matched
					// connector's id or, with no match, the last connector's id; the error call
					// below receives that id.
					connectorIdentifier = candidate.getIdentifier();
					Log.d("InteractiveTouchRectangleObject", "---->" + candidate.identifier);
					if (fromObject != null && toObject != null) {
						// The pair is compared in both directions here; direction and order are
						// enforced later by isCorrect and the order check.
						if ((candidate.fromObject.identifier.equals(this.fromObject.identifier) && candidate.toObject.identifier.equals(this.toObject.getIdentifier())) ||
								(candidate.fromObject.identifier.equals(this.toObject.getIdentifier()) && candidate.toObject.identifier.equals(this.fromObject.identifier))) {
							Log.d("InteractiveTouchRectangleObject", candidate.identifier + "符合");
							setKeyName(candidate.getName());
							Log.d("RecordOperation", "Correct MouseDrag: Name=" + candidate.fromObject.getName());
							connector = candidate;
							break;
						}else
						{
							// The key name is overwritten for each connector that does not match,
							// so only the last one scanned or the matching one remains.
							setKeyName(candidate.getName());
							Log.d("RecordOperation", "Error MouseDrag: Name=" + candidate.getName());
						}
					}

				}
			}
		}
	/*
	若orderIndex>0   若符合correct set true
	若=0             看isCorrect
	 */
		//是否正確
		boolean isCorrect = (connector != null && ((connector.getOrderIndex() > 0 ? getObjectAtOrder(orderCorrectCount).equals(connector) && isCorrect(connector) : isCorrect(connector))));

		// For an ordered connector the match must also be the object that getObjectAtOrder returns
		// for orderCorrectCount. For example, with orderCorrectCount 0 it must be
		// getObjectAtOrder(0), and after it is answered the count becomes 1.
		if (isCorrect) {
			// A connector that is already correct is not counted again, but dragging it again
			// still returns true.
			if (!connector.getCorrect()){
				correctCount++;
				if (connector.getOrderIndex() > 0) {
					orderCorrectCount++;
				}

				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				connector.setCorrect(true);

				correct(connector.identifier,2);
			}
			return true;
		}else {
			Log.d("MouseDragDropProcedureSlice"," error");
			// Any failed match, including a missing end, reports an error.
			error(connectorIdentifier);
		}

		return false;
	}

    /**
     * Exam check for picture drags: it toggles the pair's state in a GroupExamData, moves the
     * picture, stores its relative position, and always returns true unless it returns early.
     */
    public boolean verifyGroupOperationByPicInterObj()
    {
        DebugMessage.functionLog(DEV, "verifyGroupOperationByPicInterObj");

        String FromIdentifier="";
        String ToIdentifier="";
        if (fromObject!=null) FromIdentifier=fromObject.getIdentifier();
        if (toObject!=null) ToIdentifier=toObject.getIdentifier();

        sendBookSyncMessage("VERIFY:" + FromIdentifier + ";" + ToIdentifier);

        hideHint();
        // A drop on empty space returns the picture to its start and records nothing.
        if (toObject == null)
        {
            fromObject.restorePosition();
            return false;
        }
        if (toObject instanceof InteractiveTouchRectangleObject)
        {
			// Targets marked as picture drag objects or as error choices with the value "1" reject
			// the drop and send the picture back.
			if (((InteractiveTouchRectangleObject) toObject).attributeDictionary.containsKey("isPictureDragObject") && ((InteractiveTouchRectangleObject) toObject).attributeDictionary.get("isPictureDragObject").toString().equals("1"))
            {
                fromObject.restorePosition();
                return false;
            }
			if (((InteractiveTouchRectangleObject) toObject).attributeDictionary.containsKey("IsErrorChoose")&&((InteractiveTouchRectangleObject) toObject).attributeDictionary.get("IsErrorChoose").toString().equals("1"))
            {
                fromObject.restorePosition();
                return false;
            }
        }

        // rightConnector is set only when a connector joins the pair in either direction.
        ConnectorObject rightConnector = null;

        String correctConnectID=null;

        if (interactionObjectList != null)
        {
            for (InteractionObject interactionObject : interactionObjectList)
            {
                if (interactionObject.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter"))
                {
                    ConnectorObject candidate = (ConnectorObject)interactionObject;
                    // Left as the matched connector's id, or the last connector's id with no
                    // match; bindGroupList and findGroupArrayList use it to find the group.
                    correctConnectID=candidate.getIdentifier();
                    Log.d("InteractiveTouchRectangleObject", "---->" + candidate.identifier);
                    if (fromObject != null && toObject != null)
                    {
                        if ((candidate.fromObject.identifier.equals(fromObject.identifier) && candidate.toObject.identifier.equals(toObject.getIdentifier())) || (candidate.fromObject.identifier.equals(toObject.getIdentifier()) && candidate.toObject.identifier.equals(fromObject.identifier)))
                        {
                            Log.d("InteractiveTouchRectangleObject", candidate.identifier + "符合");
                            setKeyName(candidate.getName());
							Log.d("RecordOperation", "Correct MouseDrag: Name="+candidate.fromObject.getName());
                            rightConnector = candidate;
                            break;
                        }else
						{
							setKeyName(candidate.getName());
							Log.d("RecordOperation", "Error MouseDrag: Name="+candidate.getName());
						}
                    }
                }
            }
        }
        /*
    	if: 是題組
        else :非題組
         */
        GroupExamData currentGroupData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, interactionObjectGroupList,correctConnectID);
        // A non-null result means the connector belongs to a question group, and that group's data
        // is updated; otherwise a per-slice data object from generateGroupExamDataForNotGroup is
        // used.
        if ( currentGroupData != null)
        {
            DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "有Group");
            if(rightConnector!=null)
            {
                // The connector matches, but the objects must also overlap on screen before it
                // counts as connected.
                if (GroupExamHandle.isObjectCross(fromObject, (InteractiveTouchRectangleObject) toObject))
                {
                    if (rightConnector.getOrderIndex() > 0)
                    {
                        currentGroupData.isOrderEnabled = true;

                        //重複點選,只有第一次產生連線,其他次的觸碰動作都視為取消連線
                        if(!currentGroupData.objectConnectionHashMap.containsKey(FromIdentifier))
                        {
                            // A first connection from this source adds it as correct, and a second
                            // drop of the same source cancels it, so repeated drops toggle the
                            // answer.
                            currentGroupData.correctObjectList.add(FromIdentifier);
                            String[] connection = new String[2];
                            connection[0] = correctConnectID;
                            connection[1] = ToIdentifier;
                            // Stores [connector id, target id] under the source id; the no-match
                            // branch reads it back to clear both marks.
                            currentGroupData.objectConnectionHashMap.put(FromIdentifier, connection);
                            fromObject.setCorrect(true);
                            toObject.setCorrect(true);
                            rightConnector.setCorrect(true, true);

                            if (currentGroupData.wrongObjectList.contains(FromIdentifier))
                            {
                                currentGroupData.wrongObjectList.remove(FromIdentifier);
                            }

                            fromObject.putToTargetPosition(toObject, false);
                        }
                        else
                        {
                            // Cancelling removes the source from the correct list and the map and
                            // clears the marks on both ends and the connector.
                            currentGroupData.correctObjectList.remove(FromIdentifier);
                            currentGroupData.objectConnectionHashMap.remove(FromIdentifier);
                            fromObject.setCorrect(false);
                            toObject.setCorrect(false);
                            rightConnector.setCorrect(false, true);
                        }
                    }
                    else
                    {
                        // The unordered branch records the same way as the ordered one; only
                        // isOrderEnabled differs.
                        currentGroupData.isOrderEnabled = false;
                        if(!currentGroupData.objectConnectionHashMap.containsKey(FromIdentifier)) {
                            currentGroupData.correctObjectList.add(FromIdentifier);
                            String[] connection = new String[2];
                            connection[0] = correctConnectID;
                            connection[1] = ToIdentifier;
                            currentGroupData.objectConnectionHashMap.put(FromIdentifier, connection);
                            fromObject.setCorrect(true);
                            toObject.setCorrect(true);
                            rightConnector.setCorrect(true, true);
                            fromObject.putToTargetPosition(toObject, false);
                            if (currentGroupData.wrongObjectList.contains(FromIdentifier)) {
                                currentGroupData.wrongObjectList.remove(FromIdentifier);
                            }
                        }
                        else {
                            currentGroupData.correctObjectList.remove(FromIdentifier);
                            currentGroupData.objectConnectionHashMap.remove(FromIdentifier);
                            fromObject.setCorrect(false);
                            toObject.setCorrect(false);
                            rightConnector.setCorrect(false, true);
                        }
                    }
                }
                else {
                    // A matched pair that does not overlap toggles the source in the wrong list:
                    // the first time adds it, the second removes it.
                    if (!currentGroupData.wrongObjectList.contains(FromIdentifier))
                        currentGroupData.wrongObjectList.add(FromIdentifier);
			        else {
			            currentGroupData.wrongObjectList.remove(FromIdentifier);
			        }
                }
            }
            else
            {
                // A drop onto the wrong target first undoes any earlier correct connection for
                // this source, using the stored connector and target ids.
                fromObject.setCorrect(false);
                if(currentGroupData.objectConnectionHashMap.containsKey(FromIdentifier))
                {
                    String[] object2 = currentGroupData.objectConnectionHashMap.get(FromIdentifier);
                    ConnectorObject connectorObject2 = (ConnectorObject)getInteractionObject(object2[0]);
                    connectorObject2.setCorrect(false);
                    InteractionObject interactionObject2 = getInteractionObject(object2[1]);
                    interactionObject2.setCorrect(false);
                    currentGroupData.correctObjectList.remove(FromIdentifier);
                    currentGroupData.objectConnectionHashMap.remove(FromIdentifier);
                }
                // The wrong list toggles, so a second drop onto a wrong box removes the source
                // from it.
                if (!currentGroupData.wrongObjectList.contains(FromIdentifier))
                {
                    currentGroupData.wrongObjectList.add(FromIdentifier);
                }
                //第2次移到錯誤框視為取消連接線
                else {
                    currentGroupData.wrongObjectList.remove(FromIdentifier);
                }
                // The picture still moves onto the wrong target, so the exam shows the choice
                // without marking it.
                if(toObject!=null)
                {
                    fromObject.putToTargetPosition(toObject, false);
                }

            }
            // Filled once per group: the group member ids are filtered down to connectors and
            // cached for the score calculation.
            if (currentGroupData.correctRectIDList ==  null)
            {
                currentGroupData.correctRectIDList = new ArrayList<String>();
                ArrayList<String> currentGroupIDList = GroupExamHandle.findGroupArrayList(interactionObjectGroupList,
                        correctConnectID);
                for (int i=0; i<currentGroupIDList.size(); i++)
                {
                    InteractionObject element = getInteractionObject(currentGroupIDList.get(i));
                    if (element instanceof ConnectorObject)
                        currentGroupData.correctRectIDList.add(element.getIdentifier());
                }
            }
            // Scoring runs after every drop, whether it was correct, wrong or cancelled.
            GroupExamHandle.calculateConnectScore(this.interactionObjectList,currentGroupData, rightConnector);
        }
        else {
            DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "沒有Group");
            // Outside a group the same toggling rules apply to the data object returned for the
            // current slice.
            GroupExamData generateGroupExamDataForNotGroup = GroupExamHandle.generateGroupExamDataForNotGroup(Main.controller.CurrentSlice);
            if (rightConnector != null)
            {
                DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "連接到正確的線");
                if (GroupExamHandle.isObjectCross(fromObject, (InteractiveTouchRectangleObject) toObject))
                {

                    if (rightConnector.getOrderIndex() > 0)
                    {
                        generateGroupExamDataForNotGroup.isOrderEnabled = true;
                        //重複點選,只有第一次產生連線,其他次的觸碰動作都視為取消連線
                        if (!generateGroupExamDataForNotGroup.objectConnectionHashMap.containsKey(FromIdentifier))
                        {
                            generateGroupExamDataForNotGroup.correctObjectList.add(FromIdentifier);
                            String[] strArray3 = new String[2];
                            strArray3[0] = correctConnectID;
                            strArray3[1] = ToIdentifier;
                            generateGroupExamDataForNotGroup.objectConnectionHashMap.put(FromIdentifier, strArray3);
                            fromObject.setCorrect(true);
                            toObject.setCorrect(true);
                            rightConnector.setCorrect(true, true);
                            if (generateGroupExamDataForNotGroup.wrongObjectList.contains(FromIdentifier))
                            {
                                generateGroupExamDataForNotGroup.wrongObjectList.remove(FromIdentifier);
                            }
                            fromObject.putToTargetPosition(toObject, false);
                        }
                        else {
                            generateGroupExamDataForNotGroup.correctObjectList.remove(FromIdentifier);
                            generateGroupExamDataForNotGroup.objectConnectionHashMap.remove(FromIdentifier);
                            fromObject.setCorrect(false);
                            toObject.setCorrect(false);
                            rightConnector.setCorrect(false, true);
                        }
                    } else
                    {
                        generateGroupExamDataForNotGroup.isOrderEnabled = false;
                        if (!generateGroupExamDataForNotGroup.objectConnectionHashMap.containsKey(FromIdentifier)) {
                            DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "沒有之前連線的記錄");
                            generateGroupExamDataForNotGroup.correctObjectList.add(FromIdentifier);
                            String[] strArray4 = new String[2];
                            strArray4[0] = correctConnectID;
                            strArray4[1] = ToIdentifier;
                            generateGroupExamDataForNotGroup.objectConnectionHashMap.put(FromIdentifier, strArray4);
                            fromObject.setCorrect(true);
                            toObject.setCorrect(true);
                            rightConnector.setCorrect(true, true);
                            fromObject.putToTargetPosition(toObject, false);
                            if (generateGroupExamDataForNotGroup.wrongObjectList.contains(FromIdentifier))
                            {
                                DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "取消錯誤的連接線(上一次在錯誤框,這次直接從錯誤框移動到正確框 .)");
                                generateGroupExamDataForNotGroup.wrongObjectList.remove(FromIdentifier);
                            }
                        }
                        else {
                            DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "有之前連線的記錄");
                            generateGroupExamDataForNotGroup.correctObjectList.remove(FromIdentifier);
                            generateGroupExamDataForNotGroup.objectConnectionHashMap.remove(FromIdentifier);
                            fromObject.setCorrect(false);
                            toObject.setCorrect(false);
                            rightConnector.setCorrect(false, true);
                        }
                    }
                }else
                {
                    if (!generateGroupExamDataForNotGroup.wrongObjectList.contains(FromIdentifier)) {
                        generateGroupExamDataForNotGroup.wrongObjectList.add(FromIdentifier);
                    }
                    else {
                        generateGroupExamDataForNotGroup.wrongObjectList.remove(FromIdentifier);
                    }
                }

            }
            else {
                DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "沒有連接到正確的線");
                fromObject.setCorrect(false);
                if (generateGroupExamDataForNotGroup.objectConnectionHashMap.containsKey(FromIdentifier))
                {
                    String[] strArray5 = generateGroupExamDataForNotGroup.objectConnectionHashMap.get(FromIdentifier);
                    ConnectorObject getInteractionObj3 = (ConnectorObject)getInteractionObject(strArray5[0]);
                    getInteractionObj3.setCorrect(false);
                    InteractionObject getInteractionObject3 = getInteractionObject(strArray5[1]);
                    getInteractionObject3.setCorrect(false);
                    generateGroupExamDataForNotGroup.correctObjectList.remove(FromIdentifier);
                    generateGroupExamDataForNotGroup.objectConnectionHashMap.remove(FromIdentifier);
                }
                if (!generateGroupExamDataForNotGroup.wrongObjectList.contains(FromIdentifier))
                {
                    DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "沒有之前的記錄");
                    generateGroupExamDataForNotGroup.wrongObjectList.add(FromIdentifier);
                }
				//第2次移到錯誤框視為取消連接線
				else {
					DebugMessage.informationLog(DEV, "verifyGroupOperationByPicInterObj", "有之前的記錄，移除");
					generateGroupExamDataForNotGroup.wrongObjectList.remove(FromIdentifier);
				}

                if (toObject != null)
                    fromObject.putToTargetPosition(toObject, false);
            }
        }
        // The position is stored relative to the parent. For example, leftMargin 200 in a parent
        // 800 wide gives 0.25, while width and height stay in pixels.
        double ObjectScalex = ((double)fromObject.layoutParams.leftMargin / fromObject.parentWidth);
        double ObjectScaley = ((double)fromObject.layoutParams.topMargin / fromObject.parentHeight);
        double ObjectScaleWidth = (double)fromObject.layoutParams.width;
        double ObjectScaleHeight = (double)fromObject.layoutParams.height;

        this.fromObject.scaleX = ObjectScalex;
        this.fromObject.scaleY = ObjectScaley;
        // Space-separated "x y width height", such as "0.25 0.1 120.0 90.0", stored under the
        // source id and replacing any earlier entry.
        String scale = ObjectScalex +" "+ ObjectScaley +" "+ ObjectScaleWidth +" "+ ObjectScaleHeight;
        this.draggedObjectInformation.put(this.fromObject.getIdentifier(), scale);

        return true;
    }
	/**
	 * Exam check for drags that are not pictures: it draws the line, then toggles the pair as
	 * correct or wrong in the group data and recalculates the group score.
	 */
	public boolean verifyGroupOperation()
	{
		DebugMessage.functionLog(DEV, "verifyGroupOperation");
		// Without a target nothing is drawn or changed, and the method still returns true.
		if (toObject != null)
		{
			// The target is cast to the rectangle type, so this path expects rectangle targets
			// only.
			motherboard.drawLine(drawLineRelativeHashMap, fromObject, (InteractiveTouchRectangleObject) toObject);
			String FromIdentifier="";
			String ToIdentifier="";
			if (fromObject!=null) FromIdentifier=fromObject.getIdentifier();
			if (toObject!=null) ToIdentifier=toObject.getIdentifier();

			sendBookSyncMessage("VERIFY:" + FromIdentifier + ";" + ToIdentifier);
			hideHint();
			ConnectorObject rightConnector = null;

			String correctConnectID=null;

			if (interactionObjectList != null)
			{
				for (InteractionObject interactionObject : interactionObjectList)
				{
					if (interactionObject.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter"))
					{
						ConnectorObject candidate = (ConnectorObject)interactionObject;
						correctConnectID=candidate.getIdentifier();

						if (fromObject != null && toObject != null)
						{
							if ((candidate.fromObject.identifier.equals(fromObject.identifier) && candidate.toObject.identifier.equals(toObject.getIdentifier())) ||
									(candidate.fromObject.identifier.equals(toObject.getIdentifier()) && candidate.toObject.identifier.equals(fromObject.identifier)))
							{
								setKeyName(candidate.getName());
								rightConnector = candidate;
								break;
							}else
							{
								setKeyName(candidate.getName());
							}
						}
					}
				}
			}

			GroupExamData currentGroupData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, interactionObjectGroupList,correctConnectID);
			if ( currentGroupData != null)
			{
				if (rightConnector != null)
				{
					if (rightConnector.getOrderIndex() > 0)
					{
						currentGroupData.isOrderEnabled = true;
					}
					else
					{
						currentGroupData.isOrderEnabled = false;
					}
					// Correct answers are keyed by connector id, so a second drag of the same
					// correct pair cancels it.
					if (!currentGroupData.correctObjectList.contains(correctConnectID)) {
						currentGroupData.correctObjectList.add(correctConnectID);
						fromObject.setCorrect(true);
						toObject.setCorrect(true);
						rightConnector.setCorrect(true, true);
					}else
					{
						currentGroupData.correctObjectList.remove(correctConnectID);
						fromObject.setCorrect(false);
						toObject.setCorrect(false);
						rightConnector.setCorrect(false, true);
					}
				}else
				{
					if (toObject != null)
					{
						String wrongString;
						// Builds a pair key that ignores direction. From "B1" and To "A1" gives 1
						// > -1, so "B1A1"; the reverse drag gives -1 > 1 as false, so To+From,
						// which is again "B1A1".
						if (FromIdentifier.compareToIgnoreCase(ToIdentifier) > ToIdentifier.compareToIgnoreCase(FromIdentifier))
						{
							wrongString = FromIdentifier + ToIdentifier;
						}
						else
						{
							wrongString = ToIdentifier + FromIdentifier;
						}
						// The first wrong drag of a pair records it, and repeating it removes the
						// record.
						if (!currentGroupData.wrongObjectList.contains(wrongString))
						{
							currentGroupData.wrongObjectList.add(wrongString);
							if (!objectIDListWithWrongAnswer.contains(FromIdentifier))
								objectIDListWithWrongAnswer.add(FromIdentifier);
							if (!objectIDListWithWrongAnswer.contains(ToIdentifier))
								objectIDListWithWrongAnswer.add(ToIdentifier);
							// Both ids were just added, so both checks pass and both ends are
							// marked wrong.
							if (objectIDListWithWrongAnswer.contains(FromIdentifier))
								fromObject.setCorrect(false);
							if (objectIDListWithWrongAnswer.contains(ToIdentifier))
								toObject.setCorrect(false);
						}
						else
						{
							// Both ids were just removed, so both following checks pass and both
							// ends are marked correct again.
							currentGroupData.wrongObjectList.remove(wrongString);
							if (objectIDListWithWrongAnswer.contains(FromIdentifier))
								objectIDListWithWrongAnswer.remove(FromIdentifier);
							if (objectIDListWithWrongAnswer.contains(ToIdentifier))
								objectIDListWithWrongAnswer.remove(ToIdentifier);
							if (!objectIDListWithWrongAnswer.contains(FromIdentifier))
								fromObject.setCorrect(true);
							if (!objectIDListWithWrongAnswer.contains(ToIdentifier))
								toObject.setCorrect(true);
						}
					}
				}
				// Cached once per group, as in the picture exam path: the group's connector ids
				// become correctRectIDList.
				if (currentGroupData.correctRectIDList ==  null)
				{
					currentGroupData.correctRectIDList = new ArrayList<String>();
					ArrayList<String> currentGroupIDList = GroupExamHandle.findGroupArrayList(interactionObjectGroupList,
							correctConnectID);
					for (int i=0; i<currentGroupIDList.size(); i++)
					{
						InteractionObject element = getInteractionObject(currentGroupIDList.get(i));
						if (element instanceof ConnectorObject)
							currentGroupData.correctRectIDList.add(element.getIdentifier());
					}
				}
				GroupExamHandle.calculateConnectScore(this.interactionObjectList,currentGroupData, rightConnector);
				// Clears the target after a group update, so the next check does not reuse this
				// target.
				toObject = null;
			}
			else
			{
				GroupExamData generateGroupExamDataForNotGroup = GroupExamHandle.generateGroupExamDataForNotGroup(Main.controller.CurrentSlice);

				if (rightConnector != null)
				{
					if (rightConnector.getOrderIndex() > 0)
					{
						generateGroupExamDataForNotGroup.isOrderEnabled = true;
					}
					else
					{
						generateGroupExamDataForNotGroup.isOrderEnabled = false;
					}
					if (!generateGroupExamDataForNotGroup.correctObjectList.contains(correctConnectID)) {
						generateGroupExamDataForNotGroup.correctObjectList.add(correctConnectID);
						fromObject.setCorrect(true);
						toObject.setCorrect(true);
						rightConnector.setCorrect(true, true);
					}else
					{
						generateGroupExamDataForNotGroup.correctObjectList.remove(correctConnectID);
						fromObject.setCorrect(false);
						toObject.setCorrect(false);
						rightConnector.setCorrect(false, true);
					}
				}else
				{
					if (toObject != null)
					{
						String wrongString;
						if (FromIdentifier.compareToIgnoreCase(ToIdentifier) > ToIdentifier.compareToIgnoreCase(FromIdentifier))
						{
							wrongString = FromIdentifier + ToIdentifier;
						}
						else
						{
							wrongString = ToIdentifier + FromIdentifier;
						}
						if (!generateGroupExamDataForNotGroup.wrongObjectList.contains(wrongString)) {
							generateGroupExamDataForNotGroup.wrongObjectList.add(wrongString);
							if (!objectIDListWithWrongAnswer.contains(FromIdentifier))
								objectIDListWithWrongAnswer.add(FromIdentifier);
							if (!objectIDListWithWrongAnswer.contains(ToIdentifier))
								objectIDListWithWrongAnswer.add(ToIdentifier);
							if (objectIDListWithWrongAnswer.contains(FromIdentifier))
								fromObject.setCorrect(false);
							if (objectIDListWithWrongAnswer.contains(ToIdentifier))
								toObject.setCorrect(false);
						}else
						{
							generateGroupExamDataForNotGroup.wrongObjectList.remove(wrongString);
							if (objectIDListWithWrongAnswer.contains(FromIdentifier))
								objectIDListWithWrongAnswer.remove(FromIdentifier);
							if (objectIDListWithWrongAnswer.contains(ToIdentifier))
								objectIDListWithWrongAnswer.remove(ToIdentifier);
							if (!objectIDListWithWrongAnswer.contains(FromIdentifier))
								fromObject.setCorrect(true);
							if (!objectIDListWithWrongAnswer.contains(ToIdentifier))
								toObject.setCorrect(true);
						}
					}
					// Outside a group the target is cleared only after a wrong drag.
					toObject = null;
				}
			}
		}
		return true;
	}

	/**
	 * for Picture Interaction object
	 * @return 是否正確
	 */
	public boolean verifyOperationByPicInterObj(String recordMode) {
		// Playback check for picture drags: a match moves the picture onto its target, and
		// anything else sends it back to where it started.
		Log.d("MouseDragDropProcedureSlice","verifyOperationByPicInterObj");
		// A group exam always takes the exam picture path, whatever recordMode holds.
		if (GroupExamHandle.getIsExam())
			return verifyGroupOperationByPicInterObj();

		hideHint();


		String FromIdentifier = "";
		String ToIdentifier = "";
		if (fromObject != null) FromIdentifier = fromObject.getIdentifier();
		if (toObject != null) ToIdentifier = toObject.getIdentifier();

		sendBookSyncMessage("VERIFY:" + FromIdentifier + ";" + ToIdentifier);

		// Picture-drag and error-choice targets flagged "1" reject the drop before any connector
		// is scanned.
		if (toObject instanceof InteractiveTouchRectangleObject) {
			if (((InteractiveTouchRectangleObject) toObject).attributeDictionary.containsKey("isPictureDragObject") && ((InteractiveTouchRectangleObject) toObject).attributeDictionary.get("isPictureDragObject").toString().equals("1")) {
				fromObject.restorePosition();
				return false;
			}
			if (((InteractiveTouchRectangleObject) toObject).attributeDictionary.containsKey("IsErrorChoose")&&((InteractiveTouchRectangleObject) toObject).attributeDictionary.get("IsErrorChoose").toString().equals("1")) {
				fromObject.restorePosition();
				return false;
			}
		}

		ConnectorObject connector = null;

		if (fromObject != null && toObject != null) {
			if (interactionObjectList != null) {
				for (InteractionObject object : interactionObjectList) {
					if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						// connector keeps the last connector scanned when none matches, and the
						// isCorrect check below then decides, so a non-null value here is not yet
						// a match.
						connector = (ConnectorObject) object;

						if ((connector.getFrom().equals(fromObject.identifier) && connector.getTo().equals(toObject.getIdentifier())) ||
								(connector.getFrom().equals(toObject.getIdentifier()) && connector.getTo().equals(fromObject.identifier))) {
							setKeyName(connector.getName());
							Log.d("RecordOperation", "MouseDrag: if Name="+connector.fromObject.getName());
							break;
						} else {
							setKeyName(connector.getName());
							Log.d("RecordOperation", "MouseDrag: else Name="+connector.getName());
						}
					}
				}
			}
		}
		if (connector != null) {

			/*
			若orderIndex>0   若符合correct set true
			若=0             看isCorrect
			 */
			//是否正確
			boolean isCorrect = ((connector.getOrderIndex() > 0 ? getObjectAtOrder(orderCorrectCount).equals(connector) && isCorrect(connector) : isCorrect(connector)));

			// Apart from the picture move, a correct ordered connector increments
			// orderCorrectCount, as in verifyOperation.
			if (isCorrect) {
				correctCount++;
				if (connector.getOrderIndex() > 0)
					orderCorrectCount++;

				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				connector.setCorrect(true, true);
				correct(connector.identifier,2);
				// The picture moves onto its target only after the connector and both ends are
				// marked correct.
				fromObject.putToTargetPosition(toObject, true);
				return true;
			} else {
				// A direction or order mismatch counts as an error and returns the picture to its
				// start.
				error("");
				fromObject.restorePosition();

				return false;
			}
		} else {
			fromObject.restorePosition();

			return false;
		}
	}

	/**
	 * for Picture Interaction object
	 * @param recordMode 是否記錄操作(作者版) True: 是 False: 否
	 * @return 是否正確
	 */
	public boolean verifyOperationByPicInterObjVersion14(boolean recordMode) {

		// Version used when recording is on: recordMode true records the drag as an author answer
		// instead of scoring it, while false follows the playback rules.
		if (GroupExamHandle.getIsExam())
			return verifyGroupOperationByPicInterObj();

		hideHint();


		String FromIdentifier = "";
		String ToIdentifier = "";
		if (fromObject != null) FromIdentifier = fromObject.getIdentifier();
		if (toObject != null) ToIdentifier = toObject.getIdentifier();

		sendBookSyncMessage("VERIFY:" + FromIdentifier + ";" + ToIdentifier);
		// Without both ends nothing is scored, and the source, when present, is sent back.
		if (fromObject!=null&&toObject!=null) {
			//是否正確
			boolean isCorrect = false;
			ConnectorObject connector = null;

			if (fromObject != null && toObject != null) {
				if (interactionObjectList != null) {
					for (InteractionObject object : interactionObjectList) {
						if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
							ConnectorObject candidate = (ConnectorObject) object;
							if ((candidate.getFrom().equals(fromObject.identifier) && candidate.getTo().equals(toObject.getIdentifier())) || (candidate.getFrom().equals(toObject.getIdentifier()) && candidate.getTo().equals(fromObject.identifier))) {
								// In record mode the key name is the source object's name;
								// otherwise it is the connector's name.
								if (recordMode == true) {
									setKeyName(candidate.fromObject.getName());
								} else {
									setKeyName(candidate.getName());
								}
								Log.d("RecordOperation", "MouseDrag: if Name=" + candidate.fromObject.getName());
								connector = candidate;
								break;
							} else {
								if (candidate.getName() != null) {
									setKeyName(candidate.getName());
								} else {
									setKeyName("");
								}
								Log.d("RecordOperation", "MouseDrag: else Name=" + candidate.getName());
							}
						}
					}
				}
			}
			/*
			若orderIndex>0   若符合correct set true
			若=0             看isCorrect
			 */
			if (connector != null) {
				// The same direction and order test as the other verify methods, applied only when
				// a connector joins the pair.
				isCorrect = ((connector.getOrderIndex() > 0 ? getObjectAtOrder(orderCorrectCount).equals(connector) && isCorrect(connector) : isCorrect(connector)));
			}

			if (recordMode == true) {
				Log.d("MouseDragDropProcedureSlice", "verifyOperationByPicInterObjVersion14 record");
				//紀錄作者版系統
				if (isCorrect) {
					fromObject.setCorrect(true);
					toObject.setCorrect(true);
					connector.setCorrect(true, true);
					// A correct drag is recorded as "Y" with its ends and direction through
					// correct2; a wrong one is recorded as "N" through errorVersion14.
					correct2(connector.identifier, connector.From, connector.To, connector.Interactivedirec);
				} else {

					if ((fromObject != null) && (toObject != null)) {
						errorVersion14("", fromObject.identifier, toObject.getIdentifier());
					} else if ((fromObject == null) && (toObject != null)) {
						errorVersion14("", "", toObject.getIdentifier());
					} else if ((fromObject != null) && (toObject == null)) {
						errorVersion14("", fromObject.identifier, "");
					}
				}

				//找出終點為toObject的connector
				ConnectorObject compareConnector = null;
				// Whether the picture stays depends only on whether some connector ends at this
				// target, whatever the recorded correctness.
				if (toObject != null) {
					for (InteractionObject object : interactionObjectList) {
						if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
							ConnectorObject candidate = (ConnectorObject) object;
							// Only the connector's to end is compared, so a connector pointing
							// away from the target does not keep the picture there.
							if (candidate.toObject.identifier.equals(toObject.getIdentifier())) {
								compareConnector = candidate;
								break;
							}
						}
					}
				}

				if (compareConnector != null) {
					Log.d("record", "return true");
					fromObject.putToTargetPosition(toObject, true);
					return true;
				} else {
					Log.d("record", "return false");
					fromObject.restorePosition();
					return false;
				}
			}
			else {
				Log.d("MouseDragDropProcedureSlice", "verifyOperationByPicInterObjVersion14 need not record");
				//播放者系統
				if (isCorrect) {
					correctCount++;
					if (connector.getOrderIndex() > 0)
						orderCorrectCount++;

					fromObject.setCorrect(true);
					toObject.setCorrect(true);
					connector.setCorrect(true, true);
					correct(connector.identifier, 2);
					fromObject.putToTargetPosition(toObject, true);
					return true;
				} else {
					error("");
					fromObject.restorePosition();

					return false;
				}
			}
		}
		if (fromObject!=null) {
			fromObject.restorePosition();
		}
		return false;
	}

	/**
	 * 作者版(記錄模式)的驗證
	 */
	public void  verifyOperationNewOP() {
		// Record-mode check for drags that are not pictures: an unknown pair adds a new connector,
		// and a known pair is recorded as a right or wrong answer.
		Log.d("RecordOperation", "MouseDrag: verifyOperationNewOP");
		hideHint();

		ConnectorObject connector = null;

		if (fromObject != null && toObject != null) {
			if (interactionObjectList != null) {
				for (InteractionObject object : interactionObjectList) {
					if (object.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						ConnectorObject candidate = (ConnectorObject) object;
						if ((candidate.getFrom().equals(fromObject.identifier) && candidate.getTo().equals(toObject.getIdentifier())) || (candidate.getFrom().equals(toObject.getIdentifier()) && candidate.getTo().equals(fromObject.identifier))) {
							setKeyName(candidate.fromObject.getName());
							Log.d("RecordOperation", "MouseDrag: if Name=" + candidate.fromObject.getName());
							connector = candidate;
							break;
						} else {
							setKeyName(candidate.getName());
							Log.d("RecordOperation", "MouseDrag: else Name=" + candidate.getName());
						}
					}
				}
			}
		}
		//是否正確
		boolean isCorrect = false;
		if (connector != null) {
			// The pair must still pass the direction and order tests before it is recorded as
			// correct.
			isCorrect = ((connector.getOrderIndex() > 0 ? getObjectAtOrder(orderCorrectCount).equals(connector) && isCorrect(connector) : isCorrect(connector)));
		} else if (fromObject != null && toObject != null) {
			//沒有對應的connector，新增一個
			Log.d("MouseDragDropProcedureSlice", "一個新的connectorObject 加上去");
			// With no matching connector the board creates one for this pair, which is flagged
			// isPlusConnector, marked correct without the extra behavior of setCorrect(true,
			// true), and recorded through errorVersion14.
			ConnectorObject plusConnector = motherboard.addConnectorObject(fromObject, toObject);
			plusConnector.isPlusConnector = true;
			setKeyName(plusConnector.fromObject.getName());
			plusConnector.setCorrect(true, false);
			errorVersion14("", fromObject.identifier, toObject.getIdentifier());
			return;
		}

		//若目前操作connector是新增的
		if (connector != null && connector.isPlusConnector) {
			// A connector that an earlier drag added is recorded the same way, through
			// errorVersion14 rather than correct2.
			setKeyName(connector.fromObject.getName());
			connector.setCorrect(true, false);
			errorVersion14("", fromObject.identifier, toObject.getIdentifier());
		} else {//其他已存在connector
			// An existing connector that passes is marked correct, redrawn and recorded through
			// correct2 with its ends and direction.
			if (isCorrect) {
				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				connector.setCorrect(true, false);
				connector.invalidate();
				correct2(connector.identifier, connector.From, connector.To, connector.Interactivedirec);
			} else {
				if ((fromObject != null)&&(toObject != null)) {
					errorVersion14("", fromObject.identifier, toObject.getIdentifier());
				} else if ((fromObject == null)&&(toObject != null)) {
					errorVersion14("", "", toObject.getIdentifier());
				} else if ((fromObject != null)&&(toObject == null)) {
					errorVersion14("", fromObject.identifier, "");
				}
			}
		}
	}


	/**
	 * Requires both fromObject and toObject to be set, since both centers are read.
	 */
	public void drawConnectorLine() {

		Point P1=fromObject.getCenter();
		Point P2=toObject.getCenter();

		// Shifts both points so that the upper-left corner of their box is at (0,0). For example,
		// (100,50) and (40,80) become (60,0) and (0,30).
		int leftMost=Math.min(P1.x, P2.x);
		int topMost=Math.min(P1.y, P2.y);

		P1.x-=leftMost;
		P2.x-=leftMost;

		P1.y-=topMost;
		P2.y-=topMost;

        // originPath holds the single straight segment, and path is set from it.
        originPath = new Path();
        originPath.moveTo(P1.x, P1.y);
        originPath.lineTo(P2.x, P2.y);

        path = new Path();
        path.set(originPath);


	}

	/**
	 * Passes the values straight to setRecordScale without changing them.
	 */
	public void setInteractiveObjScale(String objectID, double scaleX, double scaleY, double scaleWidth, double scaleHeight) {
		setRecordScale(objectID, scaleX, scaleY, scaleWidth, scaleHeight);
	}
	/**
	 * Set only through setRecordID.
	 */
	String objIdentifier;

	public void setRecordID(String _identifier) {
		this.objIdentifier = _identifier;
	}

	/**
	 * Counts a correct answer and decides what follows: a success message, or, in "NoMsg" mode
	 * with every connector correct and recording off, disabling interaction and starting the
	 * next-page timer.
	 */
	public void correct(String ConnectorId,String IsPlusAnswer) {
		if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam))
		{
			// In double-page mode an odd sliceIndex is treated as the left page, so 3 uses
			// recordStateLeft and 4 uses recordStateRight.
			boolean isLeftAnswered = sliceIndex % 2 ==1;
			if (isLeftAnswered) {
				// A "Y" answer is recorded only when IsPlusAnswer is "1", the record button is
				// enabled and that page is recording; the answer is counted either way.
				if (IsPlusAnswer.equals("1")&&Config.isOperationRecordBtnEnabled && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
					recordOperation(answer, "Y", ConnectorId, null, null, null, "Unidirectional");
				}


				correctCount++;
				// With recording on, "NoMsg" mode never moves on automatically, because the timer
				// needs the record state to be off.
				if (correctMode.equals("NoMsg") && isAllCorrect() && Main.controller.recordStateLeft == GlobalSetting.RecordState.off) {
					disableInteraction();
					CommonThread.SetNextPageTimer(sliceIndex);
				} else if (!correctMode.equals("NoMsg")) {
					correctMessage();
				}
			} else {
				if(IsPlusAnswer.equals("1")&&Config.isOperationRecordBtnEnabled && Main.controller.recordStateRight == GlobalSetting.RecordState.on)
				{
					recordOperation(answer, "Y", ConnectorId, null, null, null, "Unidirectional");
				}
				correctCount++;

				if (correctMode.equals("NoMsg") && isAllCorrect() && Main.controller.recordStateRight == GlobalSetting.RecordState.off )  {
					disableInteraction();
					CommonThread.SetNextPageTimer(sliceIndex);
				} else if (!correctMode.equals("NoMsg")) {
					correctMessage();

				}
			}
		}
		else
		{
			if(IsPlusAnswer.equals("1")&&Config.isOperationRecordBtnEnabled && Main.controller.recordState == GlobalSetting.RecordState.on) {
				recordOperation(answer, "Y", ConnectorId, null, null, null, "Unidirectional");
			}

			correctCount++;
			if (correctMode.equals("NoMsg") && isAllCorrect() && Main.controller.recordState == GlobalSetting.RecordState.off) {
				disableInteraction();
				CommonThread.SetNextPageTimer(sliceIndex);
			} else if (!correctMode.equals("NoMsg")) {

				correctMessage();

			}
		}
	}

	/**
	 * Like correct, but when recording is on it records the full answer (ends, connector and
	 * direction) and returns without counting or showing anything.
	 */
	public void correct2(String ConnectorId,String From,String To,String Interactivedirec) {
		if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam))
		{
			boolean isLeftAnswered = sliceIndex % 2 ==1;
			if (isLeftAnswered) {
				// The left and right pages check their own record state, chosen by sliceIndex
				// parity as in correct.
				if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
					recordOperation(answer, "Y", From, From, To, ConnectorId, Interactivedirec);
					return;
				}
				// Reached only with recording off for this page, so the later check on the record
				// state being off always holds.
				correctCount++;
				if (correctMode.equals("NoMsg") && isAllCorrect() && Main.controller.recordStateLeft == GlobalSetting.RecordState.off) {
					disableInteraction();
					CommonThread.SetNextPageTimer(sliceIndex);
				} else if (!correctMode.equals("NoMsg")) {
					correctMessage();
				}
			} else {

				if (Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
					recordOperation(answer, "Y", From, From, To, ConnectorId, Interactivedirec);
					return;
				}

				correctCount++;

				if (correctMode.equals("NoMsg") && isAllCorrect() && Main.controller.recordStateRight == GlobalSetting.RecordState.off )  {
					disableInteraction();
					CommonThread.SetNextPageTimer(sliceIndex);
				} else if (!correctMode.equals("NoMsg")) {
					correctMessage();
				}
			}
		}
		else
		{
			if (Main.controller.recordState == GlobalSetting.RecordState.on) {
				Log.d("0710","correct2 記錄 F="+From+"  T="+To+" C="+ConnectorId);
				recordOperation(answer, "Y", From, From, To, ConnectorId, Interactivedirec);
				return;
			}

			correctCount++;
			if (correctMode.equals("NoMsg") && isAllCorrect() && Main.controller.recordState == GlobalSetting.RecordState.off) {
				disableInteraction();
				CommonThread.SetNextPageTimer(sliceIndex);
			} else if (!correctMode.equals("NoMsg")) {

				correctMessage();
			}
		}
	}

	/**
	 * Records a wrong answer when recording is on and returns at once; otherwise it counts the
	 * error, reacts to errorMode and shows or hides the hint.
	 */
	public void errorVersion14(String ConnectorId,String From,String To) {
		Log.d("0710","errorVersion14 "+Main.controller.recordState);
		if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam))
		{
			boolean isLeftAnswered = sliceIndex % 2 ==1;
			// An odd sliceIndex uses the left page's record state, the same parity rule as correct
			// and correct2.
			if (isLeftAnswered == true) {
				if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
					// Wrong answers are recorded with "N" and the direction placeholder "*".
					recordOperation(answer, "N", From, From, To, ConnectorId,"*");
					return;
				}
			} else {
				if (Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
					recordOperation(answer, "N", From, From, To, ConnectorId,"*");
					return;
				}
			}
		}
		else
		{

			if (Main.controller.recordState == GlobalSetting.RecordState.on) {
				Log.d("0710","errorVersion14 記錄 F="+From+"  T="+To+" C="+ConnectorId);
				recordOperation(answer, "N", From, From, To, ConnectorId,"*");
				return;
			}

		}

		// Only reached when nothing was recorded, so recording never raises errorCount.
		errorCount++;
		// Any mode other than "NoMsg" shows the error dialog, and only when none is open.
		if (!errorMode.equals("NoMsg")) {

			if (Main.controller.errorMessageDialog == null)
				errorMessage();

		} else if (!errorMode.equals("NoErrorMsg")) {


			// This branch runs only in "NoMsg" mode, where the "NoErrorMsg" test always holds, so
			// only this Config flag decides whether the slice jumps.
			if (Config.isOnErrorNextProcedureSliceindex) {
				Log.d("LimitedRangeObject","錯誤範圍 進入OnErrorNextProcedureSliceindex");
				Main.controller.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
			}
		}
		Log.d("Hint","errorCount="+errorCount);
		// The hint shows on errors 1, 4, 7 and so on, and hides on 2, 3, 5 and 6.
		if (errorCount%3==1) {
			Log.d("Hint","error count%3=1 show hint");
			showHint(null);
		}
		else {
			Log.d("Hint","error count%3!=1 hide hint");
			hideHint();
		}
	}

	@Override
	public boolean isAllCorrect() {
		// True when no connector-typed object is unmarked, including a slice with no connectors or
		// a null list; other object types are ignored.
		boolean isConnectorAllCorrect=true;

		if (interactionObjectList!=null) {
			for (int i=0;i< interactionObjectList.size();i++) {
				if (interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					if (!interactionObjectList.get(i).getCorrect()) {
						isConnectorAllCorrect=false;
						break;
					}
				}
			}
		}

		return isConnectorAllCorrect;
	}
}
