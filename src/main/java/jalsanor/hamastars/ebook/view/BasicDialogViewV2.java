/*
 * Shows a full-screen dimmed overlay that swallows touches and centres a framed dialog built from
 * asset bitmaps around a scrollable content area. build creates the view tree once: a vertical
 * dialogLayout holds a top row of three images, a middle row (left edge, a column with title bar
 * over the scroll view, right edge) and a bottom row of three images. The sizing methods then give
 * each frame piece layout params derived from innerWidth, innerHeight and scaled thicknesses of
 * 14, 15 and 45 units. setSize measures the content itself, while setSizeWithoutScale relies on
 * inner sizes already stored by setToTargetSize or calculateNonScaledSize. release recycles the
 * frame bitmaps and drops references, ending the view's use.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BasicDialogViewV2 extends FrameLayout
{
    /**
     * Used to create every child view and, in setSize, to reach the window service for the display
     * size; release sets it to null.
     */
    private Context context = null;
    /**
     * Outer dialog size set by setToTargetSize (pixels) or calculateNonScaledSize (divided by the
     * dpi ratio); setSize passes it to scaledRatioOfView, and it is still 0 during the first
     * setSize from build.
     */
    private int width       = 0;
    private int height      = 0;

    /**
     * Content area size in pixels; the sizing methods use it for the widths of the middle bars,
     * title bar, scroll view and content, and the heights of the side edges and scroll view.
     */
    private int innerWidth  = 0;
    private int innerHeight = 0;

    // A.Main Layout 主排版為 FrameLayout, 真正的 Dialog 全部會包裹於 dialogLayout 中, 這樣才能讓 dialog 於任何大小的螢幕容器中都保持
    // 中置的特性.
    private LinearLayout dialogLayout       = null;

    // B.Top Layout
    private LinearLayout topLayout          = null;
    /**
     * Top row: two fixed-width corners with a middle piece sized to the content width.
     */
    private ImageView leftLogobar           = null;
    private ImageView middleLogobar         = null;
    private ImageView rightLogobar          = null;

    // C.Middle Vertical Layout
    private LinearLayout middleHLayout      = null;
    /**
     * Stacks the title bar above the scroll view so both sit between leftEdge and rightEdge.
     */
    private LinearLayout middleVLayout      = null;
    private RelativeLayout middleBarLayout  = null;
    private ImageView leftEdge              = null;
    private ImageView rightEdge             = null;
    /**
     * The scroll view has content as its only child; callers place their own views into content
     * via getContent.
     */
    private ContentScrollView contentScrollView = null;
    private FrameLayout content                 = null;
    private TextView title                      = null;
    public RelativeLayout closeButton          = null;


    // D.Bottom Layout
    private LinearLayout bottomLayout       = null;
    private ImageView leftBottomBar         = null;
    private ImageView rightBottomBar        = null;
    private ImageView middleBottomBar       = null;

    /**
     * The whole tree is built here, so getContent can be used as soon as the constructor returns.
     */
    public BasicDialogViewV2(Context context)
    {
        super(context);
        this.context = context;
        build();
    }

    public void build()
    {
        // ARGB black with alpha 0xa0 (160 of 255), dimming whatever lies beneath the overlay.
        this.setBackgroundColor(0xa0000000);
        // Returning true consumes each touch that reaches the overlay itself, so views below it
        // don't get them while it is shown.
        this.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        // A.
        dialogLayout = new LinearLayout(this.context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams dialogLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the dialog centred in the overlay at any overlay size; setDialogGravity can change
        // this later.
        dialogLayoutParams.gravity = Gravity.CENTER;
        this.addView(dialogLayout, dialogLayoutParams);

        // B.1 create top Layout:
        topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The order of these three addView calls sets the vertical order: top row, middle row,
        // bottom row.
        dialogLayout.addView(topLayout);

        // C.1 - C.2 create middle Layout:
        middleHLayout = new LinearLayout(context);
        middleHLayout.setOrientation(LinearLayout.HORIZONTAL);
        dialogLayout.addView(middleHLayout);

        // D.1 - D.3 create bottom Layout:
        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        dialogLayout.addView(bottomLayout);


        // B.

        leftLogobar = new ImageView(context);
        // Each frame bitmap is held only as a view background, and release later recycles it
        // through that background.
        leftLogobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop01.png")));
        topLayout.addView(leftLogobar);

        middleLogobar = new ImageView(context);
        middleLogobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop02.png")));
        middleLogobar.setScaleType(ImageView.ScaleType.FIT_XY);
        topLayout.addView(middleLogobar);

        rightLogobar = new ImageView(context);
        rightLogobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop03.png")));
        topLayout.addView(rightLogobar);

        // C.

        leftEdge = new ImageView(context);
        leftEdge.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop04.png")));
        leftEdge.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added before middleVLayout and rightEdge, so it is the leftmost piece of the middle row.
        middleHLayout.addView(leftEdge);

        middleVLayout = new LinearLayout(context);
        middleVLayout.setOrientation(LinearLayout.VERTICAL);
        middleHLayout.addView(middleVLayout);

        middleBarLayout = new RelativeLayout(this.context);
        middleBarLayout.setBackgroundColor(Color.parseColor("#e8e7e2"));
        middleVLayout.addView(middleBarLayout);
        {
            this.title = new TextView(this.context);
            this.title.setTextColor(Color.parseColor("#34567c"));
            // The title and close button share this bar; their margins and sizes are set in
            // setSize or setSizeWithoutScale.
            this.middleBarLayout.addView(this.title);

            this.closeButton = new RelativeLayout(this.context);
            this.closeButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/minButton.png")));
            this.middleBarLayout.addView(this.closeButton);
        }

        contentScrollView = new ContentScrollView(context);
        contentScrollView.setBackgroundColor(Color.WHITE);
        contentScrollView.smoothScrollTo(0, 0);
        {
            // Stretches content to the viewport height when content is shorter than the scroll
            // view.
            contentScrollView.setFillViewport(true);
        }
        middleVLayout.addView(contentScrollView);
        {
            content = new FrameLayout(this.context);
            contentScrollView.addView(content);
        }

        rightEdge = new ImageView(context);
        rightEdge.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop06.png")));
        rightEdge.setScaleType(ImageView.ScaleType.FIT_XY);
        middleHLayout.addView(rightEdge);


        // D.

        leftBottomBar = new ImageView(context);
        leftBottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop07.png")));
        bottomLayout.addView(leftBottomBar);

        middleBottomBar = new ImageView(context);
        middleBottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop08.png")));
        middleBottomBar.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomLayout.addView(middleBottomBar);

        rightBottomBar = new ImageView(context);
        rightBottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop09.png")));
        bottomLayout.addView(rightBottomBar);


        // Done setup, now giving default Dialog size

        setSize();
    }

    /**
     * The new gravity is written into the existing layout params, so it takes effect on the next
     * layout pass.
     */
    public void setDialogGravity(int Gravity)
    {
        ((FrameLayout.LayoutParams) dialogLayout.getLayoutParams()).gravity = Gravity;
    }

    public int getDialogWidth()
    {
        return  width;
    }

    public int getDialogHeight()
    {
        return  height;
    }

    /**
     * Derives the content size from an outer size; with ratio 2, w 600 and h 800 give innerWidth
     * 600 - 28*2 = 544 and innerHeight 800 - 30*2 - 90 = 650. Only content is resized here; follow
     * with setSizeWithoutScale, since setSize would replace the inner size by re-measuring
     * content.
     */
    public void setToTargetSize(int _w, int _h)
    {
        float ratio     = CheckDeviceLayout.scaledRatioByDpi();

        width           = _w;
        height          = _h;
        innerWidth      = width - (int)(14 *ratio)*2 ;
        innerHeight     = height- (int)(15 * ratio)*2 - (int)(45 * ratio);

        content.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, innerHeight));
    }

    /**
     * measure(0, 0) passes UNSPECIFIED for both axes, so content reports its children's natural
     * size. Inner sizes stay in pixels while width and height are divided by the ratio: with ratio
     * 2 and a 500x300 measure, width is (500 + 56) / 2 = 278 and height is (300 + 60 + 90) / 2 =
     * 225.
     */
    public void calculateNonScaledSize()
    {
        float ratio     = CheckDeviceLayout.scaledRatioByDpi();
        content.measure(0, 0);

        width       = (int)((content.getMeasuredWidth() + (int)(14*ratio)*2) / ratio);
        height      = (int)((content.getMeasuredHeight()+ (int)(15*ratio)*2 + (int)(45 * ratio)) / ratio);
        innerWidth  = content.getMeasuredWidth();
        innerHeight = content.getMeasuredHeight();
    }

    /**
     * Scales only by the dpi ratio and uses innerWidth and innerHeight as stored, without
     * measuring, so setToTargetSize or calculateNonScaledSize must run first; the title text stays
     * at 20.
     */
    public void setSizeWithoutScale()
    {
        float[] ratioOfDevice  = new float[2];
        ratioOfDevice[0] = 1;
        ratioOfDevice[1] = CheckDeviceLayout.scaledRatioByDpi();

        // Side edges are 14 units, logo and bottom bars 15 and the title bar 45, each truncated to
        // an int after scaling.
        int tempEdge        = (int)(14 *ratioOfDevice[1]);
        int titleBarHeight  = (int)(45 * ratioOfDevice[1]);
        int logoBarHeight   = (int)(15 * ratioOfDevice[1]);

        // B:

        leftLogobar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));
        middleLogobar.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, logoBarHeight));
        rightLogobar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));

        // C:

        leftEdge.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, innerHeight + titleBarHeight));
        middleBarLayout.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, titleBarHeight));
        {
            this.title.setTextSize(20);
            this.title.measure(0, 0);
            RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // With ratio 1 and a title measuring 27 px: ((45 + 7) - 27) / 2 - 7 = 12 - 7 = 5 px
            // top margin.
            rp1.topMargin = ((titleBarHeight + logoBarHeight/2) - this.title.getMeasuredHeight())/2 - logoBarHeight/2;
            this.title.setLayoutParams(rp1);

            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
                    (int)(42 * ratioOfDevice[1]), (int)(42 * ratioOfDevice[1]));

            // The close button is 42 units square; at ratio 1 its margin is (52 - 42) / 2 - 7 =
            // -2, lifting it slightly above the bar's top edge.
            rp2.topMargin = ((titleBarHeight + logoBarHeight/2) - (int)(42 * ratioOfDevice[1]))/2 - logoBarHeight/2;
            rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.closeButton.setLayoutParams(rp2);
        }

        // Scroll viewport and content get the same inner size.
        contentScrollView.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, innerHeight));
        content.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, innerHeight));

        rightEdge.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, innerHeight + titleBarHeight));

        // D:

        leftBottomBar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));
        middleBottomBar.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, logoBarHeight));
        rightBottomBar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));
    }

    /**
     * scaledRatioOfView compares the stored dialog size with the display: element 0 scales the
     * title font and element 1 the frame thicknesses. The inner size comes from measuring content,
     * not from width and height.
     */
    public void setSize()
    {
        float[] ratioOfDevice;

        Display display     = ((WindowManager)(this.context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        ratioOfDevice       = CheckDeviceLayout.scaledRatioOfView(width, height, display.getWidth(), display.getHeight());
        int tempEdge        = (int)(14 *ratioOfDevice[1]);
        int titleBarHeight  = (int)(45 * ratioOfDevice[1]);
        int logoBarHeight   = (int)(15 * ratioOfDevice[1]);

        // UNSPECIFIED measure again, so the frame follows whatever views the caller put into
        // content.
        content.measure(0, 0);
        innerWidth  = content.getMeasuredWidth();
        innerHeight = content.getMeasuredHeight();


        // Title font is 20 scaled by element 0; a ratio of 1.5 gives 30, in setTextSize's default
        // sp unit.
        float fontSize = 20 * ratioOfDevice[0];

        // B:

        leftLogobar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));
        middleLogobar.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, logoBarHeight));
        rightLogobar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));

        // C:

        leftEdge.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, innerHeight + titleBarHeight));
        middleBarLayout.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, titleBarHeight));
        {
            this.title.setTextSize(fontSize);
            // Measured after the font change so the margin below uses the height at the new size.
            this.title.measure(0, 0);
            RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp1.topMargin = ((titleBarHeight + logoBarHeight/2) - this.title.getMeasuredHeight())/2 - logoBarHeight/2;
            this.title.setLayoutParams(rp1);

            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
                    (int)(42 * ratioOfDevice[1]), (int)(42 * ratioOfDevice[1]));

            rp2.topMargin = ((titleBarHeight + logoBarHeight/2) - (int)(42 * ratioOfDevice[1]))/2 - logoBarHeight/2;
            rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.closeButton.setLayoutParams(rp2);
        }

        contentScrollView.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, innerHeight));
        content.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, innerHeight));

        rightEdge.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, innerHeight + titleBarHeight));

        // D:

        leftBottomBar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));
        middleBottomBar.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, logoBarHeight));
        rightBottomBar.setLayoutParams(new LinearLayout.LayoutParams(tempEdge, logoBarHeight));
    }

    public void setTitle(String s)
    {
        title.setText(s);
    }

    public void setTitleTextColor(int color)
    {
        title.setTextColor(color);
    }

    /**
     * Callers add their views here, then re-run a sizing method so the frame matches.
     */
    public FrameLayout getContent()
    {
        return  content;
    }

    public int getContentWidth()
    {
        // Pixels, as last stored by a sizing method.
        return  innerWidth;
    }

    public int getContentHeight()
    {
        return  innerHeight;
    }

    /**
     * Must be the last call on the view: it recycles the eight frame bitmaps and nulls most
     * fields, so later calls such as setSize or setTitle would dereference null. The overlay
     * itself stays in its parent until the caller removes it.
     */
    public void release()
    {
        context = null;

        // Children are detached before the references are dropped.
        dialogLayout.removeAllViews();
        dialogLayout    = null;

        topLayout.removeAllViews();
        topLayout       = null;
        ((BitmapDrawable)leftLogobar.getBackground()).getBitmap().recycle();
        leftLogobar     = null;
        ((BitmapDrawable)middleLogobar.getBackground()).getBitmap().recycle();
        middleLogobar   = null;
        ((BitmapDrawable)rightLogobar.getBackground()).getBitmap().recycle();
        rightLogobar    = null;

        middleVLayout.removeAllViews();
        middleVLayout       = null;
        // The title holds only text, so it is just dropped.
        title               = null;
        middleHLayout.removeAllViews();
        middleHLayout       = null;
        ((BitmapDrawable)leftEdge.getBackground()).getBitmap().recycle();
        leftEdge            = null;
        ((BitmapDrawable)rightEdge.getBackground()).getBitmap().recycle();
        rightEdge           = null;
        contentScrollView.removeAllViews();
        contentScrollView   = null;
        content.removeAllViews();
        content             = null;

        bottomLayout.removeAllViews();
        bottomLayout        = null;
        ((BitmapDrawable)leftBottomBar.getBackground()).getBitmap().recycle();
        leftBottomBar       = null;
        ((BitmapDrawable)rightBottomBar.getBackground()).getBitmap().recycle();
        rightBottomBar      = null;
        ((BitmapDrawable)middleBottomBar.getBackground()).getBitmap().recycle();
        middleBottomBar     = null;
    }

    /**
     * Adds nothing to ScrollView beyond its constructor.
     */
    private class ContentScrollView extends ScrollView
    {
        public ContentScrollView(Context context)
        {
            super(context);
        }
    }
}
