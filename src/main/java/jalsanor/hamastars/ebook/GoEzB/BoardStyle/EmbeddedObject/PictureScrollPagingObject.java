/*
 * Shrinks each loaded picture so that the whole strip spans Size times one picture's original
 * length, then makes the scroll view snap to whole-picture positions when a finger lifts. The
 * overridden hook calls the base class first, then resizes every child of the picture container.
 * It then installs a touch listener on either the horizontal or the vertical scroll view,
 * depending on direction. The width-to-height ratio is recomputed from the adjusted size at the
 * end.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PictureScrollPagingObject extends PictureScrollObjectBase {

    // ----------------------------------
    // constructor
    public PictureScrollPagingObject(Context context, EmbeddedObject embeddedObject) {
        super(context, embeddedObject);
    }

    // ---------------------------------
    // override method
    @Override
    protected void imageDidLoaded() {

        super.imageDidLoaded();

        // Only "left" and "right" select horizontal paging; any other direction value takes the
        // vertical branch.
        if (this.direction.equals("left") || this.direction.equals("right")) {

            // shrink the image size to make that the image list can be fitted in the final size
            int scrollLength = pictureSize[0] * Integer.parseInt(this.embeddedObject.getAttribute().get("Size").toString());
            this.pictureSize[0] = scrollLength / this.fileNameList.length;

            // One LayoutParams instance is shared by all children, so every picture gets the same
            // cell size.
            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(this.pictureSize[0], this.pictureSize[1]);

            for (int i = 0; i < pictureListContainer.getChildCount(); i++) {
                pictureListContainer.getChildAt(i).setLayoutParams(imageLp);
            }

            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // Down and move events return false so the scroll view still scrolls with the
                    // finger; only the lift is handled here.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP)
                        return false;

                    if (imageList.size() > 1) {

                        int scrollX = horizontalScrollView.getScrollX();

                        if (embeddedObject.getAttribute().get("Wrap").toString().equals("1")) {
                            // With Wrap set to 1, 150 px pictures and a list of 4, a scroll below
                            // 75 jumps to 600 and a scroll beyond 675 jumps back to 150. Anything
                            // in between snaps as in the non-wrapping case.
                            if (scrollX < pictureSize[0] / 2) {
                                horizontalScrollView.smoothScrollTo(imageList.size() * pictureSize[0], 0);
                            } else if (scrollX > (imageList.size() + 0.5) * pictureSize[0]) {
                                horizontalScrollView.smoothScrollTo(pictureSize[0], 0);
                            } else {
                                horizontalScrollView.smoothScrollTo(Math.round((float) scrollX / pictureSize[0]) * pictureSize[0], 0);
                            }
                        } else {
                            // Rounds to the nearest picture boundary: scrollX 230 over 150 px
                            // pictures gives 1.53, rounded to 2, so the view settles at 300.
                            horizontalScrollView.smoothScrollTo(Math.round((float) scrollX / pictureSize[0]) * pictureSize[0], 0);
                        }
                    }

                    // Returning true consumes the lift even when the list holds one picture, so
                    // the scroll view's own lift handling, such as a fling, does not run.
                    return true;
                }
            });
        } else {
            // Same shrink as the horizontal case, applied to the height.
            int scrollLength = pictureSize[1] * Integer.parseInt(this.embeddedObject.getAttribute().get("Size").toString());
            this.pictureSize[1] = scrollLength / this.fileNameList.length;

            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(this.pictureSize[0], this.pictureSize[1]);

            for (int i = 0; i < pictureListContainer.getChildCount(); i++) {
                pictureListContainer.getChildAt(i).setLayoutParams(imageLp);
            }

            scrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP)
                        return false;

                    if (imageList.size() > 1) {

                        int scrollY = scrollView.getScrollY();

                        if (embeddedObject.getAttribute().get("Wrap").toString().equals("1")) {
                            if (scrollY < pictureSize[1] / 2) {
                                scrollView.smoothScrollTo(0, imageList.size() * pictureSize[1]);
                            } else if (scrollY > (imageList.size() + 0.5) * pictureSize[1]) {
                                scrollView.smoothScrollTo(0, pictureSize[1]);
                            } else {
                                scrollView.smoothScrollTo(0, Math.round((float) scrollY / pictureSize[1]) * pictureSize[1]);
                            }
                        } else
                            scrollView.smoothScrollTo(0, Math.round((float) scrollY / pictureSize[1]) * pictureSize[1]);
                    }

                    return true;
                }
            });
        }

        // Computed after the shrink, so the ratio describes the new cell rather than the loaded
        // picture.
        this.pictureWidthHeightRatio = (float) this.pictureSize[0] / this.pictureSize[1];
    }

    @Override
    public void release() {
        super.release();
    }
}
