package jalsanor.hamastars.ebook.GoEzB.Controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPath;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.ControlPoint;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Writes the book index (index.dat in the book folder) of a book made or edited with GoEzB, in
 * the element layout that Loader.IndexXmlPaser reads back, and builds the blank slices that new
 * pages start from. Page thumbnails are kept as Base64 JPEG text keyed by an identifier; a slice
 * points at its thumbnail with "SliceThumbnail" = "#Ref-" + identifier.
 */
public class IndexCreator {

	private static final String TAG = "IndexCreator";

	public static final String INDEX_FILE_NAME = "index.dat";
	private static final int DEFAULT_BOARD_WIDTH = 1024;
	private static final int DEFAULT_BOARD_HEIGHT = 768;
	private static final int THUMBNAIL_WIDTH = 160;
	private static final int THUMBNAIL_HEIGHT = 120;

	/** Identifiers of the thumbnails shared by blank pages: cover, inner page, back cover. */
	private static final String[] BOUND_THUMBNAIL_ID = {
			"00000000-0000-0000-0000-000000000001",
			"00000000-0000-0000-0000-000000000002",
			"00000000-0000-0000-0000-000000000003" };
	/** Background image of blank pages: cover, inner page, back cover. */
	private static final String[] BOUND_IMAGE_FILE = { "HomePage.jpg", "InnerPage.jpg", "EndPage.jpg" };

	/** The book being edited; its parsed project settings are written back on save. */
	private static Main main = null;
	/** Thumbnails made here while no page gallery holds a thumbnail map. */
	private static HashMap<String, String> createdThumbnail = new HashMap<String, String>();

	public IndexCreator(Main main) {
		IndexCreator.main = main;
		createdThumbnail.clear();
	}

	/**
	 * A blank page: an image section over the whole board with the cover, inner or back-cover
	 * background (targetBoundSize 0, 1 or 2), no objects, and page turning to the next page.
	 */
	public static GeneralProcedureSlice createProcedureSlice(Context context, int index, int width, int height, int targetBoundSize) {
		int bound = (targetBoundSize < 0 || targetBoundSize > 2) ? 1 : targetBoundSize;
		GeneralProcedureSlice slice = new GeneralProcedureSlice(context, index);

		HashMap<String, Object> procedureSliceDictionary = new HashMap<String, Object>();
		procedureSliceDictionary.put("FormatterType", "Wellero.Project.GeneralProcedureSliceFormatter");
		procedureSliceDictionary.put("SliceIdentifier", UUID.randomUUID().toString());
		procedureSliceDictionary.put("IntervalSeconds", "0");
		procedureSliceDictionary.put("PlayBackgroundMusic", "1");
		procedureSliceDictionary.put("BackgroundMusicVolume", "100");
		procedureSliceDictionary.put("CustomNextProcedureSliceIndex", "-1");
		procedureSliceDictionary.put("CorrectMode", "Default");
		procedureSliceDictionary.put("ErrorMode", "Default");
		procedureSliceDictionary.put("Description", "");
		procedureSliceDictionary.put("IsChapter", "0");
		procedureSliceDictionary.put("TargetBoundSize", Integer.toString(bound));
		procedureSliceDictionary.put("SliceThumbnail", "#Ref-" + BOUND_THUMBNAIL_ID[bound]);
		slice.setProcedureSliceDictionary(procedureSliceDictionary);

		HashMap<String, Object> motherboardDictionary = new HashMap<String, Object>();
		motherboardDictionary.put("FormatterType", "Wellero.Project.MotherboardFormatter");
		motherboardDictionary.put("Bounds.Location.X", "0");
		motherboardDictionary.put("Bounds.Location.Y", "0");
		motherboardDictionary.put("Bounds.Size.Width", Integer.toString(width));
		motherboardDictionary.put("Bounds.Size.Height", Integer.toString(height));
		slice.setMotherboardDictionary(motherboardDictionary);

		HashMap<String, Object> sectionDictionary = new HashMap<String, Object>();
		sectionDictionary.put("FormatterType", "Wellero.AddIns.Motherboard.ImageSectionObjectFormatter");
		sectionDictionary.put("Identifier", UUID.randomUUID().toString());
		sectionDictionary.put("ImageFileName", BOUND_IMAGE_FILE[bound]);
		sectionDictionary.put("Bounds.Location.X", "0");
		sectionDictionary.put("Bounds.Location.Y", "0");
		sectionDictionary.put("Bounds.Size.Width", Integer.toString(width));
		sectionDictionary.put("Bounds.Size.Height", Integer.toString(height));
		sectionDictionary.put("InitialTargetSize.Width", Integer.toString(width));
		sectionDictionary.put("InitialTargetSize.Height", Integer.toString(height));
		slice.setSectionDictionary(sectionDictionary);

		slice.setWhiteboardObjectDictionaryArray(new ArrayList<HashMap<String, Object>>());
		return slice;
	}

