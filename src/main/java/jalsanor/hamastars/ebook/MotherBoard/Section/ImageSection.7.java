package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Creates and places stickies, web searches, text boxes, dialog frames, hyperlinks,
 * rotation, slideshow and panorama objects on a page, and opens the picture import chooser.
 */
public class ImageSection extends Section {
    public RelativeLayout.LayoutParams layoutParams;
    public ArrayList<Object> whiteBoardObjectList;
    String DEV = "ImageSection";
    private Context context;
    public List<UserCreateObject> userCreateObjectList;
    public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
    public int page;
    
    public void addSticky(int x, int y) {
        StickyObject stickyObject = new StickyObject(context);
        stickyObject.initial(layoutParams.width, layoutParams.height, x, y);
        stickyObject.setImageSection(this);
        addViewByLayer(stickyObject, stickyObject.attributeDictionary);
        userCreateObjectList.add(stickyObject);
        Utility.clearBookTouchState();
        // Each paste and textbox button is reset only if it exists.
        if (Main.controller.buttonController.pasteButton != null)
            Main.controller.buttonController.pasteButton.changeToUnPressedImage();
        if (Main.controller.buttonController.textboxButton != null)
            Main.controller.buttonController.textboxButton.changeToUnPressedImage();
        // In dual-sync mode the sticky is sent as a sync action. Otherwise the page note is sent
        // on its own.
        if (GlobalSetting.isDualSyncEnabled)
            Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, stickyObject.attributeDictionary);
        else
            sendSinglePageNote();
        updateGalleryImageByNotes();
        // TinCan
        if (Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase) {
            // The TinCan verb and id depend on the sticky's view type. A missing StickyViewType
            // key makes equals throw here.
            if (stickyObject.attributeDictionary.get("StickyViewType").equals("stickyText")) {
                upLoadTinCanRecode("Create", "TextSticky", Main.controller.CurrentSlice, 1);
            } else {
                upLoadTinCanRecode("Create", "Sticky", Main.controller.CurrentSlice, 2);
            }
        }
    }

    public void addWebSearch(int x, int y, String start, String end) {
        WebSearchObject webSearchObject = new WebSearchObject(context, this);
        webSearchObject.initial(layoutParams.width, layoutParams.height, x, y, start, end);
        addViewByLayer(webSearchObject, webSearchObject.attributeDictionary);
        // In edit-book mode the object becomes part of the book's whiteboard data. Otherwise it is
        // kept as a user note, sent, and shown in the gallery image.
        if (GlobalSetting.isEditBook) {
            whiteBoardObjectList.add(webSearchObject);
            whiteboardObjectDictionaryArray.add(webSearchObject.attributeDictionary);
        } else {
            userCreateObjectList.add(webSearchObject);
            sendSinglePageNote();
            updateGalleryImageByNotes();
        }
    }

    public void addEditTextObject(Rect Bounds) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.EditTextObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Bounds.left);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Bounds.top);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", Bounds.width());
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", Bounds.height());
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        // A fresh UUID identifies each new object.
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        EditTextObjectV2 editTextObject = new EditTextObjectV2(context);
        editTextObject.setImageSection(this);
        editTextObject.setAttributeDictionary(attributeDictionary);
        editTextObject.setParent(layoutParams.width, layoutParams.height);
        editTextObject.initial(layoutParams.width, layoutParams.height);
        addViewByLayer(editTextObject, attributeDictionary);
        if (GlobalSetting.isEditBook) {
            whiteBoardObjectList.add(editTextObject);
            whiteboardObjectDictionaryArray.add(attributeDictionary);
        } else {
            userCreateObjectList.add(editTextObject);
            sendSinglePageNote();
            updateGalleryImageByNotes();
        }
    }

    public void addDialogFrameObject() {
        // The dialog frame's file name is the part after the last "/" of the path that
        // showImportPictureDialog stored, so that path must be set before this runs.
        String XFileName = Main.controller.externalPicturePath.substring(Main.controller.externalPicturePath.lastIndexOf("/") + 1);
        // The frame is half the shorter screen side wide and centered in the page. For example, a
        // 1200x800 screen gives minSize 400 and a height of 400*49/60 = 326 with integer division.
        int minSize = Math.min(Config.ScreenWidth, Config.ScreenHeight) / 2;
        // The edit area is inset 1.5 padding on each side, so its size is the frame size minus 3
        // padding. With padding 28 at scale 1, a 400 frame leaves a width of 316.
        int PADDING = (int) (28 * (float) CheckDeviceLayout.scaledRatioByDpi());
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.DialogFrameObjectFormatter");
        // Centering uses the page size from layoutParams, while the frame size uses the screen
        // size.
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.width / 2 - minSize / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.height / 2 - minSize / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", minSize);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", minSize * 49 / 60);
        // These offsets are stored as double values, while the other bounds are stored as int.
        attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.X", PADDING * 1.5);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.Y", PADDING * 1.5);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Width", minSize - 3 * PADDING);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Height", minSize * 49 / 60 - 3 * PADDING);
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("XFileName", XFileName);
        DialogFrameObject dialogFrameObject = new DialogFrameObject(context);
        dialogFrameObject.setImageSection(this);
        dialogFrameObject.setAttributeDictionary(attributeDictionary);
        dialogFrameObject.setParent(layoutParams.width, layoutParams.height);
        dialogFrameObject.initial(layoutParams.width, layoutParams.height);
        addViewByLayer(dialogFrameObject, attributeDictionary);
        // Dialog frames are always added as whiteboard objects and also queued as unsaved external
        // objects, whatever the edit mode.
        whiteBoardObjectList.add(dialogFrameObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(dialogFrameObject);
    }

    public void addHyperLinkObject(int x, int y) {
        // The normal hyperlink type is stored on the controller first, and is then copied into the
        // dictionary below.
        Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.normal.toString();
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter");
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y);
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("BorderColor", "0");
        attributeDictionary.put("BorderWidth", "0.0");
        attributeDictionary.put("Brush", "0");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("InteractiveType", "PathUrl");
        attributeDictionary.put("TypeOfHyperlink", Main.controller.typeOfHyperlink.toString());
        attributeDictionary.put("PathUrl", "");
        // Hyperlinks made while editing the book are flagged IsGoEzB. Hyperlinks made while
        // reading are flagged IsNote.
        if (GlobalSetting.isEditBook) {
            attributeDictionary.put("IsGoEzB", "1");
        } else {
            attributeDictionary.put("IsNote", "1");
        }
        HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
        hyperLinkObject.setAttributeDictionary(attributeDictionary);
        hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
        hyperLinkObject.initial(layoutParams.width, layoutParams.height);
        hyperLinkObject.setImageSection(this);
        // The object is not added to the page or to any list here. It is only built, and then the
        // input dialog is shown.
        hyperLinkObject.showHyperlinkInputDialog(false);
    }

    public void addYoutubeHyperLinkObjectNote(int x, int y, String url) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter");
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y);
        // The YouTube link box is half the page width with a 16:9 shape. For example, a width of
        // 1024 gives 512x288.
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.width / 2 * 9 / 16);
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("BorderColor", "0");
        attributeDictionary.put("BorderWidth", "0.0");
        attributeDictionary.put("Brush", "0");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("InteractiveType", "PathUrl");
        attributeDictionary.put("TypeOfHyperlink", "youtube");
        attributeDictionary.put("IsNote", "1");
        attributeDictionary.put("PathUrl", url);
        HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
        hyperLinkObject.setAttributeDictionary(attributeDictionary);
        hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
        hyperLinkObject.initial(layoutParams.width, layoutParams.height);
        hyperLinkObject.setImageSection(this);
        // In the YouTube view the web view is hidden, and the thumbnail and play button are shown
        // in its place.
        hyperLinkObject.setBackground(null);
        hyperLinkObject.getWebView().setVisibility(View.INVISIBLE);
        hyperLinkObject.getYoutubePlayerThumbnail().setVisibility(View.VISIBLE);
        hyperLinkObject.getPlayingButton().setVisibility(View.VISIBLE);
        // The object is added to the page only after its attributes and child views are set.
        addViewByLayer(hyperLinkObject, attributeDictionary);
        userCreateObjectList.add(hyperLinkObject);
        Utility.clearBookTouchState();
        if (Main.controller.buttonController.addHyperlinkButton != null)
            Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();
        sendSinglePageNote();
        updateGalleryImageByNotes();
    }

    public void showImportPictureDialog(
            final int x, final int y, final GlobalSetting.CurrentTouchState currentTouchState) {
        Utility.clearBookTouchState();
        // The dialog offers a single source entry, and tapping it both launches the chooser and
        // dismisses the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(Config.StringsDic.get("imageSource"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView mediaLibrary = new TextView(context);
        mediaLibrary.setText(Config.StringsDic.get("mediaLibrary"));
        mediaLibrary.setTextColor(Color.BLACK);
        mediaLibrary.setGravity(Gravity.CENTER);
        mediaLibrary.setPadding(25, 15, 25, 15);
        mediaLibrary.setTextSize(25);
        mediaLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each pick targets a new unique .dat path under the resource directory. The path
                // and tap point are kept on the controller so the activity result can use them
                // after the chooser returns.
                String path = Config.getTargetDirectoryPath()
                        + File.separator + Config.ResourceDirectoryPath + File.separator;
                File folder = new File(
                        path + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat");
                Main.controller.externalPicturePath = folder.getAbsolutePath();
                Main.controller.externalPictureX = x;
                Main.controller.externalPictureY = y;
                Intent intent = new Intent(Config.PackageName + ".ACTION_PICK");
                // The request code tells the result handler whether to import a picture (200) or
                // erase one (206). Any other touch state starts no chooser, but the dialog is
                // still cancelled.
                if (currentTouchState.equals(GlobalSetting.CurrentTouchState.importPic)) {
                    ((Activity) context).startActivityForResult(intent, 200);
                } else if (currentTouchState.equals(GlobalSetting.CurrentTouchState.erasingPicture)) {
                    ((Activity) context).startActivityForResult(intent, 206);
                }
                dialog.cancel();
            }
        });
        layout.addView(mediaLibrary);
        dialog.setView(layout);
        dialog.show();
    }

    public void addImportByCloudMaterial(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        // The cloud view is given this section, so the material it picks is placed here at the
        // stored point.
        Main.controller.cloudmaterialView.setVisibility(View.VISIBLE);
        Main.controller.cloudmaterialView.imageSection = this;
        Main.controller.cloudmaterialView.start();
    }

    public void selecteRotationPictureToAddWhiteBoard(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity) context).startActivityForResult(intent, 201);
        Utility.clearBookTouchState();
        // This button is reset without a null check, unlike the buttons reset in addSticky.
        Main.controller.buttonController.addRotationObjectButton.changeToUnPressedImage();
    }

    public void selecteSlideShowPictureToAddWhiteBoard(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity) context).startActivityForResult(intent, 204);
        Utility.clearBookTouchState();
        Main.controller.buttonController.slideShowButton.changeToUnPressedImage();
    }

    public void selectePictureScrollToAddWhiteBoard(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        Log.i(DEV, "Class Name:" + Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity) context).startActivityForResult(intent, 202);
        Utility.clearBookTouchState();
        Main.controller.buttonController.addPictureScrollObjectButton.changeToUnPressedImage();
    }

    public void addRotationObject(String[] selectedItems, HashMap<String, Object> configs) {
        String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String[] XFileNames = new String[selectedItems.length];
        for (int i = 0; i < selectedItems.length; i++) {
            XFileNames[i] = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
            FileOperation.copyFile(selectedItems[i], path + XFileNames[i]);
        }
        // The object's size comes from the first copied picture only. It is centered on the stored
        // tap point, for example a 400x300 picture tapped at (500,500) gets its top-left corner at
        // (300,350).
        Rect bounds = getPictureSize(path + XFileNames[0], true);
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.RotationImageObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - bounds.width() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - bounds.height() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", bounds.width());
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", bounds.height());
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("Looping", "1");
        attributeDictionary.put("ForeColor", "-16777216");
        attributeDictionary.put("BackColor", "-16777216");
        attributeDictionary.put("Name", "3602");
        attributeDictionary.put("PixelSize", "3");
        attributeDictionary.put("Scale.X", "1.165364583");
        attributeDictionary.put("Scale.Y", "1.165364583");
        attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
        attributeDictionary.put("IsSelected", "0");
        attributeDictionary.put("OrderIndex", "1");
        attributeDictionary.put("Visible", "1");
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("ShapeStyle", "Rectangle");
        attributeDictionary.put("BorderColor", "1526661120");
        attributeDictionary.put("BorderWidth", "3");
        attributeDictionary.put("Brush", "-16777216");
        attributeDictionary.put("Description", "");
        attributeDictionary.put("RectangleOrderIndex", "0");
        attributeDictionary.put("PinchZoom", "0");
        // Caller configs are applied after the defaults, so any key in configs replaces the
        // matching default. Every value is stored as its toString() form, and a null value throws
        // here.
        for (String key : configs.keySet()) {
            attributeDictionary.put(key, configs.get(key).toString());
        }
        // XFileName and XFileNameMapping both hold the generated name, and the list keeps the same
        // order as selectedItems.
        ArrayList<HashMap<String, Object>> XFileNameList = new ArrayList<HashMap<String, Object>>();
        for (String XFileName : XFileNames) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("XFileName", XFileName);
            map.put("XFileNameMapping", XFileName);
            XFileNameList.add(map);
        }
        attributeDictionary.put("XFileNameList", XFileNameList);
        RotationImageObject rotationImageObject = new RotationImageObject(context);
        rotationImageObject.setImageSection(this);
        rotationImageObject.page = page;
        rotationImageObject.setAttributeDictionary(attributeDictionary);
        rotationImageObject.intital(layoutParams.width, layoutParams.height);
        addViewByLayer(rotationImageObject, attributeDictionary);
        whiteBoardObjectList.add(rotationImageObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(rotationImageObject);
    }

    public void addSlideShowObject(String[] selectedItems, HashMap<String, Object> configs) {
        String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String[] XFileNames = new String[selectedItems.length];
        for (int i = 0; i < selectedItems.length; i++) {
            XFileNames[i] = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
            FileOperation.copyFile(selectedItems[i], path + XFileNames[i]);
        }
        // Size and position come from the first picture only, centered on the stored tap point.
        // For example, 600x400 at (700,500) gives a top-left corner of (400,300).
        Rect bounds = getPictureSize(path + XFileNames[0], true);
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.SlideshowObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - bounds.width() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - bounds.height() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", bounds.width());
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", bounds.height());
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("ForeColor", "-16777216");
        attributeDictionary.put("BackColor", "-16776961");
        attributeDictionary.put("Name", "3601");
        attributeDictionary.put("PixelSize", "3");
        attributeDictionary.put("Scale.X", "1.181372549020");
        attributeDictionary.put("Scale.Y", "1.181937172775");
        attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
        attributeDictionary.put("IsSelected", "0");
        attributeDictionary.put("OrderIndex", "1");
        attributeDictionary.put("Visible", "1");
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("ShapeStyle", "Rectangle");
        attributeDictionary.put("BorderColor", "1526661120");
        attributeDictionary.put("BorderWidth", "3");
        attributeDictionary.put("Brush", "-16777216");
        attributeDictionary.put("Description", "");
        attributeDictionary.put("RectangleOrderIndex", "0");
        attributeDictionary.put("Looping", "1");
        attributeDictionary.put("Cutscenes", "Fadeout");
        // Entries in configs replace the defaults above, including Looping and Cutscenes, and each
        // is stored as a string.
        for (String key : configs.keySet()) {
            attributeDictionary.put(key, configs.get(key).toString());
        }
        ArrayList<HashMap<String, Object>> XFileNameList = new ArrayList<HashMap<String, Object>>();

        for (String XFileName : XFileNames) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("XFileName", XFileName);
            map.put("XFileNameMapping", XFileName);
            XFileNameList.add(map);
        }
        attributeDictionary.put("XFileNameList", XFileNameList);
        SlideshowObject slideshowObject = new SlideshowObject(context);
        slideshowObject.imageSection = this;
        slideshowObject.setPage(page);
        slideshowObject.setAttributeDictionary(attributeDictionary);
        slideshowObject.intital(layoutParams.width, layoutParams.height);
        addViewByLayer(slideshowObject, attributeDictionary);
        whiteBoardObjectList.add(slideshowObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(slideshowObject);
    }

    public void addExternalPanoramaObject(String[] selectedItems) {
        // Unlike the rotation and slideshow objects, panorama files are not copied. The size is
        // read from the first selected path with its extension swapped to ".dat". A name with no
        // "." makes lastIndexOf return -1, and substring then throws.
        String XFileName = selectedItems[0];
        XFileName = XFileName.substring(0, XFileName.lastIndexOf(".")) + ".dat";
        Rect bounds = getPictureSize(XFileName, true);
        // The panorama box is a square whose side is the shorter picture side, centered on the tap
        // point. For example, 800x600 at (500,400) gives a side of 600 and a top-left corner of
        // (200,100).
        int edgeLength = Math.min(bounds.width(), bounds.height());
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.PanoramaObjectFormatter");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("BackColor", "-16776961");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - edgeLength / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - edgeLength / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", edgeLength);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", edgeLength);
        attributeDictionary.put("ForeColor", "255");
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Name", "3603");
        attributeDictionary.put("PixelSize", "3.0000");
        attributeDictionary.put("Scale.X", "0.850000000000");
        attributeDictionary.put("Scale.Y", "0.848979591837");
        attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
        attributeDictionary.put("IsSelected", "0");
        attributeDictionary.put("OrderIndex", "1");
        attributeDictionary.put("Visible", "0");
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("ShapeStyle", "Rectangle");
        attributeDictionary.put("BorderColor", "255");
        attributeDictionary.put("BorderWidth", "12");
        attributeDictionary.put("Brush", "-16777216");
        attributeDictionary.put("Description", "");
        attributeDictionary.put("RectangleOrderIndex", "0");
        attributeDictionary.put("Size", "1.0000");
        attributeDictionary.put("PlayMode", "Auto");
        attributeDictionary.put("AutoplayInterval", "500");
        attributeDictionary.put("Cutscenes", "None");
        ArrayList<HashMap<String, Object>> XFileNameList = new ArrayList<HashMap<String, Object>>();
        int count = 0;
        // Files are tied to cube faces in selection order. Only the first six are used, and fewer
        // than six leave the later faces without an entry.
        String[] position = {"Top", "Bottom", "Front", "Back", "Left", "Right"};
        for (String fileName : selectedItems) {
            // Only the bare file name after the last "/" is stored, not the full path.
            String newFileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("XFileName", newFileName);
            map.put("XFileNameMapping", newFileName);
            map.put("Position", position[count]);
            XFileNameList.add(map);
            count++;
            if (count == position.length)
                break;
        }
        attributeDictionary.put("XFileNameList", XFileNameList);
        PanoramaObject panoramaObject = new PanoramaObject(context);
        panoramaObject.page = page;
        panoramaObject.setAttributeDictionary(attributeDictionary);
        panoramaObject.intital(layoutParams.width, layoutParams.height);
        addViewByLayer(panoramaObject, attributeDictionary);
        whiteBoardObjectList.add(panoramaObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(panoramaObject);
    }

}
