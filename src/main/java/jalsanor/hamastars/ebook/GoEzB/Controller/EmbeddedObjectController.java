/*
 * Builds and fills the image-bearing child view of an embedded board object. It handles four
 * kinds: single picture, scrolling strip, slide show and 360-degree rotation, chosen either from
 * the object's stored attributes or by an add method the caller picks. Each path creates the
 * matching child view once and then loads bitmaps into that child's imageList on a new thread.
 * Each worker follows the same order: send 1 to the progress handler, load and possibly shrink the
 * bitmaps, post the first image's size and the type ordinal to the loaded handler, then send 0.
 * Picked files are written into the resource directory and tracked on the shared controller's
 * unsaved and to-be-deleted file lists.
 */
package jalsanor.hamastars.ebook.GoEzB.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.AddToAttriduteDictionary;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObjectBase;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.PictureObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.RotationObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.SlideShowObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;

/**
 * Holds only the Context. All per-object state lives on the EmbeddedObject passed to each method,
 * so one controller can serve many objects.
 */
public class EmbeddedObjectController
{
    /**
     * Used both to construct child views and, cast to Activity, to start the picker activities. It
     * must therefore be an Activity for the select methods. release() sets it to null.
     */
    private Context context = null;

    public EmbeddedObjectController(Context context)
    {
        this.context = context;
    }
    
