/*
 * Builds a draggable popup window inside a RelativeLayout that shows a bold title, an HTML text
 * block, a close button and a picture strip, with all geometry read from an attribute map. The
 * caller sets the map, the intro object and the parent view, then calls initial. initial records
 * the parent size and runs parseXml, which fills the geometry fields and layout params and ends by
 * calling buildWindow to create and add the child views. Version "2.0" places each box as a
 * fraction of InitialTargetSize; any other version uses fixed built-in pixel boxes, shrunk to fit
 * the parent. Afterwards reScaling refits everything from the stored values, onTouchEvent drags
 * the window within the parent, and the close listener removes IntroductionView children from the
 * parent view.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Implements ScaleAbleObject through reScaling. The GestureDetector.OnGestureListener methods
 * below all return false or do nothing, so all touch handling is in onTouchEvent.
 */
public class IntroductionView extends RelativeLayout implements ScaleAbleObject, GestureDetector.OnGestureListener {
    Context context;
    /**
     * Model of this introduction. The close listener sets its visible flag to false, so setIntro
     * must be called before the close button can be tapped.
     */
    IntroductionObject intro;
    /**
     * The window's own layout params, shared by parseXml, reScaling and onTouchEvent, which all
     * write its margins and size in place.
     */
    public RelativeLayout.LayoutParams layoutParams;
    /**
     * Parent size used as the drag bounds in onTouchEvent. It is set in initial and refreshed by
     * reScaling.
     */
    public int currentWidth, currentHeight;
    /**
     * Raw screen coordinates of the previous touch event, so each move applies only the change
     * since the last one.
     */
    private float lastX, lastY;
    public ViewGroup parentView;
    
    public int parentWidth = 0;
    public int parentHeight = 0;
    /**
     * Parent width captured once in initial. reScaling divides the new width by it to get scaX,
     * the factor for fonts and for all version-1 child boxes.
     */
    private int initialParentWidth = 0;
    /**
     * Attributes read from the book's XML, keyed by dotted names such as Window.Location.X.
     * parseXml reads them with toString and parseDouble, so the map must be set before initial and
     * the keys the chosen version reads must be present.
     */
    protected HashMap<String, Object> attributeDictionary;

    /**
     * Window geometry: raw attribute values for version 2, and built-in pixel sizes, possibly
     * shrunk, for other versions.
     */
    private double WindowX;
    private double WindowY;
    private double WindowWidth;
    private double WindowHeight;
    /**
     * Child boxes are in the XML's InitialTargetSize units for version 2, and in pixels relative
     * to the window's top-left corner for other versions, because every child is added to this
     * layout.
     */
    private double TitleX;
    private double TitleY;
    private double TitleWidth;
    private double TitleHeight;
    private double TitleFontSize;
    private double CloseButtonX;
    private double CloseButtonY;
    private double CloseButtonWidth;
    private double CloseButtonHeight;
    private double TextX;
    private double TextY;
    private double TextWidth;
    private double TextHeight;
    /**
     * Text size passed to TextView.setTextSize. Only the version-1 shrink in scaleOtherPara
     * changes the stored value; reScaling multiplies it by scaX without storing the result.
     */
    private double TextFontSize = 14;
    /**
     * In version 2 these are overwritten at the end of parseXml with pixel values for the current
     * parent, which is the form handed to PictureScrollObject.parseXml.
     */
    private double ImageX;
    private double ImageY;
    private double ImageWidth;
    private double ImageHeight;

    /**
     * Window position and size as fractions of the parent. Version 2 divides by InitialTargetSize,
     * version 1 divides by the parent size after centring, and dragging rewrites scaleX and
     * scaleY. reScaling multiplies them by the new parent size.
     */
    private double scaleX;
    private double scaleY;
    private double scaleW;
    private double scaleH;
    /**
     * Child-box fractions of InitialTargetSize. They are filled only in version 2 and reused by
     * reScaling.
     */
    private double scaleTitleX;
    private double scaleTitleY;
    private double scaleTitleW;
    private double scaleTitleH;
    private double scaleImageX;
    private double scaleImageY;
    private double scaleImageW;
    private double scaleImageH;
    private double scaleTextX;
    private double scaleTextY;
    private double scaleTextW;
    private double scaleTextH;
    private double scaleCloseX;
    private double scaleCloseY;
    private double scaleCloseW;
    private double scaleCloseH;

