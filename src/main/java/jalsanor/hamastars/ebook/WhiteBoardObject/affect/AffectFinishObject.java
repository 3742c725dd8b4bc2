/*
 * A clickable rectangle that grades the answers chosen on the current page. On click it asks
 * affectTable whether all picks for the imageSection's page are correct and shows the correct or
 * error picture through imageSection. It then clears both the page's selection state and the
 * shared click list, so the next attempt starts empty.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.affect;

import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;

public class AffectFinishObject extends RectangleObject{

    final String DEV = "AffectFinishObject";
    Context context;


    public String CorrectPathFileName;
    public String ErrorPathFileName;
    public String PathFileName;
    public ImageSection imageSection;

    public AffectFinishObject(Context context){
        super(context);
        this.context = context;
        setOnClickListener(listener);
    }

    @Override
    public void parseXml() {
        super.parseXml();

        // Both file names are optional; a missing key leaves the field null, and that null is what
        // reaches callFileLinkPicture.
        if (attributeDictionary.containsKey("CorrectPathFileName")){
            CorrectPathFileName = attributeDictionary.get("CorrectPathFileName").toString();
        }
        if (attributeDictionary.containsKey("ErrorPathFileName")){
            ErrorPathFileName = attributeDictionary.get("ErrorPathFileName").toString();
        }

    }


    /**
     * imageSection must be assigned before the first click; its page number, as a string, is the
     * key used in affectTable.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            //check answer
            if (Main.controller.affectTable.checkAllCorrect2(String.valueOf(imageSection.page))){
                PathFileName = CorrectPathFileName;
            }
            else{
                PathFileName = ErrorPathFileName;
            }

            imageSection.callFileLinkPicture(PathFileName,"");
            imageSection.clearAffectedObjectState();
            Main.controller.affectTable.alreadyClickAffectList.clear();
        }
    };


}
