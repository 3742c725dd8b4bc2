/*
 * Plays a list of recorded animation steps on one whiteboard view, one step at a time, by turning
 * each step's stored position, size, alpha, scale, rotation, timing and optional path into an
 * AnimatorSet. Positions are stored in the original board's pixels and are mapped to the scaled
 * board by taking a fraction of the original parent size and multiplying it by the scaled parent
 * size. The pre* fields carry each step's end values into the next step as its start values, so
 * steps must run in order through animation(). Each set's end listener calls animation() for the
 * next step or handles repeats, and at the end clears the shared AnimationSet's isPlaying flag;
 * stop() breaks that chain.
 */
package jalsanor.hamastars.ebook.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPath;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPaths;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.ControlPoint;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.utility.pathanimation.AnimatorPath;
import jalsanor.hamastars.ebook.utility.pathanimation.PathEvaluator;

/***********
 *
 * 動畫product
 *
 */

public class ViewAnimation {

    final String DEV="ViewAnimation";
    /**
     * Scaled board size; fractions of the original parent size are multiplied by its width and
     * height to get on-screen offsets.
     */
    private FrameLayout.LayoutParams parentSize;
    Context context;
    AnimatorSet animatorSet;
    float x;
    float y;
    float w;
    float h;
    float gap;
    float duration;
    int repeat;
    private View animationObject; //產生動畫物件
    /**
     * Fixed two-element arrays that animation() fills with the caller's values on every step,
     * instead of keeping the caller's arrays.
     */
    private int[] animationObjectOriginalLocation=null;
    private int[] originalParentSize=null;
    private AnimationSet mainAnimationSet;
    private Point playLocation;

    //前後設定物件
    float preAlpha=1f;
    /**
     * preX and preY hold the translation reached by the previous step, and each step starts its
     * move from them; preAlpha is seeded by the constructor.
     */
    float preX=0f;
    float preY=0f;
    float preScaleX=1f;
    float preScaleY=1f;
    float preRotate=0f;
    float preW=-1f;
    float preH=-1f;

    /**
     * Target values of the step being built. Alpha, scale and rotation are only overwritten when
     * the step's map has that key, so otherwise they keep the previous step's value.
     */
    float currentW;
    float currentH;
    float currentX;
    float currentY;
    float currentAlpha=1f;
    float currentScaleX=1f;
    float currentScaleY=1f;
    float currentRotate=0f;
    final float sleepTime = 20f;
    boolean skipAnimation = false;
    //動畫播放狀態 與 停止
    boolean stopTAG;
    boolean animationEnabled=true;
    Bitmap bm;
    ArrayList<Object> animationArray;
    private int playingAnimationNumber;

    /*****************
     *
     * 使用流程
     *
     * 設定 會繪畫物件 調整回放時間，
     *
     * 執行 animation() ， 執行動畫
     *
     *****************/
    public ViewAnimation(Context ct, FrameLayout.LayoutParams boardScaledParentSize, float initAlpha){
        // Allocated once here because animation() copies the caller's values into these arrays on
        // every step.
        originalParentSize = new int[2];
        animationObjectOriginalLocation = new int[2];
        parentSize=boardScaledParentSize;
        context=ct;
        // The first step fades from initAlpha rather than from fully opaque.
        preAlpha=initAlpha;
        stopTAG=false;

        DebugMessage.informationLog(DEV, "ViewAnimation Constructor", "scaledParentSize size: "+boardScaledParentSize.width+", "+boardScaledParentSize.height);
    }

