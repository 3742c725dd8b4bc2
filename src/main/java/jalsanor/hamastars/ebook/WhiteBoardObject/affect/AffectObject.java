/*
 * A selectable answer region on a page. A click toggles its selection, adds or removes its
 * identifier in the shared affectTable click list under the page number, and shows a centred check
 * image while selected. When every affect object on the page is already selected, the next click
 * first clears the page's selection state, which starts a new round. Only a select, not a
 * deselect, passes the object to imageSection.affectAction.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.affect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class AffectObject extends RectangleObject {

    final String DEV = "AffectObject";

    /**
     * Key stored in affectTable's click list, read from the Identifier attribute.
     */
    public String identifier;
    public String AffectValue = "";
    public boolean isSelected = false;
    public ImageSection imageSection;

    Bitmap        handBitmap;
    public ImageView     imgHand;
    public RelativeLayout.LayoutParams handIconParams;

    Context context;

    public AffectObject(Context context){
        super(context);
        this.context = context;
        setOnClickListener(listener);
    }

    @Override
    public void initial(int parentWidth, int parentHeight) {
        // Stores the parent size and parses the attributes; parseXml builds imgHand, so reset and
        // UpdateImageHand need this to have run first.
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        parseXml();
    }

    @Override
    public void parseXml() {
        super.parseXml();

        // There is no containsKey guard here, so every AffectObject's attributes are expected to
        // include Identifier.
        identifier = attributeDictionary.get("Identifier").toString();

        if (attributeDictionary.containsKey("AffectValue")) {
            AffectValue = attributeDictionary.get("AffectValue").toString();
        }

        // The image starts INVISIBLE; UpdateImageHand later switches it between VISIBLE and GONE,
        // so once updated the hidden image takes no layout space.
        handBitmap = LoadAssetsImage.loadBitmap("answerhook.png");
        imgHand = new ImageView(context);
        imgHand.setBackgroundDrawable(new BitmapDrawable(handBitmap));
        imgHand.setVisibility(View.INVISIBLE);
        handIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        handIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imgHand,handIconParams);
    }
    public void reset(){
        isSelected = false;
        UpdateImageHand();
    }
    public void UpdateImageHand(){

        if (isSelected) {
            imgHand.setVisibility(View.VISIBLE);
        }else{
            imgHand.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing while imageSection is unset.
     */
    public void checkAction(){

        if(imageSection != null){
            imageSection.affectAction(this);
        }
    }

    @Override
    public void reScaling(int screenWidth, int screenHeight) {
        super.reScaling(screenWidth, screenHeight);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            if (imageSection != null ) {
                int affectObjectCount = imageSection.getPageAffectCount();
                // Example: with 3 affect objects on the page and 3 already selected, this click
                // clears them all before toggling; a count of 0 never triggers the clear.
                if (affectObjectCount != 0 && imageSection.getCurrentSelectedAffectObjectCount() == affectObjectCount){
                    imageSection.clearAffectedObjectState();
                }
            }

            // Deselecting only updates the click list; selecting also runs checkAction.
            if (isSelected) {
                isSelected = false;
                Main.controller.affectTable.removeFromClickAffectList(String.valueOf(imageSection.page), identifier);
            } else {
                isSelected = true;
                Main.controller.affectTable.addToClickAffectList(String.valueOf(imageSection.page), identifier);
                checkAction();
            }

            UpdateImageHand();
        }
    };
}
