/*
 * Animates a page turn across a two-page spread on a SurfaceView and paints each frame directly to
 * the surface. flip() posts FLIP_START to FlippingHandler. The handler then keeps reposting
 * FLIPPING to itself, each time setting xTouchValue to the elapsed share of FLIP_TIME times the
 * half width and calling draw(). Last it posts FLIP_END, which resets state, may recycle the four
 * page bitmaps and hands control back to Main.controller. draw() computes the fold points for the
 * current side, paints the pages underneath, then the flat rest of the turning page, then the next
 * page rotated onto the folded flap. initial() builds the handler and points on surfaceCreated,
 * and setTurnPageImage() supplies the bitmaps before a flip.
 */
package jalsanor.hamastars.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Date;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class PageTurnEffrect extends SurfaceView implements SurfaceHolder.Callback
{
    String DEV = "PageTurnEffect";

    Canvas canvas;
    private SurfaceHolder surfaceHolder;

    private FlippingHandler flippingHandler;
    /**
     * Corners of the fold polygons in view coordinates, overwritten in place on every frame by
     * pointGenerateLeftToRight or pointGenerateRightToLeft: the bottom point the page corner has
     * been dragged to, the fold's upper end, the reflected top outer corner and the reflected
     * bottom outer corner.
     */
    private PointF touchPoint, bottomRightPoint, topRightPoint, topFoldPoint, foldCornerPoint, flippedCornerPoint;
    /**
     * Half the view width (one page of the spread) and the full height; draw() rereads both on
     * every frame, and the FLIPPING step computes xTouchValue from the width left by the previous
     * draw.
     */
    private int width;
    private int height;
    private final int DEFAULT_FLIP_VALUE = 0;
    /**
     * How far the turning corner has travelled from the page's outer edge toward the spine, from 0
     * up to width.
     */
    float xTouchValue = 0;
    float yTouchValue = 0;
    /**
     * Duration of one turn in seconds; the handler multiplies it by 1000 to compare against
     * elapsed milliseconds.
     */
    private final double FLIP_TIME = 0.15;

    /**
     * Message codes for FlippingHandler; FLIPPING repeats until FLIP_TIME has elapsed, then
     * FLIP_END follows.
     */
    private final int FLIP_START = 1;
    private final int FLIP_END = 2;
    private final int FLIPPING = 3;

    /**
     * True from FLIP_START until FLIP_END, and exposed through isFliping().
     */
    public boolean flipping = false;

    double angle, translateX, translateY;
    boolean onMoving = false;

    float oldTouchX, oldTouchY;
    boolean flip = false, shouleRecycle;

    Bitmap visiblePage1, visiblePage2, invisiblePage1, invisiblePage2;
    /**
     * Chooses the geometry: leftToRight folds the left page starting from its outer edge at x = 0,
     * rightToLeft folds the right page starting from x = 2 * width.
     */
    public GlobalSetting.PageTurnSide side = GlobalSetting.PageTurnSide.leftToRight;

    Paint paint = new Paint();

    public PageTurnEffrect(Context context)
    {
        super(context);
        // Anti-aliasing, dithering and bitmap filtering are off, so scaled pages are sampled
        // without smoothing; the RGB_565 surface keeps no alpha.
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(false);

        surfaceHolder = this.getHolder();
        // Registering the callback is what makes surfaceCreated() run initial(); until then the
        // handler and all the points are null.
        this.getHolder().addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGB_565);
    }

    /**
     * Creates the handler and the fold points and clears the animation state; bottomRightPoint and
     * topRightPoint take whatever width and height hold at that moment, which is 0 until draw()
     * has run once.
     */
    private void initial()
    {
        flippingHandler = new FlippingHandler();
        touchPoint = new PointF(0, 0);
        bottomRightPoint = new PointF(width, height);
        topRightPoint = new PointF(width, 0);
        topFoldPoint = new PointF(0, 0);
        foldCornerPoint = new PointF(0, 0);
        flippedCornerPoint = new PointF(0, 0);

        yTouchValue = DEFAULT_FLIP_VALUE;
        xTouchValue = DEFAULT_FLIP_VALUE;
        onMoving = false;
        flipping = false;
    }

    /**
     * Stores the references only; FLIP_END may recycle and null these same bitmaps, so when
     * recycling is on, fresh bitmaps must be set before each flip.
     */
    public void setTurnPageImage(Bitmap visiblePage1, Bitmap visiblePage2, Bitmap invisiblePage1, Bitmap invisiblePage2)
    {
        this.visiblePage1 = visiblePage1;
        this.visiblePage2 = visiblePage2;
        this.invisiblePage1 = invisiblePage1;
        this.invisiblePage2 = invisiblePage2;
    }

    public boolean isFliping()
    {
        return flipping;
    }

    /**
     * Drops queued handler messages whose what is 0; a null handler, before surfaceCreated has
     * run, is caught and logged.
     */
    public void clearflipEvent()
    {
        try
        {
            flippingHandler.removeMessages(0);
        }
        catch (NullPointerException e)
        {
            Log.e(DEV, "NullPointerException e=" + e.toString());
        }
    }

    /**
     * Holds the last visibility constant passed to setVisibility.
     */
    public int visibleFlag = 0;

    @Override
    public void setVisibility(int visible)
    {
        super.setVisibility(visible);
        visibleFlag = visible;

    }

    /**
     * Starts one turn: shows the shared effect view when the config enables the effect, records
     * whether FLIP_END must recycle the pages, and posts FLIP_START. If the handler does not exist
     * yet, the NullPointerException path creates one and sends the same message.
     */
    public void flip(boolean shouleRecycle)
    {
        Log.d("flip", "start");
        if (Config.showPageTurnEffect)
            Main.controller.pageTurnEffrect.setVisibility(View.VISIBLE);
        this.shouleRecycle = shouleRecycle;
        Message message = new Message();
        message.what = FLIP_START;
        try
        {
            flippingHandler.sendMessage(message);
        }
        catch (NullPointerException e)
        {
            flippingHandler = new FlippingHandler();
            flippingHandler.sendMessage(message);
            Log.e("", e.toString() + "");
        }
    }

    /**
     * Uses the Looper of the thread that constructed it. Each FLIPPING message queues the next one
     * immediately, so frames are drawn as fast as the queue drains, and progress comes from
     * wall-clock time rather than from a frame count.
     */
    class FlippingHandler extends Handler
    {

        /**
         * Wall-clock start of the current turn in milliseconds, set by FLIP_START.
         */
        long starTime;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FLIP_START:
                    flipping = true;
                    starTime = new Date().getTime();
                    Message message = new Message();
                    message.what = FLIPPING;
                    sendMessage(message);
                    break;
                case FLIPPING:
                    double nowMillis = (double) (new Date().getTime() - starTime);
                    // Fraction of the turn elapsed: with FLIP_TIME 0.15, 75 ms gives 0.5, so with
                    // width 400 the corner has moved 200 pixels.
                    double spendTime = nowMillis / (FLIP_TIME * 1000);
                    // Once the full duration has passed, a last frame is drawn with the corner at
                    // the spine (xTouchValue = width) before FLIP_END is queued.
                    if (spendTime > 1)
                    {
                        xTouchValue = width;
                        draw();
                        message = new Message();
                        message.what = FLIP_END;
                        sendMessage(message);
                    }
                    else
                    {
                        // At zero elapsed time no frame is drawn and the step is just requeued.
                        if (spendTime > 0)
                        {
                            xTouchValue = (float) (width * spendTime);
                            draw();
                        }
                        message = new Message();
                        message.what = FLIPPING;
                        sendMessage(message);
                    }

                    break;

                case FLIP_END:
                    flipping = false;
                    xTouchValue = 0;

                    // Recycles the pages when the config builds images per view or the caller
                    // asked for it; the fields are nulled so no later draw uses the recycled
                    // bitmaps.
                    if (Config.createImageWhenLoadViewImage || shouleRecycle)
                    {
                        if (visiblePage1 != null)
                        {
                            visiblePage1.recycle();
                            visiblePage1 = null;
                        }
                        if (visiblePage2 != null)
                        {
                            visiblePage2.recycle();
                            visiblePage2 = null;
                        }
                        if (invisiblePage1 != null)
                        {
                            invisiblePage1.recycle();
                            invisiblePage1 = null;
                        }
                        if (invisiblePage2 != null)
                        {
                            invisiblePage2.recycle();
                            invisiblePage2 = null;
                        }

                    }
                    // Shows the page container again and tells the controller the index changed;
                    // any exception is logged so the handler keeps processing messages.
                    try
                    {
                        Main.controller.motherBoardContainer.setPageVisibility(View.VISIBLE);
                        Main.controller.onPageIndexChange();
                    }
                    catch (Exception exception)
                    {
                        DebugMessage.errorLog(DEV, "FlippingHandler", "Exception: " + exception.toString());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * lockCanvas returns null when the surface is not ready, and then nothing is drawn.
     */
    public void drawBlack()
    {
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null)
        {
            canvas.drawColor(Color.BLACK);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    // draw是整個動畫的主要的繪制的程序
    private void draw()
    {
        // 設定此次繪制的邊界尺寸
        width = this.getWidth() / 2;
        height = this.getHeight();

        // A successful lockCanvas has to be matched by unlockCanvasAndPost at the end of the
        // method; a null canvas means the surface is unavailable, so the frame is skipped.
        canvas = surfaceHolder.lockCanvas();
        if (canvas == null)
        {
            return;
        }
        // 產生設定翻頁常用的點
        if (side == GlobalSetting.PageTurnSide.leftToRight)
        {
            pointGenerateLeftToRight(xTouchValue, width, height);
        }
        else
        {
            pointGenerateRightToLeft(xTouchValue, width, height);
        }

        try
        {
            // 繪制下層的頁面
            if (invisiblePage2 == null || visiblePage2 == null)
            {
                // With either underlying page missing, the surface is cleared first so the
                // previous frame does not show through the uncovered half.
                canvas.drawColor(Color.BLACK);
            }
            // Underlying layer: for rightToLeft, invisiblePage2 goes on the right half and
            // visiblePage2 on the left; leftToRight swaps the halves. A bitmap of exactly width x
            // height is blitted at its offset, and any other size is scaled into that half's Rect.
            if (side == GlobalSetting.PageTurnSide.rightToLeft)
            {
                if (invisiblePage2 != null)
                {
                    if (invisiblePage2.getWidth() == width && invisiblePage2.getHeight() == height)
                    {
                        canvas.drawBitmap(invisiblePage2, width, 0, paint);
                    }
                    else
                    {
                        canvas.drawBitmap(invisiblePage2,
                                null,
                                new Rect(width, 0, width * 2, height),
                                paint);
                    }
                }
                if (visiblePage2 != null)
                {
                    if (visiblePage2.getWidth() == width && visiblePage2.getHeight() == height)
                    {
                        canvas.drawBitmap(visiblePage2, 0, 0, paint);
                    }
                    else
                    {
                        canvas.drawBitmap(visiblePage2, null, new Rect(0, 0, width, height), paint);
                    }
                }
            }
            else
            {
                if (invisiblePage2 != null)
                {
                    if (invisiblePage2.getWidth() == width && invisiblePage2.getHeight() == height)
                    {
                        canvas.drawBitmap(invisiblePage2, 0, 0, paint);
                    }
                    else
                    {
                        canvas.drawBitmap(invisiblePage2,
                                null,
                                new Rect(0, 0, width, height),
                                paint);
                    }
                }
                if (visiblePage2 != null)
                {
                    if (visiblePage2.getWidth() == width && visiblePage2.getHeight() == height)
                    {
                        canvas.drawBitmap(visiblePage2, width, 0, paint);
                    }
                    else
                    {
                        canvas.drawBitmap(visiblePage2,
                                null,
                                new Rect(width, 0, width * 2, height),
                                paint);
                    }
                }
            }

            // The flat rest of the turning page is drawn only while the corner has moved less than
            // half a page, for example below xTouchValue 200 with width 400. The mask polygon
            // closes along the spine at x = width, so it covers the part between the fold and the
            // spine.
            if (xTouchValue < width / 2)
            {
                canvas.save();
                Path visibleRegionPath = pathOfTheMask();
                canvas.clipPath(visibleRegionPath);// 設定頁面可見的區域
                // The xTouchValue test repeats the enclosing one, so only side picks the offset:
                // the right half for rightToLeft, x = 0 otherwise.
                if (xTouchValue < width / 2 && side == GlobalSetting.PageTurnSide.rightToLeft)
                {
                    // 繪制上層頁面

                    if (visiblePage1 != null)
                    {
                        canvas.drawBitmap(visiblePage1, width, 0, paint);
                    }
                }
                else
                {
                    if (visiblePage1 != null)
                    {
                        canvas.drawBitmap(visiblePage1, 0, 0, paint);
                    }
                }
                canvas.restore();
            }
            // 翻頁的紙,要和下面的頁面呈現同大小
            canvas.save();
            // Everything drawn until the matching restore() is confined to the folded flap
            // polygon.
            Path flipPaperPath = pathOfFlippedPaper();
            canvas.clipPath(flipPaperPath);

            if (invisiblePage1 != null)
            {
                // 設定reflect align,畫上將要可見的圖片(會在翻頁之後呈現的圖片)
                canvas.save();
                // Rotatematrix() places invisiblePage1's bottom-left corner (rightToLeft) or
                // bottom-right corner (leftToRight) on flippedCornerPoint, so that page appears on
                // the back of the flap; it is drawn through the matrix both with setMatrix and
                // with the drawBitmap overload.
                canvas.setMatrix(Rotatematrix());
                canvas.drawBitmap(invisiblePage1, 0, 0, paint);
                canvas.restore();
                // 繪制翻頁的紙
                canvas.drawBitmap(invisiblePage1, Rotatematrix(), paint);
            }
            canvas.restore();
        }
        catch (NullPointerException exception)
        {
            // Blank for force close.
        }
        // Also reached after a swallowed NullPointerException, such as when the points were not
        // yet created, so the locked canvas is still posted.
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Polygon of the turning page that still lies flat: the touch point, the bottom and top of the
     * spine at x = width, then the fold's upper end. When the fold ends on the outer edge
     * (topFoldPoint.y != 0), the top outer corner (topFoldPoint.x, 0) is added; when it ends on
     * the top edge, that corner would equal topFoldPoint and is skipped.
     */
    private Path pathOfTheMask()
    {
        Path viewPath = new Path();
        viewPath.moveTo(touchPoint.x, touchPoint.y);
        viewPath.lineTo(width, height);
        viewPath.lineTo(width, 0);
        if (topFoldPoint.y != 0)
        {
            viewPath.lineTo(topFoldPoint.x, 0);
        }
        viewPath.lineTo(topFoldPoint.x, topFoldPoint.y);
        viewPath.lineTo(touchPoint.x, touchPoint.y);

        return viewPath;
    }

    /**
     * Outline of the folded flap; when the fold ends on the outer edge, foldCornerPoint equals
     * topFoldPoint and the shape reduces to a triangle.
     */
    private Path pathOfFlippedPaper()
    {
        Path touchedPath = new Path();
        touchedPath.moveTo(touchPoint.x, touchPoint.y);
        touchedPath.lineTo(topFoldPoint.x, topFoldPoint.y);
        touchedPath.lineTo(foldCornerPoint.x, foldCornerPoint.y);
        touchedPath.lineTo(flippedCornerPoint.x, flippedCornerPoint.y);
        touchedPath.lineTo(touchPoint.x, touchPoint.y);

        return touchedPath;
    }

    /**
     * Takes the flap's tilt from the edge running from foldCornerPoint to flippedCornerPoint,
     * which is the page's reflected outer edge. acos of its vertical component over its length
     * gives the angle from vertical: a vector (-160, 120) of length 200 gives acos(0.6) ≈ 53.13°.
     * That is converted to degrees for postRotate and negated for leftToRight. The page rotates
     * about its centre, and the translation puts the rotated bottom-left (rightToLeft) or
     * bottom-right (leftToRight) corner exactly on flippedCornerPoint.
     */
    private Matrix Rotatematrix()
    {

        if (side == GlobalSetting.PageTurnSide.rightToLeft)
        {
            double dYAngle = Math.sqrt(Math.pow(foldCornerPoint.x - flippedCornerPoint.x, 2) + Math.pow(foldCornerPoint.y - flippedCornerPoint.y, 2));
            angle = Math.acos((flippedCornerPoint.y - foldCornerPoint.y) / dYAngle);
            translateX = flippedCornerPoint.x + (height / (double) 2) * Math.sin(angle) + (width / (double) 2) * Math.cos(angle) - width / (double) 2;
            translateY = flippedCornerPoint.y - (height / (double) 2) * Math.cos(angle) + (width / (double) 2) * Math.sin(angle) - height / (double) 2;
            angle = angle / Math.PI * 180;
        }
        else
        {
            // [ cos(q) -sin(q) Dx ] [ x ] [ x1 ]
            // [ sin(q) cos(q) Dy ] * [ y ] = [ y2 ]
            // [ 0 0 1 ] [ 1 ] [ 1 ]
            double dY = Math.sqrt(Math.pow(foldCornerPoint.x - flippedCornerPoint.x, 2) + Math.pow(foldCornerPoint.y - flippedCornerPoint.y, 2));
            angle = Math.acos((flippedCornerPoint.y - foldCornerPoint.y) / dY);
            translateX = flippedCornerPoint.x - (height / (double) 2) * Math.sin(angle) - (width / (double) 2) * Math.cos(angle) - width / (double) 2;
            translateY = flippedCornerPoint.y - (height / (double) 2) * Math.cos(angle) + (width / (double) 2) * Math.sin(angle) - height / (double) 2;
            angle = -(angle / Math.PI) * 180;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle, width / 2, height / 2);
        matrix.postTranslate((float) translateX, (float) translateY);
        return matrix;
    }

    /**
     * Computes the fold in a local frame where x is the distance from the spine, then mirrors it
     * with x → width − x. touchX is where the dragged bottom corner now lies. The fold line always
     * runs through (touchX, height) and (2·touchX, 0), so it meets the outer edge while touchX >
     * width/2 and the top edge after that. Example: width 400, height 600 and touchXVal 100 give
     * touchX 300 and a fold from (300, 600) to (400, 400).
     */
    private void pointGenerateLeftToRight(float touchXVal, int width, int height)
    {
        float touchX = width - touchXVal;
        float newFoldHeightY;
        float newFoldWidthX;
        if (touchX > width / 2)
        {
            newFoldHeightY = height - ((width - touchX) * height) / touchX;
            newFoldWidthX = width;
        }
        else
        {
            newFoldWidthX = touchX * 2;
            newFoldHeightY = 0;
        }

        // Twice the fold's angle to the bottom edge, so rotating by it reflects a direction across
        // the fold; in the example, 2·atan(200/100) ≈ 126.9°, with cos ≈ −0.6 and sin ≈ 0.8.
        double angle = 2 * Math.atan((height - newFoldHeightY) / (newFoldWidthX + touchXVal - width));
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // lenth is the stretch of top edge beyond the fold, which swings to (endCornerX,
        // endCornerY) as the reflected top outer corner. The bottom corner, touchXVal away from
        // the touch point, reflects to (touchEndX, touchEndY), which is (240, 520) in the example.
        double lenth = width - newFoldWidthX;
        double endCornerX = newFoldWidthX + cos * lenth;
        double endCornerY = -sin * lenth;
        double touchLenth = touchXVal;
        double touchEndX = touchX + cos * touchLenth;
        double touchEndY = height - sin * touchLenth - 0;

        // While the fold meets the outer edge, the top corner is not folded, so the flap's upper
        // corner is the fold's end itself.
        if (touchX > width / 2)
        {
            endCornerY = newFoldHeightY;
            endCornerX = newFoldWidthX;
        }

        // Mirroring puts the touch point at x = touchXVal, moving from 0 toward the spine as the
        // turn progresses.
        touchPoint.x = width - touchX;
        touchPoint.y = height;
        topFoldPoint.x = width - newFoldWidthX;
        topFoldPoint.y = newFoldHeightY;
        foldCornerPoint.x = width - (float) endCornerX;
        foldCornerPoint.y = (float) endCornerY;
        flippedCornerPoint.x = width - (float) touchEndX;
        flippedCornerPoint.y = (float) touchEndY;
    }

    /**
     * Same local geometry as pointGenerateLeftToRight, but shifted with x → width + x, so the fold
     * lies on the right page and the touch point moves from 2·width back toward the spine.
     */
    private void pointGenerateRightToLeft(float touchXVal, int width, int height)
    {
        float touchX = width - touchXVal;
        float newFoldHeightY;
        float newFoldWidthX;
        if (touchX > width / 2)
        {
            newFoldHeightY = height - ((width - touchX) * height) / touchX;
            newFoldWidthX = width;
        }
        else
        {
            newFoldWidthX = touchX * 2;
            newFoldHeightY = 0;
        }

        double angle = 2 * Math.atan((height - newFoldHeightY) / (newFoldWidthX + touchXVal - width));
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double lenth = width - newFoldWidthX;
        double endCornerX = newFoldWidthX + cos * lenth;
        double endCornerY = -sin * lenth;
        double touchLenth = touchXVal;
        double touchEndX = touchX + cos * touchLenth;
        double touchEndY = height - sin * touchLenth - 0;

        if (touchX > width / 2)
        {
            endCornerY = newFoldHeightY;
            endCornerX = newFoldWidthX;
        }

        touchPoint.x = width + touchX;
        touchPoint.y = height;
        topFoldPoint.x = width + newFoldWidthX;
        topFoldPoint.y = newFoldHeightY;
        foldCornerPoint.x = width + (float) endCornerX;
        foldCornerPoint.y = (float) endCornerY;
        flippedCornerPoint.x = width + (float) touchEndX;
        flippedCornerPoint.y = (float) touchEndY;
    }

    /**
     * Size changes need no handling here because draw() rereads the view size on every frame.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {}

    /**
     * Each newly created surface gets a fresh handler and fresh points, and flipping is cleared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        initial();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {}
}
