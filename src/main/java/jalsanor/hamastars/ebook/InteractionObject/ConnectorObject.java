/*
 * A line joining two interactive touch rectangles, whose colour shows its state. parseXml reads
 * geometry and connection attributes either from attributeDictionary or from Main.bookXmlDecoder,
 * depending on Config.useSAXPaser, and sizes the view relative to its parent. Once fromObject and
 * toObject are set, initialInteraction draws the line between their centres in the view's own
 * coordinates. setColor picks the paint from the showColor, showHint, correct and isPic flags.
 * Clicking the line clears its correctness, drops its record from the current procedure slice and,
 * for a plus connector, removes the view from its parent.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class ConnectorObject extends LineObject implements InteractionObject
{
    public String  identifier;
    public int     orderIndex;
    public String  FormatterType;
    /**
     * From and To hold the identifiers of the end objects; checkFromAndtoObject matches pictures
     * against them.
     */
    public String  From;
    public String  To;
    public boolean showColor = false;
    public boolean showHint = false;
    /**
     * Together with showColor, showHint and isPic this chooses the paint in setColor.
     */
    public boolean correct = false;
    private boolean isAnswered = false;
    public String  Name;
    public boolean isPic = false;
    public InteractiveTouchRectangleObject fromObject;
    public InteractiveTouchRectangleObject toObject;
    public boolean unidirectional = false;
    public boolean isErrorLine = false;
    String DEV = "ConnectorObject";
    public boolean isPlusConnector = false;
    public String Interactivedirec = "*";

    /**
     * The listener reads connectorObject only when clicked, by which time the constructor has
     * assigned it.
     */
    public OnClickListener onClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            Log.d(DEV, identifier + " OnClick");
            correct = false;

            view.invalidate();
            Main.controller.currentProcedureSlice().removeConnectorRocordByID
                    (identifier);

            if (isPlusConnector && connectorObject.getParent() != null)
                ((ViewGroup) connectorObject.getParent()).removeView
                        (connectorObject);
        }
    };
    ConnectorObject connectorObject = null;

    public ConnectorObject(Context context)
    {
        super(context);
        connectorObject = this;
    }

    @Override
    public void parseXml()
    {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (Config.useSAXPaser)
        {
            // A width or height under 2 is raised to 3 before the ratios are taken, so the box
            // never collapses to almost nothing.
            if (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) < 2)
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", 3);
            if (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) < 2)
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", 3);

            // Each bound becomes a fraction of the design-time target size; e.g. X 200 on target
            // width 1000 gives 0.2, which on a 1500-wide parent is a left margin of 300.
            scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        }
        else
        {
            scaleX = (double)Main.bookXmlDecoder.getWhiteboardObjectX()/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
            scaleY = (double)Main.bookXmlDecoder.getWhiteboardObjectY()/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
            scaleW = (double)Main.bookXmlDecoder.getWhiteboardObjectWidth()/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
            scaleH = (double)Main.bookXmlDecoder.getWhiteboardObjectHeight()/(double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
        }

        if (Config.useSAXPaser)
        {
            strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());
            color = Integer.parseInt(attributeDictionary.get("ForeColor").toString());
            From = attributeDictionary.get("From").toString();
            To = attributeDictionary.get("To").toString();
            orderIndex = Integer.parseInt(attributeDictionary.get("ConnectOrderIndex").toString());
            identifier = attributeDictionary.get("Identifier").toString();
            Name = attributeDictionary.get("Name").toString();
            // Only the exact value Unidirectional makes the connector one-way; any other value
            // leaves it two-way.
            if (attributeDictionary.get("Interactivedirec").toString().equals("Unidirectional"))
                unidirectional = true;
            else
                unidirectional = false;

            Interactivedirec = attributeDictionary.get("Interactivedirec").toString();
            // IsErrorLine is optional and stays false when absent.
            if (attributeDictionary.containsKey("IsErrorLine"))
                isErrorLine = Boolean.parseBoolean(attributeDictionary.get("IsErrorLine").toString());
        }
        else
        {
            // This branch sets neither Name, Interactivedirec nor isErrorLine, so they keep their
            // defaults.
            strokewidth = Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth();
            color = Main.bookXmlDecoder.getWhiteboardObjectForeColor();
            From = Main.bookXmlDecoder.getConnectorObjectFrom();
            To = Main.bookXmlDecoder.getConnectorObjectTo();
            orderIndex = Main.bookXmlDecoder.getConnectorObjectOrderIndex();
            identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
            if (Main.bookXmlDecoder.getConnectorObjectDirectional().equals("Unidirectional"))
                unidirectional = true;
            else
                unidirectional = false;
        }

        // The fractions are multiplied by parentWidth and parentHeight, which must already hold
        // the parent size when parseXml runs.
        layoutParams.leftMargin = (int) (scaleX * parentWidth);
        layoutParams.topMargin = (int) (scaleY * parentHeight);
        layoutParams.width = (int) (scaleW * parentWidth);
        layoutParams.height = (int) (scaleH * parentHeight);
        setLayoutParams(layoutParams);
    }

    //判斷如果connector為關於圖片物件後，傳出相對應的物件
    public ArrayList<PictureObject> checkFromAndtoObject(List<PictureObject> imageObjectList)
    {
        // A null input gives an empty list; matches keep list order, and a picture matching both
        // ends is added once.
        ArrayList<PictureObject>     fromandtoPicObject = new ArrayList<PictureObject>();

        if (imageObjectList != null)
        {
            for (int i = 0; i < imageObjectList.size(); i++)
            {
                String id = imageObjectList.get(i).identifier;
                if (id.equals(From) || id.equals(To))
                {
                    Log.d(DEV, "connector has picture object: id=" + id);
                    fromandtoPicObject.add(imageObjectList.get(i));
                }
            }
        }
        return fromandtoPicObject;
    }

    @Override
    public void setColor()
    {
        // Priority: showColor uses the parsed colour, then a hint is red, then a correct
        // non-picture connector is blue. Everything else is transparent, including a correct
        // connector to a picture.
        if (showColor)
        {
            Log.d("mmmm", identifier + " showColor");
            paint.setColor(color);
        }
        else
        {
            if (showHint)
            {
                Log.d("mmmm", identifier + " showHint");
                paint.setColor(Color.RED);

            }
            else if (correct && !isPic)
            {
                Log.d("mmmm", identifier + " correct && !isPic");
                paint.setColor(Color.BLUE);

            }
            else
            {
                Log.d("mmmm", identifier + " else");
                paint.setColor(Color.TRANSPARENT);

            }
        }
    }


    /// <summary>
    /// 以起始物件與結束物件的中心點建立連線，並記錄原始path的路徑。
    /// </summary>

    public void initialInteraction()
    {
        // Does nothing until both end objects are set.
        if (fromObject != null && toObject != null)
        {
            Point fromObjectPoint = fromObject.getCenter();
            Point toObjectPoint = toObject.getCenter();

            // The view origin is the top-left of the two centres, moved out by half the stroke
            // scaled for density so the line is not clipped. E.g. centres (100,200) and (300,50),
            // stroke 4 and ratio 1.5 give origin (97,47) and local points (3,153) and (203,3).
            int connectorX = Math.min(fromObjectPoint.x, toObjectPoint.x) - (int) ((strokewidth / 2) * CheckDeviceLayout.scaledRatioByDpi());
            int connectorY = Math.min(fromObjectPoint.y, toObjectPoint.y) - (int) ((strokewidth / 2) * CheckDeviceLayout.scaledRatioByDpi());

            fromObjectPoint.x -= connectorX;
            toObjectPoint.x -= connectorX;
            fromObjectPoint.y -= connectorY;
            toObjectPoint.y -= connectorY;


            originPath = new Path();
            originPath.moveTo(fromObjectPoint.x, fromObjectPoint.y);
            originPath.lineTo(toObjectPoint.x, toObjectPoint.y);

            // Path.set copies the contents, so later edits to path leave originPath intact.
            path = new Path();
            path.set(originPath);
        }
    }


    public String getIdentifier()
    {
        return identifier;
    }

    public int getOrderIndex()
    {
        return orderIndex;
    }

    public RelativeLayout.LayoutParams getTheLayoutParams()
    {
        return layoutParams;
    }

    /**
     * showHint and hideHint redraw at once; showColor and hideColor only set the flag, so the
     * caller must invalidate.
     */
    public void showHint()
    {

        showHint = true;

        invalidate();

    }

    /**
     * The hand, icon and interaction methods are empty; the connector shows its state only through
     * its line colour.
     */
    public void showHand()
    {
    }

    public void hideHand()
    {
    }

    public void showColor()
    {
        showColor = true;
    }

    public void hideHint()
    {

        showHint = false;

        invalidate();

    }

    public void hideColor()
    {
        showColor = false;
    }

    public void RequestLayout()
    {
        requestLayout();
    }

    public void setCorrect(boolean isCorrect)
    {
        correct = isCorrect;
        invalidate();
    }

    /**
     * isPic matters only for colouring: a correct connector to a picture is not painted blue.
     */
    public void setCorrect(boolean isCorrect, boolean isPic)
    {
        correct = isCorrect;
        this.isPic = isPic;
        invalidate();
    }

    /**
     * Also requests a redraw as a side effect.
     */
    public boolean getCorrect()
    {
        invalidate();
        return correct;
    }

    public void showCorrectIcon()
    {
    }

    public void hideCorrectIcon()
    {
    }

    public void showCorrectAnswerIcon()
    {
    }

    public void hideCorrectAnswerIcon()
    {
    }

    public void showWrongIcon()
    {
    }

    public String getFormatterType()
    {
        return FormatterType;
    }

    public String getFrom()
    {
        return From;
    }

    public String getTo()
    {
        return To;
    }

    public String getName()
    {
        return Name;
    }

    public void disableInteraction()
    {
    }

    public void enableInteraction()
    {
    }

    //此物件是否被點擊
    public boolean isInSide(float x, float y)
    {
        Log.d(DEV, "bound: x=(" + layoutParams.leftMargin + "," + (layoutParams.leftMargin + layoutParams.width) + "), " + " y=(" + layoutParams.topMargin + "," + (layoutParams.topMargin + layoutParams.height) + ")");
        // Inclusive on all four edges, in layout-margin coordinates; with leftMargin 100 and width
        // 50, both x = 100 and x = 150 are inside.
        if (x >= layoutParams.leftMargin && x <= (layoutParams.leftMargin + layoutParams.width) && y >= layoutParams.topMargin && y <= (layoutParams.topMargin + layoutParams.height))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Stored apart from correct and never affects the colour.
     */
    public void setAnswered(boolean isAnsw)
    {
        isAnswered = isAnsw;
    }

    public boolean getAnswered()
    {
        return isAnswered;
    }

    public void replyPicture()
    {
    }

    public void setState(RecordData recordData)
    {
    }

    public RecordData getRecordData()
    {
        return null;
    }

    /**
     * Returns null; the line's geometry comes from the end objects' centres instead.
     */
    @Override
    public Point getCenter()
    {
        return null;
    }
}