    /**
     * Rebuilds the child view for an object whose attributes are already filled. The FormatterType
     * attribute selects one of four branches; any other value leaves the object untouched.
     * FormatterType and Rotation must be present in the attribute map, and for scroll objects
     * Looping and Paging too, because toString() is called on each value directly. Images are
     * appended to the child's imageList from the resource folder.
     */
    public void loadEmbeddedObjectyXML(final EmbeddedObject embeddedObject)
    {
        // The match is on the full formatter type string, so a value with a different namespace or
        // different casing falls through to the next branch.
        if (embeddedObject.getAttribute().get("FormatterType").toString().
                equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter"))
        {
            // The type is set before the worker starts, so the ordinal the worker later sends in
            // message.what is already the picture type.
            embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.picture;
            // The child view is created and added only once. A repeated call reuses it rather than
            // stacking a second view inside the object.
            if (embeddedObject.pictureObject == null)
            {
                embeddedObject.pictureObject = new PictureObject(context, embeddedObject);
                embeddedObject.addView(embeddedObject.pictureObject);
            }

            // Rotation is stored as text and parsed to a float that View.setRotation takes as
            // degrees. For example, "90" turns the child a quarter turn clockwise.
            embeddedObject.pictureObject.setRotation(
                    Float.parseFloat(embeddedObject.getAttribute().get("Rotation").toString()));

            //如果是圖片交互版型，則開啟一個加載工作。
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //開啟圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                    // Loading runs on this worker thread, between the show (1) and hide (0)
                    // progress messages. The UI is updated only through the two handlers.
                    loadEmbeddedObjectImageFromResourceFolder(embeddedObject, embeddedObject.pictureObject);

                    Message message = new Message();
                    // Only the first image's width and height are reported. The object therefore
                    // needs at least one file name, since get(0) is read right after loading.
                    message.arg1 = embeddedObject.pictureObject.imageList.get(0).getWidth();
                    message.arg2 = embeddedObject.pictureObject.imageList.get(0).getHeight();
                    // message.what carries the InteractiveType ordinal so the receiving handler
                    // can tell which kind of child just finished loading.
                    message.what = embeddedObject.currentInteractiveType.ordinal();
                    embeddedObject.objectLoadedHandler.sendMessage(message);

                    //關閉圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        else if (embeddedObject.getAttribute().get("FormatterType").toString().
                equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureScrollObjectFormatter"))
        {
            // Scroll objects come in three variants. Each variant is kept in its own field and
            // created on first use.
            embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.scroll;

            // Looping is checked before Paging, so when both attributes are "true" the looping
            // variant wins. Only the exact text "true" counts.
            if (embeddedObject.getAttribute().get("Looping").toString().equals("true"))
            {
                if (embeddedObject.pictureScrollLoopingObject == null)
                {
                    embeddedObject.pictureScrollLoopingObject = 
                            new PictureScrollLoopingObject(context, embeddedObject);
                    embeddedObject.addView(embeddedObject.pictureScrollLoopingObject);
                }
                // The pointer names whichever scroll variant is active, so the rotation, loading
                // and message code below can treat all three the same way.
                embeddedObject.pictureScrollObjectPointer = embeddedObject.pictureScrollLoopingObject;
            }
            else if (embeddedObject.getAttribute().get("Paging").toString().equals("true"))
            {
                if (embeddedObject.pictureScrollPagingObject == null)
                {
                    embeddedObject.pictureScrollPagingObject = 
                            new PictureScrollPagingObject(context, embeddedObject);
                    embeddedObject.addView(embeddedObject.pictureScrollPagingObject);
                }
                embeddedObject.pictureScrollObjectPointer = embeddedObject.pictureScrollPagingObject;
            }
            else
            {
                // When neither Looping nor Paging is "true", the plain scroll base class is used.
                if (embeddedObject.pictureScrollNormalObject == null)
                {
                    embeddedObject.pictureScrollNormalObject =
                            new PictureScrollObjectBase(context, embeddedObject);
                    embeddedObject.addView(embeddedObject.pictureScrollNormalObject);
                }
                embeddedObject.pictureScrollObjectPointer = embeddedObject.pictureScrollNormalObject;
            }

            // The rotation is applied to the active scroll variant only, through the pointer
            // chosen above.
            embeddedObject.pictureScrollObjectPointer.setRotation(
                        Float.parseFloat(embeddedObject.getAttribute().get("Rotation").toString()));

            //如果是卷軸圖片交互版型，則開啟一個加載工作。
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //開啟圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                    // The pointer is read inside the thread. Because of that, it must not be
                    // switched to another variant before this worker has run.
                    loadEmbeddedObjectImageFromResourceFolder(embeddedObject,
                            embeddedObject.pictureScrollObjectPointer);

                    Message message = new Message();
                    // As with pictures, the first image of the active scroll variant gives the
                    // size that is reported.
                    message.arg1 = embeddedObject.pictureScrollObjectPointer.imageList.get(0).getWidth();
                    message.arg2 = embeddedObject.pictureScrollObjectPointer.imageList.get(0).getHeight();
                    message.what = embeddedObject.currentInteractiveType.ordinal();
                    embeddedObject.objectLoadedHandler.sendMessage(message);

                    //關閉圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        else if (embeddedObject.getAttribute().get("FormatterType").toString().
                equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.SlideShowObjectFormatter"))
        {
            // The slide-show branch follows the same create-once, rotate, then load pattern as the
            // picture branch.
            embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.slideShow;
            if (embeddedObject.slideShowObject == null)
            {
                embeddedObject.slideShowObject = new SlideShowObject(context, embeddedObject);
                embeddedObject.addView(embeddedObject.slideShowObject);
            }

            embeddedObject.slideShowObject.setRotation(
                    Float.parseFloat(embeddedObject.getAttribute().get("Rotation").toString()));

            //如果是圖片輪播交互版型，則開啟一個加載工作。
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //開啟圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                    // Bitmaps go into the slide-show child's own imageList.
                    loadEmbeddedObjectImageFromResourceFolder(embeddedObject, embeddedObject.slideShowObject);

                    Message message = new Message();
                    message.arg1 = embeddedObject.slideShowObject.imageList.get(0).getWidth();
                    message.arg2 = embeddedObject.slideShowObject.imageList.get(0).getHeight();
                    message.what = embeddedObject.currentInteractiveType.ordinal();
                    embeddedObject.objectLoadedHandler.sendMessage(message);

                    //關閉圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        else if (embeddedObject.getAttribute().get("FormatterType").toString().
                equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.RotationObjectFormatter"))
        {
            // The rotation branch follows the same create-once, rotate, then load pattern as the
            // picture branch.
            embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.rotation;
            if (embeddedObject.rotationObject == null)
            {
                embeddedObject.rotationObject = new RotationObject(context, embeddedObject);
                embeddedObject.addView(embeddedObject.rotationObject);
            }
            
            embeddedObject.rotationObject.setRotation(
                    Float.parseFloat(embeddedObject.getAttribute().get("Rotation").toString()));

            //如果是圖片旋轉交互版型，則開啟一個加載工作。
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //開啟圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                    // Bitmaps go into the rotation child's own imageList.
                    loadEmbeddedObjectImageFromResourceFolder(embeddedObject, embeddedObject.rotationObject);

                    Message message = new Message();
                    message.arg1 = embeddedObject.rotationObject.imageList.get(0).getWidth();
                    message.arg2 = embeddedObject.rotationObject.imageList.get(0).getHeight();
                    message.what = embeddedObject.currentInteractiveType.ordinal();
                    embeddedObject.objectLoadedHandler.sendMessage(message);

                    //關閉圖片等待指示畫面
                    embeddedObject.progressDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    //從Resource資料夾讀取圖片列表
    public void loadEmbeddedObjectImageFromResourceFolder(EmbeddedObject attachedEmbeddedObject, EmbeddedObjectBase embeddedObjectTarget)
    {
        // File names are appended straight after the trailing separator. For example, a target
        // directory "/x" and resource directory "res" give "/x/res/" + "a.dat".
        String resourcePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        // Names come from the attached object, but the bitmaps are stored on embeddedObjectTarget,
        // which is the child view being filled.
        String[] fileNameList = attachedEmbeddedObject.getFileNameList();

        for (int i = 0; i < fileNameList.length; i++)
        {
            // Each file is decoded in full first. It is only shrunk afterwards, if at all.
            Bitmap bitMap = BitmapOperation.getBitMap(resourcePath + fileNameList[i]);
            //如果圖片大小大於顯示區域則壓縮
            if (bitMap.getWidth() > attachedEmbeddedObject.getLayoutParams().width &&
                    bitMap.getHeight() > attachedEmbeddedObject.getLayoutParams().height)
            {
                // Shrinking happens only when the bitmap is larger than the layout in both width
                // and height. For example, a 2000x500 image in an 800x600 layout is kept as is,
                // because 500 does not exceed 600.
                bitMap = BitmapOperation.zoomBitmap(bitMap,
                        attachedEmbeddedObject.getLayoutParams().width,
                        attachedEmbeddedObject.getLayoutParams().height);
            }
            // The list is appended to, not cleared, so any bitmaps already present stay ahead of
            // the new ones.
            embeddedObjectTarget.imageList.add(bitMap);
        }
    }

    //將圖片集中交互物件加入至交互版參考座標中
    public void addPictureToInteractiveBoard(final String[] filePathList,
            final EmbeddedObject embeddedObject)
    {
        // The type is set to none before releaseObject() and only set to picture afterwards, so
        // the release runs while the object has no interactive type.
        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.none;
        //釋放所有子物件
        embeddedObject.releaseObject();

        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.picture;

        // The child is created only if absent, so a picture view kept from earlier is reused.
        if (embeddedObject.pictureObject == null)
        {
            embeddedObject.pictureObject = new PictureObject(context, embeddedObject);
            embeddedObject.addView(embeddedObject.pictureObject);
        }

        //如果是圖片交互版型，則開啟一個加載工作。
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //開啟圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                // Picked files are re-encoded into the resource folder under freshly generated
                // names. The returned names are in the same order as filePathList.
                String[] addedFileNameList = loadImageListFromSDCard(
                        filePathList, embeddedObject, embeddedObject.pictureObject);

                //添加圖片屬性集合至交互版屬性集合中
                if (embeddedObject.parentInteractiveBoardStyleObject != null)
                {
                    // Only the first generated name is recorded, because a picture object shows
                    // one image. The record is made only when the object has a parent board style
                    // object. It uses the object's index in that parent and the current slice.
                    AddToAttriduteDictionary.getSelf().addPicture(addedFileNameList[0],
                            embeddedObject,
                            embeddedObject.indexOfParentBoard,
                            Main.controller.CurrentSlice,
                            embeddedObject.parentInteractiveBoardStyleObject.getAttribute());
                }

                Message message = new Message();
                message.arg1 = embeddedObject.pictureObject.imageList.get(0).getWidth();
                message.arg2 = embeddedObject.pictureObject.imageList.get(0).getHeight();
                message.what = embeddedObject.currentInteractiveType.ordinal();
                embeddedObject.objectLoadedHandler.sendMessage(message);

                //關閉圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    //將圖片卷軸交互物件加入至交互版參考座標中
    public void addPictureScrollToInteractiveBoard(final String[] filePathList,
            final HashMap<String, Object> attr,
            final EmbeddedObject embeddedObject)
    {
        //釋放所有子物件
        embeddedObject.delete();

        // Unlike the picture, slide-show and rotation add methods, this one clears the object with
        // delete() and does not pass through the none type first.
        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.scroll;

        // The attribute values are compared with Object.equals against the String "true", so a
        // Boolean true stored in attr would not select looping.
        if (attr.get("Looping").equals("true"))
        {
            if (embeddedObject.pictureScrollLoopingObject == null)
            {
                embeddedObject.pictureScrollLoopingObject = 
                        new PictureScrollLoopingObject(context, embeddedObject);
                embeddedObject.addView(embeddedObject.pictureScrollLoopingObject);
            }
            // As in loadEmbeddedObjectyXML, the pointer records which scroll variant the worker
            // below must fill.
            embeddedObject.pictureScrollObjectPointer = embeddedObject.pictureScrollLoopingObject;
        }
        else if (attr.get("Paging").equals("true"))
        {
            if (embeddedObject.pictureScrollPagingObject == null)
            {
                embeddedObject.pictureScrollPagingObject = 
                        new PictureScrollPagingObject(context, embeddedObject);
                embeddedObject.addView(embeddedObject.pictureScrollPagingObject);
            }
            embeddedObject.pictureScrollObjectPointer = embeddedObject.pictureScrollPagingObject;
        }
        else
        {
            if (embeddedObject.pictureScrollNormalObject == null)
            {
                embeddedObject.pictureScrollNormalObject =
                        new PictureScrollObjectBase(context, embeddedObject);
                embeddedObject.addView(embeddedObject.pictureScrollNormalObject);
            }
            embeddedObject.pictureScrollObjectPointer = embeddedObject.pictureScrollNormalObject;
        }

        //如果是圖片卷軸交互版型，則開啟一個加載工作。
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //開啟圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                // New bitmaps are added to whichever scroll variant the pointer selected before
                // the thread started.
                String[] addedFileNameList = loadImageListFromSDCard(
                        filePathList, embeddedObject, embeddedObject.pictureScrollObjectPointer);

                // All generated names are recorded, together with attr. The parent board style
                // object is passed without a null check here.
                AddToAttriduteDictionary.getSelf().addPictureScroll(addedFileNameList,
                        embeddedObject, embeddedObject.parentInteractiveBoardStyleObject, attr);

                Message message = new Message();
                message.arg1 = embeddedObject.pictureScrollObjectPointer.imageList.get(0).getWidth();
                message.arg2 = embeddedObject.pictureScrollObjectPointer.imageList.get(0).getHeight();
                message.what = embeddedObject.currentInteractiveType.ordinal();
                embeddedObject.objectLoadedHandler.sendMessage(message);

                //關閉圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    //將圖片輪播交互物件加入至交互版參考座標中
    public void addSlideShowToInteractiveBoard(final String[] filePathList, final HashMap<String, Object> attr,
            final EmbeddedObject embeddedObject)
    {
        // The type is reset to none before releaseObject() and set to slideShow only afterwards,
        // as in the picture path.
        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.none;
        //釋放所有子物件
        embeddedObject.releaseObject();

        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.slideShow;

        if (embeddedObject.slideShowObject == null)
        {
            embeddedObject.slideShowObject = new SlideShowObject(context, embeddedObject);
            embeddedObject.addView(embeddedObject.slideShowObject);
        }

        //如果是圖片輪播交互版型，則開啟一個加載工作。
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //開啟圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                // Picked files are saved under new resource names and their bitmaps are added to
                // the slide-show child.
                String[] addedFileNameList = loadImageListFromSDCard(
                        filePathList, embeddedObject, embeddedObject.slideShowObject);

                //添加圖片屬性集合至交互版屬性集合中
                AddToAttriduteDictionary.getSelf().addSlideShow(addedFileNameList,
                        embeddedObject, embeddedObject.parentInteractiveBoardStyleObject, attr);

                // The first slide's size is reported to the loaded handler.
                Message message = new Message();
                message.arg1 = embeddedObject.slideShowObject.imageList.get(0).getWidth();
                message.arg2 = embeddedObject.slideShowObject.imageList.get(0).getHeight();
                message.what = embeddedObject.currentInteractiveType.ordinal();
                embeddedObject.objectLoadedHandler.sendMessage(message);

                //關閉圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    //將圖片旋轉交互物件加入至交互版參考座標中
    public void addRotationToInteractiveBoard(final String[] filePathList,
            final HashMap<String, Object> attr,
            final EmbeddedObject embeddedObject)
    {
        // The type is reset to none before releaseObject() and set to rotation only afterwards, as
        // in the picture path.
        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.none;
        //釋放所有子物件
        embeddedObject.releaseObject();

        embeddedObject.currentInteractiveType = EmbeddedObject.InteractiveType.rotation;

        if (embeddedObject.rotationObject == null)
        {
            embeddedObject.rotationObject = new RotationObject(context, embeddedObject);
            embeddedObject.addView(embeddedObject.rotationObject);
        }
        //如果是圖片旋轉版型，則開啟一個加載工作。
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //開啟圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                // Each picked frame is saved and its bitmap is added to the rotation child.
                String[] addedFileNameList = loadImageListFromSDCard(
                        filePathList, embeddedObject, embeddedObject.rotationObject);

                //添加圖片屬性集合至交互版屬性集合中
                AddToAttriduteDictionary.getSelf().addRotation(addedFileNameList, 
                        embeddedObject, embeddedObject.parentInteractiveBoardStyleObject, attr);

                // The first frame's size is reported to the loaded handler.
                Message message = new Message();
                message.arg1 = embeddedObject.rotationObject.imageList.get(0).getWidth();
                message.arg2 = embeddedObject.rotationObject.imageList.get(0).getHeight();
                message.what = embeddedObject.currentInteractiveType.ordinal();
                embeddedObject.objectLoadedHandler.sendMessage(message);

                //關閉圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    //從所選路徑讀取所有圖片並儲存至暫存資料夾
    private String[] loadImageListFromSDCard(final String[] filePathList, final EmbeddedObject embeddedObject,
            final EmbeddedObjectBase embeddedObjectTarget)
    {
        // This is the same resource folder that loadEmbeddedObjectImageFromResourceFolder later
        // reads, so saved files can be found again by name alone.
        String resourcePath = Config.getTargetDirectoryPath() + File.separator + 
                Config.ResourceDirectoryPath + File.separator;
        // The result has one slot per picked path, filled in order.
        String[] addedFileNameList = new String[filePathList.length];

        for (int i = 0; i < filePathList.length; i++)
        {
            // Names follow "pic_<slice>_<uuid>.dat". For example, slice 3 gives "pic_3_" followed
            // by a random UUID and ".dat". The random UUID keeps names from colliding with earlier
            // files.
            String savedName = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
            addedFileNameList[i] = savedName;
            
            // The picked file is read from its original location. Only the possibly shrunk copy is
            // written to the resource folder.
            Bitmap bitMap = BitmapOperation.getBitMap(filePathList[i]);
            //如果圖片大小大於顯示區域則壓縮
            if (bitMap.getWidth() > embeddedObject.getLayoutParams().width &&
                    bitMap.getHeight() > embeddedObject.getLayoutParams().height)
            {
                // The same rule applies here: shrink only when both dimensions exceed the layout.
                // The shrunk version is also the one that gets saved.
                bitMap = BitmapOperation.zoomBitmap(bitMap,
                        embeddedObject.getLayoutParams().width,
                        embeddedObject.getLayoutParams().height);
            }
            //將圖片儲存至暫存資料夾
            BitmapOperation.saveBitmapToFile(bitMap, resourcePath, savedName);
            //將圖片暫存資料夾列入等待新增之外部清單
            Main.controller.unsavedExternalFileList.add(new File(resourcePath + addedFileNameList[i]));
            // The bitmap that was saved is the same instance placed in the target's imageList.
            embeddedObjectTarget.imageList.add(bitMap);
        }

        // These names are what callers pass on to AddToAttriduteDictionary.
        return addedFileNameList;
    }

    //選擇加入至互動物件(全圖選取)
    public void selectePictureToAddInteractiveBoard(EmbeddedObject currentEmbeddedObject)
    {
        // The target object is kept on the shared controller before the picker activity is
        // launched.
        Main.controller.goezbController.currentEmbeddedObject = currentEmbeddedObject;
        
        // The action string is built from the configured package name. Request code 250 marks a
        // single-picture pick.
        Intent intent = new Intent(Config.PackageName + ".ACTION_PICK");
        ((Activity)context).startActivityForResult(intent, 250);
    }

    //選擇加入至互動物件(卷軸選取)
    public void selectePictureScrollToAddInteractiveBoard(EmbeddedObject currentEmbeddedObject)
    {
        Main.controller.goezbController.currentEmbeddedObject = currentEmbeddedObject;
        
        // Request code 251 marks a multiple pick for a scroll object.
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity)context).startActivityForResult(intent, 251);
    }

    //選擇加入至互動物件(輪播選取)
    public void selecteSlideShowToAddInteractiveBoard(EmbeddedObject currentEmbeddedObject)
    {
        Main.controller.goezbController.currentEmbeddedObject = currentEmbeddedObject;
        
        // Request code 252 marks a multiple pick for a slide show.
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity)context).startActivityForResult(intent, 252);
    }

    //選擇加入至互動物件(360度旋轉選取)
    public void selecteRotationToAddInteractiveBoard(EmbeddedObject currentEmbeddedObject)
    {
        Main.controller.goezbController.currentEmbeddedObject = currentEmbeddedObject;
        
        // Request code 253 marks a multiple pick for a rotation object.
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity)context).startActivityForResult(intent, 253);
    }

    //編輯交互物件(選擇操作完畢時)
    public void editEmbeddedObject(final String[] filePathList, final EmbeddedObject embeddedObject)
    {
        // A null or empty selection leaves the object as it is. Because of this, the matching loop
        // below always reaches at least one path.
        if (filePathList == null || filePathList.length == 0)
        {
            return;
        }

        // The child whose image list will be replaced is chosen from the current interactive type.
        // A resource id of 0 removes any background drawable.
        EmbeddedObjectBase base = null;

        if (embeddedObject.currentInteractiveType.equals(EmbeddedObject.InteractiveType.picture))
        {
            base = embeddedObject.pictureObject;
            embeddedObject.pictureObject.setBackgroundResource(0);
        }
        else if (embeddedObject.currentInteractiveType.equals(EmbeddedObject.InteractiveType.scroll))
        {
            base = embeddedObject.pictureScrollObjectPointer;

            // A scroll object shows one child per image in pictureListContainer, so each child's
            // background is cleared in turn.
            for (int i = 0; i < embeddedObject.pictureScrollObjectPointer.pictureListContainer.getChildCount(); i++)
            {
                embeddedObject.pictureScrollObjectPointer.pictureListContainer.
                        getChildAt(i).setBackgroundResource(0);
            }
        }
        else if (embeddedObject.currentInteractiveType.equals(EmbeddedObject.InteractiveType.slideShow))
        {
            base = embeddedObject.slideShowObject;

            // A slide show uses two image views, the current one and the fading one. Both
            // backgrounds are cleared.
            embeddedObject.slideShowObject.currentImage.setBackgroundResource(0);
            embeddedObject.slideShowObject.fadingImage.setBackgroundResource(0);
        }
        else if (embeddedObject.currentInteractiveType.equals(EmbeddedObject.InteractiveType.rotation))
        {
            base = embeddedObject.rotationObject;
            embeddedObject.rotationObject.setBackgroundResource(0);
        }

        // The anonymous Runnable needs an effectively final reference to the chosen child.
        final EmbeddedObjectBase finalEmbeddedObjectBase = base;

        //開啟一個加載工作。
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //開啟圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(1);

                // The path ends with a separator, so an original name joined to it forms a full
                // path to compare against the picked paths.
                String resourcePath = Config.getTargetDirectoryPath() + File.separator +
                        Config.ResourceDirectoryPath + File.separator;

                //將原有圖片和新選取的圖片比對，從原有圖片中找出不在新選取圖片中者
                String[] originalFileNameList = embeddedObject.getFileNameList();

                // Each original file is kept if some picked path equals its full path. Otherwise
                // it is marked for deletion when the scan reaches the last picked index. For
                // example, with originals [a, b] and picks [res/a, /sd/c], a matches at j=0 and is
                // kept. b fails at both j=0 and j=1, so it is added to the delete list.
                for (int i = 0; i < originalFileNameList.length; i++)
                {
                    for (int j = 0; j < filePathList.length; j++)
                    {
                        if (!filePathList[j].equals(resourcePath + originalFileNameList[i]))
                        {
                            //如果新舊圖片比對結束後還是找不到任何吻合者，則將之列為刪除清單
                            if (j == filePathList.length - 1)
                            {
                                File deletedFile = new File(resourcePath + originalFileNameList[i]);
                                //刪除該附加檔案路徑
                                Main.controller.shouldBeDeletedExternalFileList.add(deletedFile);
                            }
                        }
                        else
                        {
                            break;//該圖片已存在無須新增
                        }
                    }
                }

                //將所有選取的檔案列入圖片清單
                List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                // The new FileNameList value is built as comma-separated names, in the order the
                // files were picked.
                String addedFileNameList = "";
                for (int i = 0; i < filePathList.length; i++)
                {
                    if (i > 0)
                    {
                        addedFileNameList = addedFileNameList + ",";
                    }
                    String filePath = "";
                    //如果使用者選擇相同檔案則不重新回復至暫存區
                    if (filePathList[i].contains(resourcePath))
                    {
                        filePath = filePathList[i];
                        addedFileNameList = addedFileNameList + filePathList[i].substring(
                                filePathList[i].lastIndexOf(File.separator) + 1);
                    }
                    else
                    {
                        //如果使用者選擇外來圖片則回復至暫存區，並列入待儲存清單
                        //產生新檔名
                        String newFileName = "pic_" + Main.controller.CurrentSlice + "_" +
                                UUID.randomUUID().toString() + ".dat";
                        //SD資料夾圖片路徑轉圖片暫存資料夾
                        filePath = resourcePath + newFileName;

                        // An external file gets a fresh "pic_<slice>_<uuid>.dat" name. It is
                        // copied byte for byte rather than re-encoded, and then added to the
                        // unsaved list.
                        addedFileNameList = addedFileNameList + newFileName;
                        //複製檔案至暫存資料夾
                        FileOperation.copyFile(filePathList[i], filePath);
                        Main.controller.unsavedExternalFileList.add(new File(filePath));
                    }
                    //透過暫存圖片路徑尋訪該圖片
                    Bitmap bitMap = BitmapOperation.getBitMap(filePath);
                    //如果圖片大小大於顯示區域則壓縮
                    if (bitMap.getWidth() > embeddedObject.getLayoutParams().width
                            && bitMap.getHeight() > embeddedObject.getLayoutParams().height)
                    {
                        bitMap = BitmapOperation.zoomBitmap(bitMap,
                                embeddedObject.getLayoutParams().width,
                                embeddedObject.getLayoutParams().height);
                    }
                    // Each bitmap is decoded from the resource-folder path, which is either the
                    // reused file or the copy just made, and is shrunk only if both dimensions
                    // exceed the layout.
                    bitmapList.add(bitMap);
                }

                //將圖示列表置換
                List<Bitmap> oriBitmapList = new ArrayList<Bitmap>();
                // The old bitmaps are copied into a separate list first, so they can be recycled
                // after the new ones are in place.
                if (finalEmbeddedObjectBase.imageList != null)
                {
                    for (int i = 0; i < finalEmbeddedObjectBase.imageList.size(); i++)
                    {
                        oriBitmapList.add(finalEmbeddedObjectBase.imageList.get(i));
                    }
                }

                //判斷是否需要初始化
                if (finalEmbeddedObjectBase.imageList == null)
                {
                    // A child whose imageList is still null gets a new empty list before the swap.
                    finalEmbeddedObjectBase.imageList = new ArrayList<Bitmap>();
                }

                // The list is cleared and refilled, not replaced, so any holder of the same list
                // object sees the new images.
                finalEmbeddedObjectBase.imageList.clear();
                for (int i = 0; i < bitmapList.size(); i++)
                {
                    finalEmbeddedObjectBase.imageList.add(bitmapList.get(i));
                }
                bitmapList.clear();

                for (int i = 0; i < oriBitmapList.size(); i++)
                {
                    // The old bitmaps are recycled only after the new ones have been swapped in,
                    // so imageList never holds a recycled bitmap.
                    oriBitmapList.get(i).recycle();
                }
                oriBitmapList.clear();
                
                //更新檔名清單屬性
                embeddedObject.getAttribute().put("FileNameList", addedFileNameList);

                // By this point FileNameList holds the comma-joined names, for example
                // "pic_3_x.dat,pic_3_y.dat". The first of the new images gives the reported size.
                Message message = new Message();
                message.arg1 = finalEmbeddedObjectBase.imageList.get(0).getWidth();
                message.arg2 = finalEmbeddedObjectBase.imageList.get(0).getHeight();
                message.what = embeddedObject.currentInteractiveType.ordinal();
                embeddedObject.objectLoadedHandler.sendMessage(message);

                //關閉圖片等待指示畫面
                embeddedObject.progressDialogHandler.sendEmptyMessage(0);
            }
        }).start();
    }
    
    //釋放控制器
    public void release()
    {
        // After release, the constructors and the startActivityForResult calls above no longer
        // have a Context to use.
        context = null;
    }
}