	/**
	 * Makes the slice's thumbnail from the bitmap (160 x 120 JPEG) and points the slice at it. The
	 * page gallery shows it at once, since it reads the same thumbnail map.
	 */
	public static void addToThumbnail(GeneralProcedureSlice slice, Bitmap bitmap) {
		if (slice == null || bitmap == null || bitmap.isRecycled())
			return;
		Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
		byte[] bytes = FileOperation.Bitmap2Bytes(thumbnailBitmap, Bitmap.CompressFormat.JPEG, 80);
		if (thumbnailBitmap != bitmap)
			thumbnailBitmap.recycle();
		if (bytes == null)
			return;
		String identifier = UUID.randomUUID().toString();
		getThumbnailMap().put(identifier, Base64.encodeToString(bytes, Base64.NO_WRAP));
		if (slice.procedureSliceDictionary == null)
			slice.procedureSliceDictionary = new HashMap<String, Object>();
		slice.procedureSliceDictionary.put("SliceThumbnail", "#Ref-" + identifier);
	}

	/** The map the page gallery reads, or this class's own one while there is no gallery. */
	private static HashMap<String, String> getThumbnailMap() {
		if (Main.controller != null && Main.controller.singleRowMenuAdapter != null
				&& Main.controller.singleRowMenuAdapter.thumbnail != null)
			return Main.controller.singleRowMenuAdapter.thumbnail;
		return createdThumbnail;
	}

	private static String findThumbnail(String identifier) {
		if (createdThumbnail.containsKey(identifier))
			return createdThumbnail.get(identifier);
		HashMap<String, String> map = getThumbnailMap();
		return map.get(identifier);
	}

