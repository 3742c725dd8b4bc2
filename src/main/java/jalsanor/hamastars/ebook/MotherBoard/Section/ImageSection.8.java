package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Adds user-created picture, erasing, mask, stamp, scroll and search-hand objects to the section.
 * Each builder fills an attribute dictionary, builds a view from it, and keeps only views whose
 * image actually loaded.
 */
public class ImageSection extends Section {

    String DEV = "ImageSection";

    public int page;
    public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
    public HashMap<String, Object> textPositionDictionaryArrayAttribute;
    public ArrayList<Object> whiteBoardObjectList;
    public RelativeLayout.LayoutParams layoutParams;
    public List<UserCreateObject> userCreateObjectList;
    private Context context;

    /**
     * Runs on a worker thread. The handler gets 0 before any file work, 1 once the dictionary is
     * stored, then 2 carrying the dictionary. filePathList must hold at least one path because the
     * size is taken from the first copy. panelAttribute must supply "Orientation".
     */
    public void addPictureScrollObject(final String filePathList[],final HashMap<String, Object> panelAttribute) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent first, so the receiver hears of the start before the copying begins.
                handler.sendEmptyMessage(0);
                String targetDir = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
                String fileName[] = new String[filePathList.length];

                for (int i = 0; i < filePathList.length; i++) {
                    // A random UUID per file keeps copies of the same picture, or pictures added
                    // on the same slice, from overwriting each other.
                    fileName[i] = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
                    FileOperation.copyFile(filePathList[i], targetDir + fileName[i]);
                }

                // Every later image is scaled to this first picture's size, so all frames share
                // one width and height.
                Rect rect = getPictureSize(targetDir + fileName[0], true);
                HashMap<String, Object> dict = new HashMap();
                dict.put("FormatterType", "Wellero.AddIns.Whiteboard.PictureScrollObjectFormatter");
                // Centres the object on the external point. For example, X 500 and width 200 give
                // a left edge of 400.
                dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
                dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
                dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
                dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
                dict.put("InitialTargetSize.Width", layoutParams.width);
                dict.put("InitialTargetSize.Height", layoutParams.height);
                dict.put("Identifier", UUID.randomUUID().toString());
                dict.put("BackColor", "-16776961");
                dict.put("ForeColor", "255");
                dict.put("Name", "xxx");
                dict.put("PixelSize", "3");
                dict.put("Scale.X", "1.165364583");
                dict.put("Scale.Y", "1.165364583");
                dict.put("_CustomerCusor", "radioButtonDefault");
                dict.put("IsSelected", "0");
                dict.put("OrderIndex", "1");
                dict.put("Visible", "1");
                dict.put("BorderStyle", "Solid");
                dict.put("ShapeStyle", "Rectangle");
                dict.put("BorderColor", "255");
                dict.put("BorderWidth", "12");
                dict.put("Brush", "-16777216");
                dict.put("Description", "");
                dict.put("RectangleOrderIndex", "0");
                dict.put("XFileName", "");
                dict.put("PlayingInterval", "33");
                dict.put("ScrollType", "Default");
                dict.put("Wrap", "1");
                dict.put("Tilt", "0");
                dict.put("Spacing", "0");
                dict.put("ImageSize.Width", "0");
                dict.put("ImageSize.Height", "0");
                dict.put("ElementScale.X", "1");
                dict.put("ElementScale.Y", "1");
                dict.put("XFileNameMapping", "");
                dict.put("TapZoom", "1");
                dict.put("PinchZoom", "1");
                // Copied after the defaults, so any key in panelAttribute overrides the default
                // value set above.
                for (String key : panelAttribute.keySet()) {
                    dict.put(key, panelAttribute.get(key));
                }