    /**
     * ARGB colour passed to setTextColor. A value of 0 from the XML becomes opaque black.
     */
    private int TitleFontColor;
    /**
     * Gravity.CENTER for the version-1 looping layout, LEFT otherwise.
     */
    private int TitleGravity;

    private String Title;
    private String Text;
    /**
     * When true, the picture strip is built in looping mode and version 1 uses the larger window.
     * It is forced to false whenever Paging is true.
     */
    private boolean Looping = false;
    private boolean Paging;
    private String Identifier;
    /**
     * When 0, buildWindow calls setUseSizeDisable on a non-looping picture strip; looping strips
     * always get that call.
     */
    private int Size;
    private String PathFileName;
    /**
     * Only the exact string "2.0" selects the fractional layout. Any other value, including this
     * default, takes the built-in layout path.
     */
    private String Version = "1.0";
    /**
     * Image paths loaded through setBackGroud; they are read only in version 2.
     */
    private String BackgroundImage;
    private String CloseButtonImage;
    /**
     * Created in both branches of buildWindow, so it is non-null once initial has run. Close
     * listeners send its handler a message and release it.
     */
    public PictureScrollObject pictureScrollObject;
    RelativeLayout.LayoutParams titleLayout;
    RelativeLayout.LayoutParams Arrow1Layout;
    RelativeLayout.LayoutParams Arrow2Layout;
    RelativeLayout.LayoutParams closeButtonLayout;
    RelativeLayout.LayoutParams textLayout;

    /**
     * Built only on non-tablet platforms, by setTextView. On tablets webObject holds the text
     * instead and this stays null.
     */
    TextView textView;
    /**
     * Created in buildWindow. reScaling dereferences it without a check, so reScaling must not run
     * before initial.
     */
    TextView titleView;
    private HtmlScriptObject webObject;
    /**
     * Tag passed to DebugMessage.informationLog.
     */
    final String DEV = "IntroductionView";
   

    /**
     * Only stores the context; nothing is laid out until initial runs.
     */
    public IntroductionView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Entry point after the setters. It records the parent size both as the current drag bounds
     * and as the base width for later rescaling, then builds everything through parseXml. Each
     * call adds another set of child views, so it belongs once per instance.
     */
    public void initial(int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.initialParentWidth = parentWidth;
        this.currentWidth = parentWidth;
        this.currentHeight = parentHeight;
        parseXml();
    }

    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
       