    /**
     * The flag is set before cancelling, so when cancel() ends the running set its end listener
     * sees stopTAG and only clears isPlaying instead of starting the next step.
     */
    public void stop(){
        stopTAG=true;
        if(animatorSet!=null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    /***********
     *
     * 畫圖
     *
     */

    public void animation(final WhiteBoardObjectBase viewobject, final ArrayList<Object> animationArray, final int repeat, final int playingAnimationNumber, int[] originalParentSize, int[]animationObjectOriginalLocation, boolean skip, Point playLocation, AnimationSet mainAnimationSet) {



        skipAnimation = skip;
        // Checked after skipAnimation is stored; a stopped instance builds no animator.
        if (stopTAG) return;
        animationObject = viewobject;
        this.repeat = repeat;
        this.playingAnimationNumber = playingAnimationNumber;
        // The parameters shadow the fields of the same name, so this copies values into the
        // instance arrays; later lines in this method read the parameters.
        this.originalParentSize[0] = originalParentSize[0];
        this.originalParentSize[1] = originalParentSize[1];

        this.animationObjectOriginalLocation[0] = animationObjectOriginalLocation[0];
        this.animationObjectOriginalLocation[1] = animationObjectOriginalLocation[1];

        this.animationArray = animationArray;
        this.playLocation = playLocation;
        this.mainAnimationSet = mainAnimationSet;

        //single action

        HashMap currentDic = null;
        AnimationPaths aniPaths = null;

        // Config.indexXmlVersion selects the data layout: from 1.6 each list entry is an Animation
        // with an attributes map and optional paths, with keys prefixed by BoundaryPoint.; earlier
        // entries are plain maps with X, Y, Width and Height and have no path.
        if (Float.parseFloat(Config.indexXmlVersion) >= 1.6f) {
            Animation ani = (Animation) animationArray.get(playingAnimationNumber);
            currentDic = ani.attributes;
            aniPaths = ani.animationPaths;
        } else {
            currentDic = (HashMap) animationArray.get(playingAnimationNumber);
        }

        double tx, ty, tw, th;
        float tx2 = 0f;
        float ty2 = 0f;
        if (Float.parseFloat(Config.indexXmlVersion) >= 1.6f) {
            if (playLocation != null) {
                // tx2 and ty2 shift the motion so the view's center lands at playLocation: for
                // playLocation.x 400, leftMargin 100 and width 60, tx2 = 400 - 100 - 30 = 270. The
                // width / 2 is integer division.
                tx2 = playLocation.x - ((RelativeLayout.LayoutParams)animationObject.getLayoutParams()).leftMargin - (animationObject.getLayoutParams()).width / 2;
                ty2 = playLocation.y - ((RelativeLayout.LayoutParams)animationObject.getLayoutParams()).topMargin - (animationObject.getLayoutParams()).height / 2;
                // Only the first step moves its start to this offset; later steps start from the
                // previous step's end.
                if (playingAnimationNumber == 0) {
                    preX = tx2;
                    preY = ty2;
                }
            }

            // Offsets from the view's original location and sizes are turned into fractions of the
            // original parent size.
            tx = (Double.parseDouble(currentDic.get("BoundaryPoint.Location.X").toString()) - animationObjectOriginalLocation[0]) / originalParentSize[0];
            ty = (Double.parseDouble(currentDic.get("BoundaryPoint.Location.Y").toString()) - animationObjectOriginalLocation[1]) / originalParentSize[1];

            tw = Double.parseDouble(currentDic.get("BoundaryPoint.Size.Width").toString());
            tw = tw / originalParentSize[0];
            th = Double.parseDouble(currentDic.get("BoundaryPoint.Size.Height").toString());
            th = th / originalParentSize[1];


        } else {

            tx = (Double.parseDouble(currentDic.get("X").toString()) - animationObjectOriginalLocation[0]) / originalParentSize[0];
            ty = (Double.parseDouble(currentDic.get("Y").toString()) - animationObjectOriginalLocation[1]) / originalParentSize[1];

            tw = Double.parseDouble(currentDic.get("Width").toString());
            tw = tw / originalParentSize[0];
            th = Double.parseDouble(currentDic.get("Height").toString());
            th = th / originalParentSize[1];
        }





        // Worked case: X 300, original location 100 and original width 1000 give tx = 0.2; a
        // scaled parent width of 500 then gives currentX = 100 plus tx2.
        currentW = (float) (parentSize.width * tw);
        currentH = (float) (parentSize.height * th);
        currentX = (float) (parentSize.width * tx) + tx2;
        currentY = (float) (parentSize.height * ty) + ty2;



        if (currentDic.containsKey("Alpha")) {
            currentAlpha = Float.parseFloat(currentDic.get("Alpha").toString());
            // Only the upper bound of alpha is clamped.
            if (currentAlpha > 1) {
                currentAlpha = 1;
            }
        }
        if (currentDic.containsKey("ScaleX")) {
            currentScaleX = Float.parseFloat(currentDic.get("ScaleX").toString());
        }
        if (currentDic.containsKey("ScaleY")) {
            currentScaleY = Float.parseFloat(currentDic.get("ScaleY").toString());
        }
        if (currentDic.containsKey("Rotate")) {
            currentRotate = Float.parseFloat(currentDic.get("Rotate").toString());
        }


        animatorSet = new AnimatorSet();


        // Each property runs from the previous step's value to this step's value, so these must be
        // built before the pre* fields are overwritten below.
        ObjectAnimator oaAlphaNum = ObjectAnimator.ofFloat(animationObject, "alpha", preAlpha, currentAlpha);
        ObjectAnimator oaScaleXNum = ObjectAnimator.ofFloat(animationObject, "scaleX", preScaleX, currentScaleX);
        ObjectAnimator oaScaleYNum = ObjectAnimator.ofFloat(animationObject, "scaleY", preScaleY, currentScaleY);
        ObjectAnimator oaRotateNum = ObjectAnimator.ofFloat(animationObject, "rotation", preRotate, currentRotate);

        // Skipping sets every duration and the start delay to zero, so the step jumps to its end
        // values but still reaches onAnimationEnd and chains to the next step.
        if (skipAnimation) {
            oaAlphaNum.setDuration(0L);
            oaScaleXNum.setDuration(0L);
            oaScaleYNum.setDuration(0L);
            oaRotateNum.setDuration(0L);
        } else {
            // Duration is stored in seconds: 1.5 becomes 1500 ms. The key must be present for a
            // step that is not skipped.
            oaAlphaNum.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
            oaScaleXNum.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
            oaScaleYNum.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
            oaRotateNum.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
        }
        if (aniPaths != null) {

            AnimationPath currentPath = null;


            // The path starts at the previous step's translation, and each segment is appended in
            // list order.
            AnimatorPath path = new AnimatorPath();
            path.moveTo(preX, preY);
            double realX = 0, realY = 0;
            for (int i = 0; i < aniPaths.AnimationPathList.size(); i++) {
                currentPath = aniPaths.AnimationPathList.get(i);

                if (playLocation != null) {
                    // With a playLocation the offset is added to the raw point before it is mapped
                    // to the scaled board below.
                    realX = currentPath.X + tx2;
                    realY = currentPath.Y + ty2;
                } else {
                    realX = currentPath.X;
                    realY = currentPath.Y;
                }


                // Any Type other than "Line" is treated as a curve built from its control points.
                if (currentPath.Type.equals("Line")) {
                    path.lineTo((float) (parentSize.width * (realX - animationObjectOriginalLocation[0]) / originalParentSize[0]), (float) (parentSize.height * (realY - animationObjectOriginalLocation[1]) / originalParentSize[1]));
                } else {
                    // The array holds the control point values followed by the end X and Y. Even
                    // indices take an X value scaled by width, and odd indices take a Y value
                    // scaled by height, each from the control point at half that index.
                    float cords[] = new float[currentPath.ControlPointList.size() * 2 + 2];
                    for (int j = 0; j < currentPath.ControlPointList.size(); j++) {
                        ControlPoint currentControlPoint = currentPath.ControlPointList.get(j);
                        double tempRealX, tempRealY;
                        if (playLocation != null) {
                            tempRealX = currentControlPoint.X + tx2;
                            tempRealY = currentControlPoint.Y + ty2;
                        } else {
                            tempRealX = currentControlPoint.X;
                            tempRealY = currentControlPoint.Y;
                        }
                        cords[j * 2] = (float) (parentSize.width * (tempRealX - animationObjectOriginalLocation[0]) / originalParentSize[0]);
                        cords[j * 2 + 1] = (float) (parentSize.height * (tempRealY - animationObjectOriginalLocation[1]) / originalParentSize[1]);

                    }
                    // The last two slots hold the segment's end point, mapped the same way; with
                    // one control point the array is [cx, cy, ex, ey].
                    cords[currentPath.ControlPointList.size() * 2] = (float) (parentSize.width * (realX - animationObjectOriginalLocation[0]) / originalParentSize[0]);
                    cords[currentPath.ControlPointList.size() * 2 + 1] = (float) (parentSize.height * (realY - animationObjectOriginalLocation[1]) / originalParentSize[1]);
                    path.curveTo(cords);
                }


            }
            // After the loop realX and realY hold the last segment's end, which becomes this
            // step's end translation and so the next step's start; with an empty path list
            // currentX and currentY keep the boundary-based values.
            if (currentPath != null) {
                currentX = (float) (parentSize.width * (realX - animationObjectOriginalLocation[0]) / originalParentSize[0]);
                currentY = (float) (parentSize.height * (realY - animationObjectOriginalLocation[1]) / originalParentSize[1]);
            }


            // ObjectAnimator resolves the "path" property by reflection to a setPath setter on the
            // view's class and uses PathEvaluator between the recorded points; translation is not
            // animated directly in this branch.
            final ObjectAnimator oa = ObjectAnimator.ofObject((Object) animationObject, "path", new PathEvaluator(), path.getPoints().toArray());
            if (skipAnimation) {

                oa.setDuration(0L);
            } else {
                oa.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
            }

            animatorSet.playTogether(oa, oaAlphaNum, oaScaleXNum, oaScaleYNum, oaRotateNum);
        } else {
            DebugMessage.informationLog(DEV, "animation", "playingAnimationNumber = " + Integer.toString(playingAnimationNumber));
            DebugMessage.informationLog(DEV, "animation", "preX = " + Float.toString(preX));
            DebugMessage.informationLog(DEV, "animation", "preY = " + Float.toString(preY));

            // Without paths the move is a straight translation from the previous end to this
            // step's boundary offset.
            ObjectAnimator oaTranslateX = ObjectAnimator.ofFloat(animationObject, "translationX", preX, currentX);
            ObjectAnimator oaTranslateY = ObjectAnimator.ofFloat(animationObject, "translationY", preY, currentY);
            if (skipAnimation) {

                oaTranslateX.setDuration(0L);
                oaTranslateY.setDuration(0L);
            } else {
                oaTranslateX.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
                oaTranslateY.setDuration((long) (Double.parseDouble(currentDic.get("Duration").toString()) * 1000));
            }
            animatorSet.playTogether(oaTranslateX, oaTranslateY, oaAlphaNum, oaScaleXNum, oaScaleYNum, oaRotateNum);
        }

        // Maps TimeFunction names to interpolators; a missing key or any other name falls back to
        // linear. Set on the whole AnimatorSet, the interpolator applies to every child animator.
        if (currentDic.containsKey("TimeFunction")) {
            if (currentDic.get("TimeFunction").toString().equals("Linear")) {
                animatorSet.setInterpolator(new LinearInterpolator());
            } else if (currentDic.get("TimeFunction").toString().equals("EaseIn")) {
                animatorSet.setInterpolator(new AccelerateInterpolator());
            } else if (currentDic.get("TimeFunction").toString().equals("EaseOut")) {
                animatorSet.setInterpolator(new DecelerateInterpolator());
            } else if (currentDic.get("TimeFunction").toString().equals("EaseInEaseOut")) {
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                animatorSet.setInterpolator(new LinearInterpolator());
            }
        } else {
            animatorSet.setInterpolator(new LinearInterpolator());
        }
        if (skipAnimation) {
            animatorSet.setStartDelay(0L);
        } else {
            // Delay is in seconds like Duration and must be present when the step is not skipped.
            animatorSet.setStartDelay((long) (Double.parseDouble(currentDic.get("Delay").toString()) * 1000));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {

            // Decides what follows this step: stop, the next step, another pass, or finish.
            public void onAnimationEnd(Animator animation) {
                if (stopTAG) {
                    setisPlayingstatus();
                    return;
                }
                DebugMessage.informationLog("ViewAnimation", "animatorSet.onAnimationEnd", "onAnimationEnd " + ((WhiteBoardObjectBase) animationObject).animationable());

                // The view can refuse further animation; the chain then ends here and the view is
                // told to stop animating.
                if (((WhiteBoardObjectBase) animationObject).animationable() == false) {
                    setisPlayingstatus();
                    ((WhiteBoardObjectBase) animationObject).stopAnimating();
                    return;
                }

                // Worked case with 3 steps and repeat 2: steps 0, 1 and 2 play, then a call with
                // repeat 1 and index 0 plays them again and finishes. Repeat values 0 and 1 both
                // give one pass; -1 loops until stopped or refused.
                if (playingAnimationNumber + 1 < animationArray.size()) {
                    // The next call reads the pre* fields saved below, so it continues from this
                    // step's end values.
                    animation((WhiteBoardObjectBase) animationObject, animationArray, repeat, playingAnimationNumber + 1, originalParentSize, animationObjectOriginalLocation, skip, playLocation, mainAnimationSet);
                } else {
                    if (repeat > 1) {
                        animation((WhiteBoardObjectBase) animationObject, animationArray, repeat - 1, 0, originalParentSize, animationObjectOriginalLocation, skip, playLocation, mainAnimationSet);
                    } else {
                        if (repeat == -1) {
                            // infinite repeat: restart from the first animation
                            animation((WhiteBoardObjectBase) animationObject, animationArray, repeat, 0, originalParentSize, animationObjectOriginalLocation, skip, playLocation, mainAnimationSet);
                        } else {
                            setisPlayingstatus();
                            ((WhiteBoardObjectBase) animationObject).stopAnimating();
                        }

                    }
                }
            }


        });






        // Saved after the animators are built and before start, so the next animation() call
        // starts from this step's end values.
        preAlpha = currentAlpha;
        preX = currentX;
        preY = currentY;
        preScaleX = currentScaleX;
        preScaleY = currentScaleY;
        preRotate = currentRotate;
        preW = currentW;
        preH = currentH;

        animatorSet.start();
    }



    /**
     * Clears the isPlaying flag on the AnimationSet passed to the latest animation() call, if
     * there is one, to report that playback has ended.
     */
    private void setisPlayingstatus() {
        if (mainAnimationSet != null) {
            mainAnimationSet.isPlaying = false;
        }
    }


    /**
     * Returns the angle unchanged.
     */
    public float resignRotate(float degree) {
        return degree;
    }

}