                List<HashMap<String, String>> xFileNameGroup = new ArrayList<>();
                List<Bitmap> subBitmapList = new ArrayList<>();
                // Starts as null; the first combineBitmaps call receives null as its first bitmap
                // and the sheet grows with each frame.
                Bitmap bitmap = null;
                int WIDTH = rect.width(), HEIGHT = rect.height();
                for (int i = 0; i < fileName.length; i++) {
                    HashMap<String, String> xFileNameHash = new HashMap<>();
                    xFileNameHash.put("XFileName", fileName[i]);
                    xFileNameGroup.add(xFileNameHash);
                    Bitmap subBitmap = Main.loader.LoadImage(fileName[i]);
                    // Separate X and Y factors stretch each frame to exactly the first picture's
                    // box, without keeping aspect ratio. A 400x300 frame into 200x200 gives 0.5
                    // and about 0.667.
                    float scaleWidth = (float) rect.width() / subBitmap.getWidth();
                    float scaleHeight = (float) rect.height() / subBitmap.getHeight();
                    Log.i(DEV, "scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap scaledBitmap = Bitmap.createBitmap(subBitmap, 0, 0, subBitmap.getWidth(), subBitmap.getHeight(), matrix, true);
                    // Only the exact value "vertical" stacks frames vertically; any other value
                    // stacks them horizontally.
                    if (dict.get("Orientation").equals("vertical")) {
                        bitmap = FileOperation.combineBitmaps(bitmap, scaledBitmap, "VERTICAL", WIDTH, HEIGHT);
                    } else {
                        bitmap = FileOperation.combineBitmaps(bitmap, scaledBitmap, "horizontal", WIDTH, HEIGHT);
                    }

                    subBitmapList.add(subBitmap);

                }
                String dataName = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString();
                // The sources are recycled only after the combined sheet is written, and only when
                // a sheet was built.
                if (bitmap != null) {
                    BitmapOperation.saveBitmapToFile(bitmap, Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath, dataName + ".dat");
                    bitmap.recycle();
                    for (Bitmap tmpBitmap : subBitmapList) {
                        tmpBitmap.recycle();
                    }
                }
                dict.put("XFileName", dataName + ".jpg");
                dict.put("XFileNameList", xFileNameGroup);

                // Stored before messages 1 and 2, so a receiver of either already finds the
                // dictionary in the array.
                whiteboardObjectDictionaryArray.add(dict);
                handler.sendEmptyMessage(1);

                Message message = new Message();
                message.what = 2;
                message.obj = dict;

                handler.sendMessage(message);
            }
        }).start();

    }

    public void addSearchHand(int x, int y) {//放search hand

        // Uses the section's own dictionary, not a new one, and is drawn over the section at the
        // given point.
        SearchHandObject tmpObject = new SearchHandObject(context);
        tmpObject.setAttributeDictionary(sectionDictionary);
        tmpObject.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
        tmpObject.initial(layoutParams.width, layoutParams.height, x, y);
        addView(tmpObject);
    }

    @Override
    public void addErasingPicture(String filePath) {
        Rect rect = getPictureSize(filePath, true);

        // Keeps the name after the last "/" and swaps its extension for ".jpg": "dir/photo.png"
        // gives "photo.jpg". The name must contain a dot or the substring call throws.
        String xFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String dataFileName = xFileName.substring(0, xFileName.lastIndexOf(".")) + ".jpg";
        HashMap<String, Object> dict = new HashMap<>();

        // -1 for both coordinates means no drop point, so the picture is centred in the section.
        // Layout 1000 and width 200 give an X of 400.
        if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
            dict.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width()) / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height()) / 2);
        } else {
            dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
        }

        dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
        dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);
        dict.put("FormatterType", "Wellero.AddIns.Whiteboard.ErasingPictureObjectFormatter");
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("BackColor", "-16776961");
        dict.put("Name", "xxx");
        dict.put("PixelSize", "3");
        dict.put("Scale.X", "1.165364583");
        dict.put("Scale.Y", "1.165364583");
        dict.put("_CustomerCusor", "radioButtonDefault");
        dict.put("IsSelected", "0");
        dict.put("OrderIndex", "1");
        dict.put("Visible", "1");
        dict.put("BorderStyle", "Solid");
        dict.put("ShapeStyle", "Rectangle");
        dict.put("BorderColor", "16777215");
        dict.put("BorderWidth", "3");
        dict.put("ForeColor", "255");
        dict.put("Brush", "16777216");
        dict.put("RectangleOrderIndex", "0");
        dict.put("Alpha", "1");
        dict.put("XFileName", dataFileName);
        dict.put("Rotate", "0");
        dict.put("RectangleObjectId", "00000000-0000-0000-0000-000000000000");
        dict.put("IsVisibleOfAnimationInitial", "false");
        dict.put("AnimationTemplate", "");

        ErasingPictureObject erasingPictureObject = new ErasingPictureObject(context);
        erasingPictureObject.setAttributeDictionary(dict);
        erasingPictureObject.imageSection = (ImageSection) this;
        erasingPictureObject.initial(layoutParams.width, layoutParams.height);
        // Scaled right after initial so the stored bounds match the current section size before it
        // is shown.
        erasingPictureObject.reScaling(layoutParams.width, layoutParams.height);
        // A view whose bitmap failed to load is released and never enters any list, so a bad file
        // leaves no entry behind.
        if (erasingPictureObject.backgroundBitmap != null) {
            addViewByLayer(erasingPictureObject, dict);
            whiteBoardObjectList.add(erasingPictureObject);
            whiteboardObjectDictionaryArray.add(dict);
            // Also recorded as unsaved, so it is still reachable after being added and before a
            // save.
            Main.controller.unsavedExternalUserCreateObjectList.add(erasingPictureObject);
        } else {
            erasingPictureObject.release();
        }

    }

    public void addMaskObject() {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("FormatterType", "Wellero.AddIns.Whiteboard.MaskingRectangleObjectFormatter");
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("BackColor", "-16776961");

        // Bounds come from the controller's image section draw view, not from this instance, so
        // the mask follows the rectangle the user drew there.
        dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.imageSection.imageSectionDrawView.rect.left);
        dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.imageSection.imageSectionDrawView.rect.top);
        // Size is right minus left; a rect from 100 to 350 gives a width of 250.
        dict.put("BoundaryPoint.Bounds.Size.Width", Main.controller.imageSection.imageSectionDrawView.rect.right - Main.controller.imageSection.imageSectionDrawView.rect.left);
        dict.put("BoundaryPoint.Bounds.Size.Height", Main.controller.imageSection.imageSectionDrawView.rect.bottom - Main.controller.imageSection.imageSectionDrawView.rect.top);


        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);
        dict.put("Name", "xxx");
        dict.put("PixelSize", "3");
        dict.put("Scale.X", "1");
        dict.put("Scale.Y", "1");
        dict.put("_CustomerCusor", "radioButtonDefault");
        dict.put("IsSelected", "0");
        dict.put("OrderIndex", "1");
        dict.put("Visible", "1");
        dict.put("BorderStyle", "Solid");
        dict.put("ShapeStyle", "FillRectangle");
        dict.put("BorderWidth", "3");
        dict.put("BorderColor", "16777215");
        dict.put("ForeColor", "-16777216");
        // The same fill colour is stored under both "Brush" and "BrushColor".
        dict.put("Brush", Main.controller.imageSection.imageSectionDrawView.fillColor);
        dict.put("RectangleOrderIndex", "0");
        dict.put("Alpha", "1");
        dict.put("Rotate", "0");
        dict.put("BackgroundXFileName", "");
        dict.put("BrushColor", Main.controller.imageSection.imageSectionDrawView.fillColor);

        MaskObject maskObject = new MaskObject(context);
        // The page is set before initial, so the mask knows its page while it is being built.
        maskObject.page = page;
        maskObject.imageSection = this;
        maskObject.setAttributeDictionary(dict);
        maskObject.initial(layoutParams.width, layoutParams.height);
        addViewByLayer(maskObject, dict);
        whiteBoardObjectList.add(maskObject);
        whiteboardObjectDictionaryArray.add(dict);
    }

    @Override
    public void addExternalPicture(String filePath) {
        Rect rect = getPictureSize(filePath, true);

        String xFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String dataFileName = xFileName.substring(0, xFileName.lastIndexOf(".")) + ".jpg";
        HashMap<String, Object> dict = new HashMap<>();
        if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
            dict.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width()) / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height()) / 2);
        } else {
            dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
        }
        dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
        dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);

        dict.put("BackColor", "-16776961");
        dict.put("ForeColor", "255");
        dict.put("Name", "xxx");
        dict.put("PixelSize", "3");
        dict.put("Scale.X", "1.165364583");
        dict.put("Scale.Y", "1.165364583");
        dict.put("_CustomerCusor", "radioButtonDefault");
        dict.put("IsSelected", "0");
        dict.put("OrderIndex", "1");
        // Starts with Visible set to "0", unlike the other builders, which use "1".
        dict.put("Visible", "0");
        dict.put("BorderStyle", "Solid");
        dict.put("ShapeStyle", "Rectangle");
        dict.put("BorderColor", "16777215");
        dict.put("BorderWidth", "3");
        dict.put("Brush", "-16777216");
        dict.put("RectangleOrderIndex", "0");
        dict.put("isPictureDragObject", "0");
        dict.put("Alpha", "1");
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("XFileName", dataFileName);
        dict.put("Rotate", "0");

        // In edit mode the picture joins the whiteboard lists as a PictureObject. Otherwise it
        // becomes a PhotoObject kept in userCreateObjectList, and the page note and gallery are
        // refreshed.
        if (GlobalSetting.isEditBook) {
            dict.put("FormatterType", "Wellero.AddIns.Whiteboard.PictureObjectFormatter");
            PictureObject object = new PictureObject(this.context);
            object.imageSection = this;
            object.setAttributeDictionary(dict);
            object.intital(layoutParams.width, layoutParams.height);
            // Added only when a drawable loaded; otherwise the object is released and nothing is
            // recorded.
            if (object.pictureImage.getDrawable() != null) {
                addViewByLayer(object, dict);
                whiteBoardObjectList.add(object);
                whiteboardObjectDictionaryArray.add(dict);
                Main.controller.unsavedExternalUserCreateObjectList.add(object);
            } else {
                object.release();
            }
        } else {
            dict.put("FormatterType", "Wellero.AddIns.Whiteboard.PhotoObjectFormatter");
            PhotoObject object = new PhotoObject(this.context);
            object.imageSection = this;
            object.setAttributeDictionary(dict);
            object.initial(layoutParams.width, layoutParams.height);
            if (object.getBackground() != null) {
                addViewByLayer(object, dict);
                userCreateObjectList.add(object);
                // The note is sent before the gallery update, so the gallery is refreshed from the
                // notes that now include this photo.
                sendSinglePageNote();
                updateGalleryImageByNotes();
                Main.controller.unsavedExternalUserCreateObjectList.add(object);
            } else {
                object.release();
            }
        }

    }

    @Override
    public void addStampPicture(String filePath) {
        // Only left and top stay at 0; right and bottom are replaced below from the layout and the
        // file's proportions.
        Rect rect = new Rect(0, 0, 80, 80);

        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the image dimensions without decoding pixels; outWidth and outHeight feed the
        // aspect ratio.
        o.inJustDecodeBounds = true;

        int minValue = Math.min(layoutParams.width, layoutParams.height);

        // The stamp width is a sixth of the smaller layout side. A 900x600 layout gives 100.
        int max = minValue / 6;
        BitmapFactory.decodeFile(filePath, o);
        // Height over width. A 400x200 image gives 0.5, so a width of 100 yields a height of 50.
        float aspectRatio = (float) o.outHeight / o.outWidth;
        rect.right = max;
        rect.bottom = (int) (((float) max) * aspectRatio);

        String xFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        // Unlike the other builders, this one keeps a ".dat" extension. The name must contain a
        // dot.
        String dataFileName = xFileName.substring(0, xFileName.lastIndexOf(".")) + ".dat";

        HashMap<String, Object> dict = new HashMap<>();

        dict.put("FormatterType", "Wellero.AddIns.Whiteboard.StampObjectFormatter");
        // Stamps always centre on the external point, with no -1 fallback to the section centre.
        dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
        dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
        dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
        dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("XFileName", dataFileName);

        PictureObject object = new PictureObject(this.context);
        // Set before intital, so the object is built as a stamp from the first step.
        object.isStamp=true;
        object.imageSection = this;
        object.setAttributeDictionary(dict);

        object.intital(layoutParams.width, layoutParams.height);
        if (object.pictureImage.getDrawable() != null) {
            addViewByLayer(object, dict);
            whiteBoardObjectList.add(object);
            whiteboardObjectDictionaryArray.add(dict);
            Main.controller.unsavedExternalUserCreateObjectList.add(object);
        } else {
            object.release();
        }

    }

}