        this.attributeDictionary = attributeDictionary;
    }

    /**
     * Used only by the close listener, which removes IntroductionView children from this group.
     */
    public void setParentView(ViewGroup viewGroup) {
        this.parentView = viewGroup;
    }

    public void setIntro(IntroductionObject intro) {
       
        this.intro = intro;
    }

    /**
     * Reads the attribute map into the geometry fields and the four layout params, then tags the
     * view with Identifier, applies layoutParams and calls buildWindow. Looping, Paging, Size and
     * Version are optional. Both branches read Identifier, Title, Text and PathFileName, and the
     * version-2 branch reads all its other keys, without null checks, so a missing key throws
     * NullPointerException and a non-numeric value throws NumberFormatException.
     */
    public void parseXml() {
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams = lp; // 這樣layoutParams就可以run time變動了
        // Starting sizes equal the built-in looping title, the looping close button and the
        // non-looping text box. Version 2 overwrites all three; version 1 overwrites the title and
        // close button but keeps textLayout's 314x163 size.
        titleLayout = new RelativeLayout.LayoutParams(627, 36);
        closeButtonLayout=new RelativeLayout.LayoutParams(40,40);
        textLayout=new RelativeLayout.LayoutParams(314,163);


        if (attributeDictionary.get("Version") != null) {
            Version = attributeDictionary.get("Version").toString();
        }

        if (attributeDictionary.get("Looping") != null) {
            Looping = attributeDictionary.get("Looping").toString().equals("true");
        }
        if (attributeDictionary.get("Paging") != null) {
            Paging = attributeDictionary.get("Paging").toString().equals("true");
            
        }
        if (attributeDictionary.get("Size") != null) {
            // Parsed as a double then truncated, so "2.7" gives 2 and "0.5" gives 0.
            Size = (int) Double.parseDouble(attributeDictionary.get("Size").toString());
            
        }
        if (Paging) { // 如果是阅读页，就不用Looping
            Looping = false;
        }
        
        //打开Xml的版本

        if (Version.equals("2.0")) {
            DebugMessage.informationLog(DEV,"parseXml","版本2");
            // Each fraction is the XML coordinate over InitialTargetSize. For example, X 100 with
            // a target width of 1000 gives 0.1, which is 80 px on an 800 px parent.
            scaleX = Double.parseDouble(attributeDictionary.get("Window.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("Window.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            
            scaleW = Double.parseDouble(attributeDictionary.get("Window.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("Window.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            Identifier = attributeDictionary.get("Identifier").toString();

            PathFileName = attributeDictionary.get("PathFileName").toString();

            WindowX = Double.parseDouble(attributeDictionary.get("Window.Location.X").toString());
            WindowY = Double.parseDouble(attributeDictionary.get("Window.Location.Y").toString());
            WindowWidth = Double.parseDouble(attributeDictionary.get("Window.Size.Width").toString());
            WindowHeight = Double.parseDouble(attributeDictionary.get("Window.Size.Height").toString());

            // The check parses the raw attributes again. A window at X or Y of 0 or less is
            // centred using the raw Window.Size values against the real parent size, replacing the
            // fractions from InitialTargetSize. For example, width 400 on an 800 px parent gives
            // WindowX 200 and scaleX 0.25.
            if (Double.parseDouble(attributeDictionary.get("Window.Location.X").toString())<=0||Double.parseDouble(attributeDictionary.get("Window.Location.Y").toString())<=0){//位置未设定时置于屏幕正中间
                WindowX=parentWidth/2.0-WindowWidth/2.0;
                WindowY=parentHeight/2.0-WindowHeight/2.0;
                scaleX = WindowX / parentWidth;
                scaleY =  WindowY / parentHeight ;
            }

            Title = attributeDictionary.get("Title").toString();

            TitleFontSize = Double.parseDouble(attributeDictionary.get("TitleFontSize").toString());//TitleFontSize=0 时使用默认值
            if (TitleFontSize==0) {
                TitleFontSize=20;
                DebugMessage.informationLog(DEV,"parseXml","TitleFontSize="+TitleFontSize);
            }else {
                DebugMessage.informationLog(DEV,"parseXml","TitleFontSize="+TitleFontSize);
            }


            TitleX = Double.parseDouble(attributeDictionary.get("Title.Location.X").toString());
            TitleY = Double.parseDouble(attributeDictionary.get("Title.Location.Y").toString());
            TitleWidth = Double.parseDouble(attributeDictionary.get("Title.Size.Width").toString());
            TitleHeight = Double.parseDouble(attributeDictionary.get("Title.Size.Height").toString());

            // Parsed as a signed decimal int, so a hex string such as "#FF0000" throws
            // NumberFormatException.
            TitleFontColor = Integer.parseInt(attributeDictionary.get("TitleFontColor").toString());
            TitleGravity = Gravity.LEFT;
            if (TitleFontColor==0) {
                TitleFontColor=0xFF000000;
            }

            scaleTitleX = TitleX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleTitleY = TitleY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleTitleW = TitleWidth / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleTitleH = TitleHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            
            ImageX = Double.parseDouble(attributeDictionary.get("Image.Location.X").toString());
            ImageY = Double.parseDouble(attributeDictionary.get("Image.Location.Y").toString());
            ImageWidth = Double.parseDouble(attributeDictionary.get("Image.Size.Width").toString());
            ImageHeight = Double.parseDouble(attributeDictionary.get("Image.Size.Height").toString());
            
            scaleImageX = ImageX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleImageY = ImageY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleImageW = Double.parseDouble(attributeDictionary.get("Image.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleImageH = Double.parseDouble(attributeDictionary.get("Image.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            Text = attributeDictionary.get("Text").toString();
            TextX = Double.parseDouble(attributeDictionary.get("Text.Location.X").toString());
            TextY = Double.parseDouble(attributeDictionary.get("Text.Location.Y").toString());
            TextWidth = Double.parseDouble(attributeDictionary.get("Text.Size.Width").toString());
            TextHeight = Double.parseDouble(attributeDictionary.get("Text.Size.Height").toString());
            
            scaleTextX = TextX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleTextY = TextY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleTextW = Double.parseDouble(attributeDictionary.get("Text.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleTextH = Double.parseDouble(attributeDictionary.get("Text.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            CloseButtonX = Double.parseDouble(attributeDictionary.get("CloseButton.Location.X").toString());
            CloseButtonY = Double.parseDouble(attributeDictionary.get("CloseButton.Location.Y").toString());
            CloseButtonWidth = Double.parseDouble(attributeDictionary.get("CloseButton.Size.Width").toString());
            CloseButtonHeight = Double.parseDouble(attributeDictionary.get("CloseButton.Size.Height").toString());

            scaleCloseX = CloseButtonX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleCloseY = CloseButtonY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleCloseW = CloseButtonWidth / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleCloseH = CloseButtonHeight / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

            BackgroundImage = attributeDictionary.get("BackgroundImage").toString();

            CloseButtonImage = attributeDictionary.get("CloseButtonImage").toString();
            // Pixel boxes for the current parent are the fraction times the parent size, truncated
            // to int.
            layoutParams.leftMargin = (int) (scaleX * parentWidth);
            layoutParams.topMargin = (int) (scaleY * parentHeight);
            layoutParams.width = (int) (scaleW * parentWidth);
            layoutParams.height = (int) (scaleH * parentHeight);
            layoutParams.rightMargin = Integer.MAX_VALUE;
            layoutParams.bottomMargin = Integer.MAX_VALUE;

            
            titleLayout.leftMargin = (int) (scaleTitleX * parentWidth);
            titleLayout.topMargin = (int) (scaleTitleY * parentHeight);
            titleLayout.width = (int) (scaleTitleW * parentWidth);
            titleLayout.height = (int) (scaleTitleH * parentHeight);
            DebugMessage.informationLog(DEV,"parseXml","titleLayout:"+titleLayout.leftMargin+", "+titleLayout.topMargin+", "+titleLayout.width+", "+titleLayout.height);

            
            closeButtonLayout.leftMargin= (int) (scaleCloseX * parentWidth);
            closeButtonLayout.topMargin= (int) (scaleCloseY * parentHeight);
            closeButtonLayout.width=(int) (scaleCloseW * parentWidth);
            closeButtonLayout.height=(int) (scaleCloseH * parentHeight);
            DebugMessage.informationLog(DEV,"parseXml","closeButton:"+closeButtonLayout.leftMargin+", "+closeButtonLayout.topMargin+", "+closeButtonLayout.width+", "+closeButtonLayout.height);


            textLayout.leftMargin= (int) (scaleTextX * parentWidth);
            textLayout.topMargin= (int) (scaleTextY * parentHeight);
            textLayout.width= (int) (scaleTextW * parentWidth);
            textLayout.height= (int) (scaleTextH * parentHeight);
           
            // The picture box stays in the Image fields rather than a layout param; buildWindow
            // passes these pixel values to PictureScrollObject.parseXml.
            ImageX = (int) (scaleImageX * parentWidth);
            ImageY = (int) (scaleImageY * parentHeight);
            ImageWidth = (int) (scaleImageW * parentWidth);
            ImageHeight = (int) (scaleImageH * parentHeight);                    
        }
        
        
        //打开Xml的版本1的时候

        else {

            // Built-in window sizes in pixels, larger for the looping layout.
            if (Looping) {
                WindowWidth=865;
                WindowHeight = 659;
            } else {
                WindowWidth=400;
                WindowHeight = 496;
            }

            double oldW = WindowWidth;  //初始数据，用于变量储存
            double oldH = WindowHeight;
            double smallScaling = 1.0d;
            //窗口超出父视图时的缩小比例，初始值为1
            if (oldW > parentWidth - 50 || oldH > parentHeight - 50) {
                // Takes the tighter of the two ratios, so the whole window keeps its shape and
                // leaves 50 px of margin. For example, looping 865x659 in an 800x600 parent gives
                // min(750/865, 550/659), about 0.835, so the window becomes about 722x550.
                smallScaling = Math.min((double) (parentWidth - 50) / oldW,
                        (double) (parentHeight - 50) / oldH);

                scaleWindow(smallScaling);
                //根据这个smallScaling 的值对窗口宽度和窗口高度进行比例缩小。

            }

            // Version-1 windows are always centred. The fractions are recorded so reScaling and
            // dragging work the same way as in version 2.
            WindowX = parentWidth / 2.0 - WindowWidth / 2.0;
            WindowY = parentHeight / 2.0 - WindowHeight / 2.0;
            scaleX = WindowX / parentWidth;
            scaleY = WindowY / parentHeight;
            scaleW = WindowWidth / parentWidth;
            scaleH = WindowHeight / parentHeight;

            Identifier = attributeDictionary.get("Identifier").toString();
            Text = attributeDictionary.get("Text").toString();
            Title = attributeDictionary.get("Title").toString();

            TitleFontColor = 0xFF000000;
            
            
            // Child boxes sized for the unshrunk window. The looping layout sets no text box, so
            // TextX through TextHeight keep their field value, 0 on a fresh instance.
            if (Looping) {
                TitleX = 117;
                TitleY = 86;
                TitleWidth = 627;
                TitleHeight = 36;
                TitleFontSize = 24;
                TitleGravity = Gravity.CENTER;
                CloseButtonX = 786;
                CloseButtonY = 21;
                CloseButtonWidth = 40;
                CloseButtonHeight = 40;
                ImageX = 57;
                ImageY = 142;
                ImageWidth = 744;
                ImageHeight = 435;
            } else {
                TitleX = 43;
                TitleY = 70;
                TitleWidth = 314;
                TitleHeight = 32;
                TitleFontSize = 18;
                TitleGravity = Gravity.LEFT;
                CloseButtonX = 324;
                CloseButtonY = 18;
                CloseButtonWidth = 41;
                CloseButtonHeight = 41;
                TextX = 43;
                TextY = 112;
                TextWidth = 314;
                TextHeight = 163;
                ImageX = 43;
                ImageY = 283;
                ImageWidth = 314;
                ImageHeight = 131;
                
            }


            // Must run after the defaults above are assigned, or those assignments would undo the
            // shrink. It reuses the window's smallScaling, so children stay in proportion to it.
            if (oldW > parentWidth - 50 || oldH > parentHeight - 50) {
                scaleOtherPara(smallScaling);
            }

            PathFileName = attributeDictionary.get("PathFileName").toString();


            Title = attributeDictionary.get("Title").toString();
            // Version 1 writes pixel values straight into the params. The textLayout position is
            // set later in setTextView, and the picture box goes through the Image fields.
            layoutParams.leftMargin = (int) WindowX;
            layoutParams.topMargin = (int) WindowY;
            layoutParams.width = (int) WindowWidth;
            layoutParams.height = (int) WindowHeight;

            closeButtonLayout.leftMargin=(int) CloseButtonX;
            closeButtonLayout.topMargin=(int) CloseButtonY;
            closeButtonLayout.width=(int) CloseButtonWidth;
            closeButtonLayout.height=(int) CloseButtonHeight;

            titleLayout.leftMargin=(int) TitleX;
            titleLayout.topMargin=(int) TitleY;
            titleLayout.width=(int) TitleWidth;
            titleLayout.height=(int) TitleHeight;

        }
        // The tag, layout params and children are applied only after every field that buildWindow
        // reads has been filled above.
        setTag(Identifier);

        setLayoutParams(layoutParams);
        buildWindow();
    }


    /**
     * Non-tablet text path. It rewrites em and strong tags to i and b in the Text field itself
     * before Html.fromHtml renders the markup, then puts a black TextView inside a ScrollView
     * placed at textLayout, so long text scrolls within the fixed box.
     */
    private void setTextView() {
        Text = Text.replace("<em>", "<i>");
        Text = Text.replace("</em>", "</i>");
        Text = Text.replace("<strong>", "<b>");
        Text = Text.replace("</strong>", "</b>");
        DebugMessage.informationLog(DEV, "setTextView", Text + "");
        ScrollView scrollView = new ScrollView(context);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(Html.fromHtml(Text));
        textView.setTextSize((float) TextFontSize);
        // For version 1 only the position is reset from the stored text box; the width and height
        // already set on textLayout are kept.
        if (!Version.equals("2.0")) {
            textLayout.leftMargin = (int) TextX;
            textLayout.topMargin = (int) TextY;
        }
        scrollView.setLayoutParams(textLayout);
        scrollView.addView(textView);
        addView(scrollView);
    }

    /**
     * Loads an image by path through Main.loader and limits its size. When either side exceeds
     * 2048, it is rescaled so the longer side is 2000 with the aspect kept: 3000x1500 becomes
     * 2000x1000, and a square image becomes 2000x2000. The original bitmap is then recycled.
     */
    public BitmapDrawable setBackGroud(String path) {
        DebugMessage.informationLog(DEV, "setBackGroud", "path=" + path);
        Bitmap bitmap = Main.loader.LoadImage(path);
        if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
            Bitmap scaledBitmap;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, 2000, (int) (((double) bitmap.getHeight() / (double) bitmap.getWidth()) * 2000), true);
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (((double) bitmap.getWidth() / (double) bitmap.getHeight()) * 2000), 2000, true);
            }
            bitmap.recycle();
            bitmap = scaledBitmap;
        }

        return new BitmapDrawable(bitmap);

    }

    /**
     * Adds the children in order: background, title, text, close button, then the picture strip,
     * which is finally sized for the current parent. It depends on the fields and layout params
     * that parseXml fills, and parseXml calls it as its last step.
     */
    public void buildWindow() {
        // 背景圖
        if ((Version != null) && !Version.equals("2.0")) { //Version不为2.0时使用内建背景图，否则使用Xml指定的背景图
            if (Looping) {
                setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("loopviewbg.png")));
            } else {
                setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("introviewbg.png")));
            }
        } else {

            setBackgroundDrawable(setBackGroud(BackgroundImage));

        }
        // 標題和close button
        titleView = new TextView(context);
        titleView.setText(Title);
        titleView.setTextSize((int) TitleFontSize);
        titleView.setGravity(TitleGravity);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(TitleFontColor);
        titleView.setLayoutParams(titleLayout);
        addView(titleView);

        // Tablets render the text in an HtmlScriptObject given the raw text box values, which are
        // InitialTargetSize units in version 2 and window pixels otherwise. Other platforms go
        // through setTextView.
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            webObject = new HtmlScriptObject(context);
            webObject.setAttributeDictionary(attributeDictionary);
            webObject.intital(parentWidth, parentHeight);
            webObject.parseXml(TextWidth, TextHeight, TextX, TextY, Text);
            addView(webObject);
            webObject.startAction();
        } else {
            setTextView();
        }
        // 關閉按鈕的imageView

        ImageView closeButton = new ImageView(context);
        closeButton.setLayoutParams(closeButtonLayout);
        if ((Version != null) && !Version.equals("2.0")) {
            closeButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("introclosebtn.png")));
        } else {
            closeButton.setBackgroundDrawable(setBackGroud(CloseButtonImage));
        }

        // Tapping the close button runs removeIntroductionView.
        closeButton.setOnClickListener(removeIntroductionView);
        addView(closeButton);
        // 圖片

        if (Looping) {
            // A looping strip always has setUseSizeDisable called and is switched to looping after
            // its parseXml.
            DebugMessage.informationLog(DEV, "buildWindow", "Looping");
            pictureScrollObject = new PictureScrollObject(context);
            pictureScrollObject.setUseSizeDisable();
            pictureScrollObject.setAttributeDictionary(attributeDictionary);
            pictureScrollObject.setPath(PathFileName);
            pictureScrollObject.intital(parentWidth, parentHeight);
            pictureScrollObject.parseXml(ImageX, ImageY, ImageWidth, ImageHeight);
            pictureScrollObject.setLooping();
            addView(pictureScrollObject);
        } else {
            DebugMessage.informationLog(DEV, "buildWindow", "not Looping");
            pictureScrollObject = new PictureScrollObject(context);
            pictureScrollObject.setAttributeDictionary(attributeDictionary);
            pictureScrollObject.setPath(PathFileName);
            if (Size == 0) { // 使用图片大小
                pictureScrollObject.setUseSizeDisable();
            }
            pictureScrollObject.intital(parentWidth, parentHeight);
            DebugMessage.informationLog(DEV, "buildWindow", " ---  ImageWidth=" + ImageWidth + "  ImageHeight=" + ImageHeight);
            pictureScrollObject.parseXml(ImageX, ImageY, ImageWidth, ImageHeight);
            addView(pictureScrollObject);
       }

        // Sizes the strip for the current parent right after both branches; this calls the strip's
        // reScaling, not this view's.
        pictureScrollObject.reScaling(parentWidth, parentHeight);
    }


    /**
     * Refits the window and its children to a new parent size. The window always uses the stored
     * fractions times the new size. Version 2 does the same for the close, title and text boxes,
     * while version 1 multiplies its pixel child boxes by scaX, the width ratio, on both axes so
     * they keep their shape. Fonts scale by scaX in both versions: with initialParentWidth 1024
     * and a new width of 1536, scaX is 1.5 and a title size of 20 becomes 30.
     */
    @Override
    public void reScaling(int width, int height) {
        parentWidth = width;
        parentHeight = height;
        layoutParams.leftMargin = (int) (scaleX * parentWidth);
        layoutParams.topMargin = (int) (scaleY * parentHeight);
        layoutParams.width = (int) (scaleW * parentWidth);
        layoutParams.height = (int) (scaleH * parentHeight);
        layoutParams.rightMargin = -1 * Integer.MAX_VALUE;
        layoutParams.bottomMargin = -1 * Integer.MAX_VALUE;
        // Dragging is bounded by these values, so they follow the parent's new size.
        currentWidth = parentWidth;
        currentHeight = parentHeight; //记录后重新赋值


        if (Version.equals("2.0")) {
            scaX = (double) width / initialParentWidth;

            closeButtonLayout.leftMargin =(int) (scaleCloseX * parentWidth);
            closeButtonLayout.topMargin =(int) (scaleCloseY * parentHeight);
            closeButtonLayout.width = (int) (scaleCloseW * parentWidth);
            closeButtonLayout.height = (int) (scaleCloseH * parentHeight);

            titleLayout.leftMargin = (int) (scaleTitleX * parentWidth);
            titleLayout.topMargin = (int) (scaleTitleY * parentHeight);
            titleLayout.width = (int) (scaleTitleW * parentWidth);
            titleLayout.height = (int) (scaleTitleH * parentHeight);

            titleView.setTextSize((int) (TitleFontSize * scaX));

            textLayout.leftMargin= (int) (scaleTextX * parentWidth);
            textLayout.topMargin= (int) (scaleTextY * parentHeight);
            textLayout.width= (int) (scaleTextW * parentWidth);
            textLayout.height= (int) (scaleTextH * parentHeight);


           
            // Children that hold their own geometry rescale themselves from the raw width and
            // height.
            if (pictureScrollObject != null)
                pictureScrollObject.reScaling(width, height);
            if (webObject != null)
                webObject.reScaling(width, height);
            if (textLayout != null && textView != null)
               textView.setTextSize((int) (scaX * TextFontSize));
            
        }
        else {
            scaX = (double) width / initialParentWidth;

            // For example, TitleX 43 with scaX 1.5 gives a title left margin of 64 after
            // truncation.
            closeButtonLayout.leftMargin =(int) (this.CloseButtonX * scaX);
            closeButtonLayout.topMargin =(int) (this.CloseButtonY * scaX);
            closeButtonLayout.width = (int) (this.CloseButtonWidth * scaX);
            closeButtonLayout.height = (int) (this.CloseButtonHeight * scaX);
            DebugMessage.informationLog(DEV,"reScaling","scaX="+scaX+"  close: "+closeButtonLayout.leftMargin+", "+closeButtonLayout.topMargin);

            titleLayout.leftMargin = (int) (this.TitleX * scaX);
            titleLayout.topMargin = (int) (this.TitleY * scaX);
            titleLayout.width = (int) (this.TitleWidth * scaX);
            titleLayout.height = (int) (this.TitleHeight * scaX);

            titleView.setTextSize((int) (TitleFontSize * scaX));

            if (pictureScrollObject != null)
                pictureScrollObject.reScaling(width, height);
            if (webObject != null)
                webObject.reScaling(width, height);
            if (textLayout != null) {
                textLayout.leftMargin = (int) (TextX * scaX);
                textLayout.topMargin = (int) (TextY * scaX);
                textLayout.width = (int) (TextWidth * scaX);
                textLayout.height = (int) (TextHeight * scaX);
                if (textView != null)
                    textView.setTextSize((int) (scaX * TextFontSize));
            }

        }

    }

    /**
     * scaX is the current parent width over initialParentWidth, recomputed on each reScaling.
     */
    double scaX, scaY;

    /**
     * Multiplies only the window size. parseXml calls it before centring, so the centred position
     * uses the shrunk size.
     */
    public void scaleWindow(double ratio) {
        WindowWidth *= ratio;
        WindowHeight *= ratio;
    }


    /**
     * Multiplies every built-in child box and both font sizes by the same ratio as the window. A
     * 0.835 shrink moves the looping title from 117,86 to about 97,71.
     */
    public void scaleOtherPara(double ratio) {
        TitleX *= ratio;
        TitleY *= ratio;
        TitleWidth *= ratio;
        TitleHeight *= ratio;
        TitleFontSize *= ratio;
        CloseButtonX *= ratio;
        CloseButtonY *= ratio;
        CloseButtonWidth *= ratio;
        CloseButtonHeight *= ratio;
        TextX *= ratio;
        TextY *= ratio;
        TextWidth *= ratio;
        TextHeight *= ratio;
        TextFontSize *= ratio;

        ImageX *= ratio;
        ImageY *= ratio;
        ImageWidth *= ratio;
        ImageHeight *= ratio;
    }

    /**
     * The last in-bounds margins, saved when a drag first crosses the bounds. ACTION_UP snaps the
     * window back to them while touchBound is still set.
     */
    private int reboundX, reboundY;
    private boolean touchBound;


    /**
     * Drags the window by raw-coordinate deltas. Returning true for every action keeps the
     * following move and up events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops the main scroll view from scrolling while the window is held; ACTION_UP
                // turns it back on.
                Main.ScrollView.setScrollEnable(false);
                lastX = event.getRawX();
                lastY = event.getRawY();
                touchBound = false;
                break;
            case MotionEvent.ACTION_UP:
                Main.ScrollView.setScrollEnable(true);
                if (touchBound) {
                    layoutParams.leftMargin = reboundX;
                    layoutParams.topMargin = reboundY;
                }
                requestLayout();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas come from raw screen coordinates, so they do not shift as the view moves
                // under the finger.
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                layoutParams.topMargin += dy;
                layoutParams.leftMargin += dx;
                // The first move that puts any edge outside 0 to currentWidth or 0 to
                // currentHeight is undone, and that position is saved as the rebound point. For
                // example, width 400 in an 800 px parent at leftMargin 390 with dx 20 reaches 810,
                // so leftMargin returns to 390 and reboundX is 390.
                if (touchBound == false) {
                    if (layoutParams.topMargin + layoutParams.height > currentHeight || layoutParams.topMargin < 0 || layoutParams.leftMargin + layoutParams.width > currentWidth || layoutParams.leftMargin < 0) {
                        DebugMessage.informationLog(DEV, "onTouchEvent", "touch the bound");
                        touchBound = true;
                        reboundY = layoutParams.topMargin -= dy;
                        reboundX = layoutParams.leftMargin -= dx;

                    }
                } else {
                    // Once out of bounds, further moves apply without any check. The flag clears
                    // only when the whole window is back inside, so releasing while inside keeps
                    // the dragged position.
                    if (layoutParams.topMargin + layoutParams.height <= currentHeight && layoutParams.topMargin >= 0 && layoutParams.leftMargin + layoutParams.width <= currentWidth && layoutParams.leftMargin >= 0) {
                        touchBound = false;
                        DebugMessage.informationLog(DEV, "onTouchEvent", "not to the bound");
                    }

                }
                //if layout change then ori x value y value change too
                scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
                scaleY = (double) layoutParams.topMargin / (double) parentHeight;

                requestLayout();

                break;

        }
        return true;
    }

    /**
     * None of the gesture callbacks act; each returns false, so no gesture is consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {

    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Close-button listener. It marks the intro invisible, then walks parentView, sending a
     * message with what 2 to each IntroductionView child's picture-strip handler and removing that
     * child. Finally it releases this view's own strip. Both intro and parentView must be set
     * before a tap.
     */
    public OnClickListener removeIntroductionView = new OnClickListener() {


        @Override
        public void onClick(View v) {

            intro.visible = false;
            for (int i = 0; i < parentView.getChildCount(); i++) {
                if (parentView.getChildAt(i) instanceof IntroductionView) {
                    DebugMessage.informationLog(DEV, "removeIntroductionView", "release childAt " + i + " because it it a IntroductionObject");
                     Message message = new Message();

                    if (((IntroductionView) parentView.getChildAt(i)).pictureScrollObject!=null ) {
                       
                        message.what= 2;
                        ((IntroductionView) parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(message);

                    }
                    parentView.removeViewAt(i);
                }

            }
          
            // Releasing this view's strip comes after its handler may already have been sent the
            // message in the loop above.
            if (pictureScrollObject!=null)
             
                pictureScrollObject.release();
        }
    };



}