	/**
	 * Writes index.dat in the current book folder (Config.getTargetDirectoryPath()). A null list
	 * writes a new book: a cover, one inner page and a back cover at 1024 x 768.
	 */
	public static boolean saveIndexXML(ArrayList<GeneralProcedureSlice> procedureSliceList) {
		int boardWidth = DEFAULT_BOARD_WIDTH;
		int boardHeight = DEFAULT_BOARD_HEIGHT;
		HashMap<String, Object> projectDictionary = null;
		boolean isNewBook = (procedureSliceList == null);

		if (isNewBook) {
			procedureSliceList = new ArrayList<GeneralProcedureSlice>();
			for (int i = 0; i < 3; i++)
				procedureSliceList.add(createProcedureSlice(main, i, boardWidth, boardHeight, i));
		} else {
			if (Main.motherBoardWidth > 0 && Main.motherBoardHeight > 0) {
				boardWidth = Main.motherBoardWidth;
				boardHeight = Main.motherBoardHeight;
			}
			Main book = (main != null) ? main : Main.main;
			if (book != null && book.indexXmlPaser != null && book.indexXmlPaser.getProjectHashMap() != null) {
				projectDictionary = book.indexXmlPaser.getProjectHashMap();
				if (book.indexXmlPaser.getMotherBoardWidth() > 0 && book.indexXmlPaser.getMotherBoardHeight() > 0) {
					boardWidth = book.indexXmlPaser.getMotherBoardWidth();
					boardHeight = book.indexXmlPaser.getMotherBoardHeight();
				}
			}
		}

		File directory = new File(Config.getTargetDirectoryPath());
		if (!directory.exists())
			directory.mkdirs();
		File indexFile = new File(directory, INDEX_FILE_NAME);
		File tempFile = new File(directory, INDEX_FILE_NAME + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);

			writeProject(serializer, projectDictionary, isNewBook);

			serializer.startTag("", "ProjectMetadata");
			attribute(serializer, "Name", GlobalSetting.newBookName);
			attribute(serializer, "Author", GlobalSetting.newBookAuthor);
			attribute(serializer, "Purpose", GlobalSetting.newBookPurpose);
			attribute(serializer, "Introduction", GlobalSetting.newBookIntroduction);
			attribute(serializer, "EditorVersion", "GoEzB");
			serializer.endTag("", "ProjectMetadata");

			serializer.startTag("", "DefaultMotherboard");
			attribute(serializer, "InitialTargetSize.Width", boardWidth);
			attribute(serializer, "InitialTargetSize.Height", boardHeight);
			serializer.endTag("", "DefaultMotherboard");

			serializer.startTag("", "ProcedureSliceList");
			for (GeneralProcedureSlice slice : procedureSliceList)
				writeProcedureSlice(serializer, slice);
			serializer.endTag("", "ProcedureSliceList");

			// Each thumbnail a slice points at, once.
			serializer.startTag("", "Thumbnails");
			List<String> written = new ArrayList<String>();
			for (GeneralProcedureSlice slice : procedureSliceList) {
				String identifier = slice.getSliceThumbnail();
				if (identifier == null || written.contains(identifier))
					continue;
				String value = findThumbnail(identifier);
				if (value == null)
					continue;
				written.add(identifier);
				serializer.startTag("", "Image");
				attribute(serializer, "Identifier", identifier);
				attribute(serializer, "Value", value);
				serializer.endTag("", "Image");
			}
			serializer.endTag("", "Thumbnails");

			serializer.endTag("", "Project");
			serializer.endDocument();
			out.flush();
			out.close();
			out = null;

			if (indexFile.exists())
				indexFile.delete();
			if (!tempFile.renameTo(indexFile)) {
				FileOperation.copyFile(tempFile.getAbsolutePath(), indexFile.getAbsolutePath());
				tempFile.delete();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "saveIndexXML: " + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
				tempFile.delete();
			}
		}
	}

	private static void writeProject(XmlSerializer serializer, HashMap<String, Object> projectDictionary, boolean isNewBook) throws Exception {
		LinkedHashMap<String, Object> project = new LinkedHashMap<String, Object>();
		if (projectDictionary != null)
			project.putAll(projectDictionary);
		String version = isNewBook ? null : Config.indexXmlVersion;
		if (version == null || version.length() == 0)
			version = project.containsKey("Version") ? project.get("Version").toString() : "1.3";
		project.put("Version", version);
		if (!project.containsKey("Identifier"))
			project.put("Identifier", UUID.randomUUID().toString());
		if (!project.containsKey("BackgroundMusicVolume"))
			project.put("BackgroundMusicVolume", "100");
		if (!project.containsKey("PageTurnMode"))
			project.put("PageTurnMode", "left");
		if (!project.containsKey("OSVersion"))
			project.put("OSVersion", "Android");

		serializer.startTag("", "Project");
		writeAttributes(serializer, project);
	}

	private static void writeProcedureSlice(XmlSerializer serializer, GeneralProcedureSlice slice) throws Exception {
		serializer.startTag("", "ProcedureSlice");
		writeAttributes(serializer, slice.procedureSliceDictionary);

		if (slice.motherboardDictionary != null) {
			serializer.startTag("", "Motherboard");
			writeAttributes(serializer, slice.motherboardDictionary);
			serializer.endTag("", "Motherboard");
		}
		if (slice.sectionDictionary != null) {
			serializer.startTag("", "MotherboardSectionObject");
			writeAttributes(serializer, slice.sectionDictionary);
			serializer.endTag("", "MotherboardSectionObject");
		}

		if (slice.getInteractionObjectGroupList() != null) {
			serializer.startTag("", "InteractionObjectGroupList");
			for (Object group : slice.getInteractionObjectGroupList()) {
				if (!(group instanceof Map))
					continue;
				Map<String, Object> groupDictionary = (Map<String, Object>) group;
				serializer.startTag("", "Group");
				for (String key : groupDictionary.keySet()) {
					if (key.equals("correctCount") || key.equals("orderCorrectCount"))
						continue;
					writeAttribute(serializer, key, groupDictionary.get(key));
				}
				if (groupDictionary.get("groupList") instanceof List)
					writeElementList(serializer, "GroupObject", (List<Object>) groupDictionary.get("groupList"));
				serializer.endTag("", "Group");
			}
			serializer.endTag("", "InteractionObjectGroupList");
		}

		serializer.startTag("", "WhiteboardObjectList");
		if (slice.whiteboardObjectDictionaryArray != null)
			for (HashMap<String, Object> object : slice.whiteboardObjectDictionaryArray)
				writeWhiteboardObject(serializer, "WhiteboardObject", object);
		if (slice.interactionObjectDictionaryArray != null)
			for (HashMap<String, Object> object : slice.interactionObjectDictionaryArray)
				writeWhiteboardObject(serializer, "WhiteboardObject", object);
		serializer.endTag("", "WhiteboardObjectList");

		if (slice.animationGroup != null && slice.animationGroup.animationSetArray != null)
			writeAnimationGroup(serializer, slice);

		if (slice.getFileLinksList() != null) {
			serializer.startTag("", "FileLinks");
			writeElementList(serializer, "Wellero.Project.Filelink", new ArrayList<Object>(slice.getFileLinksList()));
			serializer.endTag("", "FileLinks");
		}
		if (slice.getCorrectFileLinksList() != null) {
			serializer.startTag("", "CorrectFileLinks");
			writeElementList(serializer, "Wellero.Project.Filelink", new ArrayList<Object>(slice.getCorrectFileLinksList()));
			serializer.endTag("", "CorrectFileLinks");
		}
		serializer.endTag("", "ProcedureSlice");
	}

	/**
	 * One object: its plain values become attributes, and the lists the parser builds from child
	 * elements are written back as those child elements.
	 */
	private static void writeWhiteboardObject(XmlSerializer serializer, String tag, Map<String, Object> object) throws Exception {
		serializer.startTag("", tag);
		writeAttributes(serializer, object);

		if (object.get("Points") instanceof int[]) {
			int[] points = (int[]) object.get("Points");
			serializer.startTag("", "Points");
			for (int i = 0; i + 1 < points.length; i += 2) {
				serializer.startTag("", "Point");
				attribute(serializer, "X", points[i]);
				attribute(serializer, "Y", points[i + 1]);
				serializer.endTag("", "Point");
			}
			serializer.endTag("", "Points");
		}
		if (object.get("XFileNameList") instanceof List) {
			serializer.startTag("", "ImageList");
			for (Object image : (List<Object>) object.get("XFileNameList")) {
				serializer.startTag("", "Images");
				if (image instanceof Map)
					writeAttributes(serializer, (Map<String, Object>) image);
				else if (image != null)
					writeAttribute(serializer, "XFileName", image.toString());
				serializer.endTag("", "Images");
			}
			serializer.endTag("", "ImageList");
		}
		if (object.get("RectList") instanceof List) {
			serializer.startTag("", "RectList");
			writeElementList(serializer, "Rects", (List<Object>) object.get("RectList"));
			serializer.endTag("", "RectList");
		}
		if (object.get("CoordinateList") instanceof List) {
			serializer.startTag("", "CoordinateList");
			writeElementList(serializer, "Coordinate", (List<Object>) object.get("CoordinateList"));
			serializer.endTag("", "CoordinateList");
		}
		if (object.get("SequencePlayFileList") instanceof List) {
			serializer.startTag("", "PlayItemsList");
			writeElementList(serializer, "PlayItem", (List<Object>) object.get("SequencePlayFileList"));
			serializer.endTag("", "PlayItemsList");
		}
		if (object.get("SequenseAnimationPictureList") instanceof List) {
			serializer.startTag("", "SequenseAnimationPictureList");
			writeElementList(serializer, "SequenseAnimationPicture", (List<Object>) object.get("SequenseAnimationPictureList"));
			serializer.endTag("", "SequenseAnimationPictureList");
		}
		if (object.get("MutableAnimationPictureObjectArray") instanceof List) {
			for (Object picture : (List<Object>) object.get("MutableAnimationPictureObjectArray"))
				if (picture instanceof Map)
					writeWhiteboardObject(serializer, "MutableAnimationPictureObject", (Map<String, Object>) picture);
		}
		if (object.get("introductionObjectDictionaryArray") instanceof List) {
			// Nested introductions sit directly inside their parent; the list element closes the
			// whole tree.
			boolean isTopLevel = tag.equals("WhiteboardObject");
			if (isTopLevel)
				serializer.startTag("", "IntroductionObjectList");
			for (Object introduction : (List<Object>) object.get("introductionObjectDictionaryArray"))
				if (introduction instanceof Map)
					writeWhiteboardObject(serializer, "IntroductionObject", (Map<String, Object>) introduction);
			if (isTopLevel)
				serializer.endTag("", "IntroductionObjectList");
		}
		if (object.get("SubPanoramaObjectList") instanceof Map) {
			Map<String, Object> faces = (Map<String, Object>) object.get("SubPanoramaObjectList");
			serializer.startTag("", "SubPanoramaObjectList");
			for (String face : faces.keySet()) {
				if (!(faces.get(face) instanceof List))
					continue;
				serializer.startTag("", face);
				for (Object faceObject : (List<Object>) faces.get(face))
					if (faceObject instanceof Map)
						writeWhiteboardObject(serializer, "WhiteboardObject", (Map<String, Object>) faceObject);
				serializer.endTag("", face);
			}
			serializer.endTag("", "SubPanoramaObjectList");
		}
		if (object.get("AnimationSet") instanceof List)
			writeAnimationSetArray(serializer, (List<Object>) object.get("AnimationSet"));

		serializer.endTag("", tag);
	}

	/**
	 * Animations kept as maps on the object (index versions up to 1.5): a list of sets holding
	 * "AnimationListArray" (1.4, 1.5), or a list of animation lists holding "AnimationList" (1.3).
	 */
	private static void writeAnimationSetArray(XmlSerializer serializer, List<Object> animationSetArray) throws Exception {
		serializer.startTag("", "AnimationGroup");
		boolean isVersion13 = true;
		for (Object set : animationSetArray)
			if (set instanceof Map && ((Map<String, Object>) set).containsKey("AnimationListArray"))
				isVersion13 = false;
		if (isVersion13) {
			serializer.startTag("", "AnimationSet");
			for (Object list : animationSetArray) {
				if (!(list instanceof Map))
					continue;
				serializer.startTag("", "AnimationList");
				writeAttributes(serializer, (Map<String, Object>) list);
				if (((Map<String, Object>) list).get("AnimationList") instanceof List)
					writeElementList(serializer, "Animation", (List<Object>) ((Map<String, Object>) list).get("AnimationList"));
				serializer.endTag("", "AnimationList");
			}
			serializer.endTag("", "AnimationSet");
		} else {
			for (Object set : animationSetArray) {
				if (!(set instanceof Map))
					continue;
				Map<String, Object> setDictionary = (Map<String, Object>) set;
				serializer.startTag("", "AnimationSet");
				writeAttributes(serializer, setDictionary);
				if (setDictionary.get("AnimationListArray") instanceof List) {
					for (Object list : (List<Object>) setDictionary.get("AnimationListArray")) {
						if (!(list instanceof Map))
							continue;
						Map<String, Object> listDictionary = (Map<String, Object>) list;
						serializer.startTag("", "AnimationList");
						writeAttributes(serializer, listDictionary);
						if (listDictionary.get("AnimationArray") instanceof List)
							writeElementList(serializer, "Animation", (List<Object>) listDictionary.get("AnimationArray"));
						if (listDictionary.get("AnimationAudioArray") instanceof List)
							writeElementList(serializer, "AnimationAudio", (List<Object>) listDictionary.get("AnimationAudioArray"));
						serializer.endTag("", "AnimationList");
					}
				}
				serializer.endTag("", "AnimationSet");
			}
		}
		serializer.endTag("", "AnimationGroup");
	}

	/** The slice's animation group of index version 1.6 and later. */
	private static void writeAnimationGroup(XmlSerializer serializer, GeneralProcedureSlice slice) throws Exception {
		serializer.startTag("", "AnimationGroup");
		Map<String, Object> groupAttributes = slice.animationGroup.attributes != null
				? slice.animationGroup.attributes : new HashMap<String, Object>();
		writeAttributes(serializer, groupAttributes);
		if (!groupAttributes.containsKey("Version"))
			attribute(serializer, "Version", slice.animationGroup.version);
		for (AnimationSet animationSet : slice.animationGroup.animationSetArray) {
			serializer.startTag("", "AnimationSet");
			writeAttributes(serializer, animationSet.attributes);
			if (animationSet.animationListArray != null) {
				for (AnimationList animationList : animationSet.animationListArray) {
					serializer.startTag("", "AnimationList");
					writeAttributes(serializer, animationList.attributes);
					if (animationList.animationArray != null) {
						for (Object item : animationList.animationArray) {
							if (!(item instanceof Animation))
								continue;
							Animation animation = (Animation) item;
							serializer.startTag("", "Animation");
							writeAttributes(serializer, animation.attributes);
							if (animation.animationPaths != null) {
								serializer.startTag("", "AnimationPaths");
								for (AnimationPath path : animation.animationPaths.AnimationPathList) {
									serializer.startTag("", "AnimationPath");
									attribute(serializer, "Type", path.Type);
									attribute(serializer, "X", path.X);
									attribute(serializer, "Y", path.Y);
									if (path.ControlPointList != null) {
										for (ControlPoint point : path.ControlPointList) {
											serializer.startTag("", "ControlPoint");
											attribute(serializer, "X", point.X);
											attribute(serializer, "Y", point.Y);
											serializer.endTag("", "ControlPoint");
										}
									}
									serializer.endTag("", "AnimationPath");
								}
								serializer.endTag("", "AnimationPaths");
							}
							serializer.endTag("", "Animation");
						}
					}
					serializer.endTag("", "AnimationList");
				}
			}
			serializer.endTag("", "AnimationSet");
		}
		serializer.endTag("", "AnimationGroup");
	}

	private static void writeElementList(XmlSerializer serializer, String tag, List<Object> list) throws Exception {
		for (Object item : list) {
			if (!(item instanceof Map))
				continue;
			serializer.startTag("", tag);
			writeAttributes(serializer, (Map<String, Object>) item);
			serializer.endTag("", tag);
		}
	}

	private static void writeAttributes(XmlSerializer serializer, Map<String, Object> dictionary) throws Exception {
		if (dictionary == null)
			return;
		for (String key : dictionary.keySet())
			writeAttribute(serializer, key, dictionary.get(key));
	}

	/**
	 * Only plain values are attributes; lists and maps are written as child elements. A file the
	 * index names is recorded as the notes save records it ("3_a.dat" under "3_a"): publishing
	 * exports only the recorded files of the resource folder.
	 */
	private static void writeAttribute(XmlSerializer serializer, String key, Object value) throws Exception {
		if (key == null || value == null)
			return;
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character)
			serializer.attribute("", key, value.toString());
		if (key.endsWith("FileName") && value.toString().contains("."))
			GlobalSetting.resDictionary.put(value.toString().substring(0, value.toString().lastIndexOf(".")), value.toString());
	}

	private static void attribute(XmlSerializer serializer, String key, Object value) throws Exception {
		serializer.attribute("", key, value == null ? "" : value.toString());
	}
}
