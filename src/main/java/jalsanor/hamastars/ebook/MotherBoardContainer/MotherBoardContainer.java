/*
 * Declares what a page container offers the rest of the reader: setup and restore, loading and
 * releasing thumbnail and full page images, sizing and scaling the book, adding and removing left
 * and right pages, switching play mode, and access to its CrossPageMotherBoard for two-page
 * drawing. Only signatures are given here, so call order, sizes and return values depend on each
 * implementation.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.graphics.PointF;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public interface MotherBoardContainer {
    public void reStore();

    public void initial();

    public void adjustTouchState();

    public void loadExpireDayPicture();

    public int getParamsLeft();

    public int getLayoutHeight();

    public int getLayoutWidth();
    public int getLayerWidth();

    /**
     * removeAllViews, setVisibility, getWidth and getHeight match public View and ViewGroup
     * methods, so a container that extends a layout class satisfies them through inheritance.
     */
    public void removeAllViews();

    public void loadThumbImage();

    public void loadOriginImage();

    public void setVisibility(int visibility);

    public int getMotherboardWidth();

    public int getMotherboardHeight();

    public void setStarMidPoint(PointF midPoint);

    public boolean initialComplete();

    public RelativeLayout getPageLayer();

    public void ChangeModeUpdate(GlobalSetting.PlayMode playMode, boolean scrollYSlice);

    public void animationStart();

    public void animationEnd();

    public void ChangeMode(GlobalSetting.PlayMode playMode);

    public void addPage(MotherBoard mb);

    public void addPage(MotherBoard mb,String note);

    public void updateByConfigurationChanged(boolean scrollYSlice);

    public void reSizeEnd();

    public void reSizeStart();

    public void reSizeBookAndOffset(int currentX, int currentY, float l);

    public void reSizeBook(double scale, int screenWdith, int screenHeight);

    public void reSizeBook(double scale);

    public void videoReSizeStart();

    public int getWidth();

    public int getHeight();

    public int getContainWidth();

    public int getContainHeight();

    public void addLeftPage(MotherBoard mb);

    public void addRightPage(MotherBoard mb);

    public void removeLeftPage();

    public void removeRightPage();

    public void clearBackgroundImage();

    public double getScaleRatio();

    public void jumpPageReset();

    public CrossPageMotherBoard getCrossPageMotherBoard();

    public void synScrollTo(double d, double e);

    public void setPageVisibility(int invisible);
    
    public void releaseOriginImage();

}
