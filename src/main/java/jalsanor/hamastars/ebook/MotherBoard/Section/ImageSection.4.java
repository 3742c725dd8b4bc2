package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ArrowLineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EllipseObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MarkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequenseAnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequensePlayObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.TextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectFinishObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.carousel.CarouselObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageSection extends Section {
	String DEV = "ImageSection";
	private Context context;
	MotherBoard motherBoard;
	public ArrayList<Object> whiteBoardObjectList;
	public List<InteractionObject> interactionObjectList;
	public List<TextViewObject> TextViewObjectList;
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	public List<VideoObjectInterface> VideoObjectListV2;
	public List<AnimationPictureObject> AnimationPictureObjectList;
	private List<AffectObject> affectObjectList;
	ImageSection imageSection;
	public int page;
	public String procdureSliceType;
	public RelativeLayout.LayoutParams layoutParams;
	public HashMap<String, RecordData> recordDictionary;

	public void loadWhiteBoardObject() {
		whiteBoardObjectList = new ArrayList<Object>();
		// TextViewObjectList is kept across reloads when it already exists, so text views from an
		// earlier load stay in it. The other per-load lists are replaced on every call.
		if (TextViewObjectList == null) {
			TextViewObjectList = new ArrayList<TextViewObject>();
		}
		AnimationPictureObjectList = new ArrayList<AnimationPictureObject>();
		VideoObjectListV2 = new ArrayList<VideoObjectInterface>();
		affectObjectList = new ArrayList<AffectObject>();
		// Objects are built only when the SAX parser path is enabled; otherwise this method leaves
		// all the lists empty.
		if (Config.useSAXPaser) {
			if (whiteboardObjectDictionaryArray != null) {
				for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++) {
					// Every dictionary entry must carry "FormatterType", since toString() is
					// called on it directly. The value is compared exactly, so any type string not
					// listed below is skipped silently.
					String FormatterType = whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString();
					if (FormatterType.equals("Wellero.AddIns.Whiteboard.EllipseObjectFormatter")) {
						EllipseObject obj = new EllipseObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						// The width and height of this section's layout are passed to each object.
						// Objects presumably need them to place themselves, so layoutParams must
						// be set before loading.
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.LineObjectFormatter")) {
						LineObject obj = new LineObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ArrowLineObjectFormatter")) {
						ArrowLineObject obj = new ArrowLineObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RectangleObjectFormatter")) {
						RectangleObject obj = new RectangleObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PictureObjectFormatter")) {
						// When interactive picture moving is off, every picture entry becomes a
						// plain PictureObject. The drag and connector checks are skipped entirely.
						if (Config.InteractivePictureMoveEnable) {
							String identifier = "";
							if (whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
								identifier = whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
							}
							String isPictureDragObject = "";
							if (whiteboardObjectDictionaryArray.get(i).containsKey("isPictureDragObject")) {
								isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("isPictureDragObject").toString();
							}
							// A picture marked "IsErrorChoose" is treated as draggable when
							// "isPictureDragObject" is exactly "0". In that case the
							// "IsErrorChoose" value takes its place, so "1" there also makes it an
							// interactive object.
							if (whiteboardObjectDictionaryArray.get(i).containsKey("IsErrorChoose") && isPictureDragObject.equals("0")) {
								isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("IsErrorChoose").toString();
							}
							// Draggable pictures become InteractiveTouchRectangleObjects that are
							// bound to this section, the page, the record dictionary and the
							// mother board, instead of plain PictureObjects.
							if (isPictureDragObject.equals("1")) {
								Log.d(DEV, "new InteractiveObj isPictureDragObject id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
								InteractiveTouchRectangleObject obj = new InteractiveTouchRectangleObject(context);
								obj.page = page;
								obj.imageSection = this;
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.FormatterType = "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
								obj.procdureSliceType = procdureSliceType;

								obj.setRecordDictionary(recordDictionary);
								obj.initial(layoutParams.width, layoutParams.height);
								obj.initialPicture(motherBoard);
								// An identifier already held in interactionObjectList is not added
								// again. The object is still constructed and initialised before
								// this check, but it never reaches the layout or any of the lists.
								if (!hasPicID(obj.identifier, interactionObjectList)) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									interactionObjectList.add(obj);
									addToInteractiveTouchRectangleObjectList(obj);
									whiteBoardObjectList.add(obj);
								}
							} else if (isPicInConnector(identifier)) {
								Log.d(DEV, "new InteractiveObj isPicInConnector id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
								InteractiveTouchRectangleObject obj = new InteractiveTouchRectangleObject(context);
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.FormatterType = "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
								obj.procdureSliceType = procdureSliceType;
								obj.page = page;
								obj.imageSection = this;
								obj.initial(layoutParams.width, layoutParams.height);
								obj.initialPicture(motherBoard);
								if (!hasPicID(obj.identifier, interactionObjectList)) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									interactionObjectList.add(obj);
									addToInteractiveTouchRectangleObjectList(obj);

									whiteBoardObjectList.add(obj);
								}

							} else {

								// Scans the current page and the pages on either side of it,
								// clamped to the valid 1-based range of ProcedureSliceList. Page 1
								// of 10 scans k = 1..2, page 5 scans 4..6 and page 10 scans 9..10.
								// The list itself is 0-based, so it is read at k - 1.
								for (int k = Math.max(1, page - 1); k <= Math.min(Main.controller.ProcedureSliceList.size(), page + 1); k++) {
									if (Main.controller.ProcedureSliceList.get(k - 1).animationGroup != null) {
										if (Main.controller.ProcedureSliceList.get(k - 1).animationGroup.animationSetArray != null) {
											ArrayList<AnimationSet> animationSetArray = Main.controller.ProcedureSliceList.get(k - 1).animationGroup.animationSetArray;
											for (int j = 0; j < animationSetArray.size(); j++) {
												if (animationSetArray.get(j).animationListArray != null) {
													ArrayList<AnimationList> arr = animationSetArray.get(j).animationListArray;
													for (int c = 0; c < arr.size(); c++) {
														// An animation list entry matches when its
														// "WhiteboardObjectIdentifier" equals this picture's
														// "Identifier". A list entry without that key throws
														// here.
														if (arr.get(c).attributes.get("WhiteboardObjectIdentifier").toString()
																.equals(whiteboardObjectDictionaryArray.get(i).get("Identifier"))) {
															// Setting j past any realistic size ends the
															// animation set loop too, not just the inner list
															// loop that the break leaves.
															j = 9999;
															break;
														}
													}
												}
											}
										}
									}
								}

								PictureObject obj = new PictureObject(context);
								obj.imageSection = this;
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.intital(layoutParams.width, layoutParams.height);
								// A picture whose image loaded no drawable is released and left
								// out of the layout and the list, so whiteBoardObjectList holds
								// only pictures that have something to show.
								if (obj.pictureImage.getDrawable() != null) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									whiteBoardObjectList.add(obj);
								} else {
									obj.release();
								}
							}
						} else {
							PictureObject obj = new PictureObject(context);
							obj.imageSection = this;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							if (obj.pictureImage.getDrawable() != null) {
								addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
								whiteBoardObjectList.add(obj);
							} else {
								obj.release();
							}
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.StampObjectFormatter")) {
						PictureObject obj = new PictureObject(context);
						obj.isStamp = true;
						obj.imageSection = this;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						if (obj.pictureImage.getDrawable() != null) {
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else {
							obj.release();
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.TextObjectFormatter")) {
						if (Config.isTextObjectEnable) {
							TextObject obj = new TextObject(context);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MarkObjectFormatter")) {
						MarkObject obj = new MarkObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						// MarkObject, AffectObject and AffectFinishObject receive the imageSection
						// field, whereas most other types receive this.
						obj.imageSection = imageSection;
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.TextViewObjectFormatter")) {
						// Text view objects are built only in random question mode. They are
						// tracked in TextViewObjectList as well as the general list.
						if (Config.randomQuestion) {
							TextViewObject obj = new TextViewObject(context);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							TextViewObjectList.add(obj);
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.EditTextObjectFormatter")) {
						EditTextObject obj = new EditTextObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.setImageSection(this);
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")) {
						BrushObject obj = new BrushObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")) {
						// Edit mode builds VideoObjectV3 and reading mode builds VideoObjectV2.
						// Both go into VideoObjectListV2 through the shared interface.
						if (GlobalSetting.isEditBook) {
							VideoObjectV3 obj = new VideoObjectV3(context);
							obj.imageSection = this;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							// The parent size is set before parseXml runs. The page is set after
							// it for V3 and before it for V2.
							obj.setParent(layoutParams.width, layoutParams.height);
							obj.parseXml();
							obj.page = page;
							VideoObjectListV2.add(obj);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else {
							VideoObjectV2 obj = new VideoObjectV2(context);
							obj.imageSection = this;
							obj.setPage(page);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.setParent(layoutParams.width, layoutParams.height);
							obj.parseXml();
							VideoObjectListV2.add(obj);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter")) {
						AdditionalFileObject obj = new AdditionalFileObject(context);
						obj.page = page;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.setThisRelativeLayout(this);
						obj.initial(layoutParams.width, layoutParams.height);
						obj.AdditionalFileInitial();

						obj.parentParams = "";
						// The parent view and the video list are handed over only when additional
						// files are shown without an Intent. The parent view additionally needs
						// its own setting.
						if (Config.additionalFileNotUseIntent) {
							if (Config.isParentViewMethodEnable) {
								obj.setParentView(this);
							}
							// The shared VideoObjectListV2 instance is passed in, so videos built
							// after this object are visible through it too.
							obj.setVideoObjectListV2(VideoObjectListV2);
						}
						obj.setImageSection(this);

						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RotationImageObjectFormatter")) {
						if (Config.isRotationImageEnable) {
							RotationImageObject obj = new RotationImageObject(context);
							obj.setImageSection(this);
							obj.page = page;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SlideshowObjectFormatter")) {
						if (Config.isSlideshowObjectEnable) {
							SlideshowObject obj = new SlideshowObject(context);
							obj.imageSection = this;
							obj.setPage(page);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PanoramaObjectFormatter")) {
						if (Config.isPanoramaObjectEnable) {
							PanoramaObject obj = new PanoramaObject(context);
							obj.page = page;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.WebSearchObjectFormatter")) {
						WebSearchObject obj = new WebSearchObject(context, this);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MaskingRectangleObjectFormatter")) {
						MaskObject obj = new MaskObject(context);
						obj.page = page;
						obj.imageSection = this;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AnimationPictureObjectFormatter")) {
						if (Config.isAnimationPictureEnable) {
							String isPictureDragObject = "";
							if (whiteboardObjectDictionaryArray.get(i).containsKey("isPictureDragObject")) {
								isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("isPictureDragObject").toString();
							}
							// Animation pictures marked as drag objects follow the same
							// interactive path as draggable pictures, flagged with
							// isAnimationPicture. Only "1" counts here; "IsErrorChoose" is not
							// consulted.
							if (isPictureDragObject.equals("1")) {
								Log.d(DEV, "new InteractiveObj isPictureDragObject id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
								InteractiveTouchRectangleObject obj = new InteractiveTouchRectangleObject(context);
								obj.isAnimationPicture = true;
								obj.page = page;
								obj.imageSection = this;
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.FormatterType = "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
								obj.procdureSliceType = procdureSliceType;

								obj.setRecordDictionary(recordDictionary);
								obj.initial(layoutParams.width, layoutParams.height);
								obj.initialPicture(motherBoard);
								if (!hasPicID(obj.identifier, interactionObjectList)) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									interactionObjectList.add(obj);
									addToInteractiveTouchRectangleObjectList(obj);
									whiteBoardObjectList.add(obj);
								}
							} else {
								AnimationPictureObject obj = new AnimationPictureObject(context);
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.intital(layoutParams.width, layoutParams.height);
								addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
								whiteBoardObjectList.add(obj);
								// Non-interactive animation pictures are also tracked in
								// AnimationPictureObjectList.
								AnimationPictureObjectList.add(obj);
							}
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.IntroductionObjectFormatter")) {
						IntroductionObject obj = new IntroductionObject(context);
						obj.imageSection = this;
						obj.page = page;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.setOutParent(layoutParams.width, layoutParams.height);
						obj.initial(layoutParams.width, layoutParams.height);
						obj.setParentView(this);
						obj.setVideoObjectListV2(VideoObjectListV2);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PictureScrollObjectFormatter")) {
						// Any ScrollType other than "Default" selects cover flow ahead of the
						// Paging and Looping flags. A missing ScrollType falls through to those
						// flags, and if neither is "true" the normal scroller is used.
						if (whiteboardObjectDictionaryArray.get(i).containsKey("ScrollType") && !whiteboardObjectDictionaryArray.get(i).get("ScrollType").equals("Default")) {
							CoverFlowObject obj = new CoverFlowObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else if (whiteboardObjectDictionaryArray.get(i).containsKey("Paging") && whiteboardObjectDictionaryArray.get(i).get("Paging").equals("true")) {
							PictureScrollPagingObject obj = new PictureScrollPagingObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
							// StartFromEnd runs only after the pager has been parsed and added to
							// the layout.
							obj.StartFromEnd();
						} else if (whiteboardObjectDictionaryArray.get(i).containsKey("Looping") && whiteboardObjectDictionaryArray.get(i).get("Looping").equals("true")) {
							PictureScrollLoopingObject obj = new PictureScrollLoopingObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else {
							PictureScrollNormalObject obj = new PictureScrollNormalObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.HtmlScriptObjectFormatter")) {
						HtmlScriptObject obj = new HtmlScriptObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						obj.parseXml();
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RQSendObjectFormatter")) {
						Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
						RQSendObject obj = new RQSendObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						obj.parseXml();
						// The random question send and reset objects are added with addView rather
						// than addViewByLayer, and they are not kept in whiteBoardObjectList.
						addView(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RQResetObjectFormatter")) {
						Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
						RQResetObject obj = new RQResetObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						obj.parseXml();
						addView(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SequencePlayObjectFormatter")) {
						SequensePlayObject obj = new SequensePlayObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SequenseAnimationPictureObjectFormatter")) {
						SequenseAnimationPictureObject obj = new SequenseAnimationPictureObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MutableAnimationAreaObjectFormatter")) {
						MutableAnimationAreaObject obj = new MutableAnimationAreaObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AnimationGroupPlayerObjectFormatter")) {
						AnimationGroupPlayerObject obj = new AnimationGroupPlayerObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.FormatterType = FormatterType;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ErasingPictureObjectFormatter")) {
						ErasingPictureObject obj = new ErasingPictureObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = this;
						obj.page = page;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.CarouselObjectFormatter")) {
						CarouselObject obj = new CarouselObject(context);
						obj.setImageSection(this);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter")) {
						ExamFinishRectangleObject obj = new ExamFinishRectangleObject(context);
						// This type receives the whole dictionary array and its index, not just
						// its own entry.
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray, i);
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
						HyperLinkObject obj = new HyperLinkObject(context);
						obj.page = page;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.EditTextObjectFormatter")) {
						EditTextObject obj = new EditTextObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.DialogFrameObjectFormatter")) {
						DialogFrameObject obj = new DialogFrameObject(context);
						obj.setImageSection(this);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AffectObjectFormatter")) {
						AffectObject obj = new AffectObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = imageSection;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
						// Affect objects are also kept in affectObjectList; finish objects are
						// not.
						affectObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AffectFinishObjectFormatter")) {
						AffectFinishObject obj = new AffectFinishObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = imageSection;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter")) {
						InteractiveBoardStyleObject obj = new InteractiveBoardStyleObject(context, whiteboardObjectDictionaryArray.get(i), this);
						// The board is added to the layout before initial runs, the reverse of the
						// other types. Its entry has to precede its embedded entries, which look
						// it up in the list.
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter")
							|| FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureScrollObjectFormatter")
							|| FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.SlideShowObjectFormatter")
							|| FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.RotationObjectFormatter")) {

						EmbeddedObject obj = null;
						for (int j = 0; j < whiteBoardObjectList.size(); j++) {
							// The board is matched by comparing each earlier object's "Identifier"
							// with this entry's "BoardIdentifier", so the board entry has to
							// appear earlier in the dictionary array than the objects embedded in
							// it.
							if (((UserCreateObject) whiteBoardObjectList.get(j)).getAttribute().get("Identifier").toString().equals(whiteboardObjectDictionaryArray.get(i).get("BoardIdentifier").toString())) {
								// The board object picks which of its embedded slots this entry
								// fills, and that slot is reused instead of building a fresh view.
								int index = ((InteractiveBoardStyleObject) whiteBoardObjectList.get(j)).getIndexFromEmbeddedObjectDictionary(whiteboardObjectDictionaryArray.get(i));
								obj = ((InteractiveBoardStyleObject) whiteBoardObjectList.get(j)).embeddedObjectList.get(index);
								break;
							} else if (j == whiteBoardObjectList.size() - 1) {
								// no board with this identifier: use a new embedded object
								obj = new EmbeddedObject(context);
							}
						}
						// Embedded entries are not given to addViewByLayer here; they are only
						// recorded in the list and handed to the embedded object controller to
						// load their XML.
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
						Main.controller.goezbController.embeddedObjectController.loadEmbeddedObjectyXML(obj);
					}
				}
			} else{
				// Nothing is built when the dictionary array is null; the lists stay empty.
				Log.d(DEV,"whiteboardObjectDictionaryArray is null");
			}
		}
	}
}
