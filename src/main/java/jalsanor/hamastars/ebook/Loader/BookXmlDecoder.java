/*
 * Reads a parsed e-book project XML document and turns its attributes into strings, numbers and
 * Android Path objects. The class works as a cursor: setProcedureSlice picks a slice and its
 * Motherboard, setSection picks a section in that Motherboard (and, for image sections, its
 * WhiteboardObjectList), and setWhiteboardObject picks one object from that list. The getters read
 * from whatever element is currently selected, so calls must go slice, then section, then object.
 * Numeric getters use parseInt or parseFloat, so an absent attribute, which DOM returns as an
 * empty string, throws NumberFormatException unless the getter guards it.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Path;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.Main;

public class BookXmlDecoder {
    /**
     * Current section, set by setSection and read by every getSection* method.
     */
    private Element Section;
    private Element root;
    private Element Project;
    private Element ProjectMetadata;
    /**
     * Current slice and its Motherboard child; both are null until setProcedureSlice runs.
     */
    private Element ProcedureSlice;
    private Element MotherBoard;
    private Element WhiteboardObjectList;
    /**
     * Current object, set by setWhiteboardObject; minX, minY and the Path builders also overwrite
     * Point while they scan.
     */
    private Element WhiteboardObject;
    private Element Point;

    private NodeList ImageList;

    /**
     * Every ProcedureSlice element in the document, in document order; slice indexes passed to the
     * methods below refer to this list.
     */
    private NodeList silceList;

    /**
     * Each Path builder replaces this field with a new Path and returns it, so a caller keeps its
     * own earlier result.
     */
    private Path path;

    private Integer minx;
    private Integer miny;

    ;

    /**
     * getElementsByTagName searches every descendant, not only direct children, so Project is the
     * first match anywhere in the tree. ProjectMetadata is kept only when exactly one exists; with
     * none or several it stays null and the metadata getters return empty strings.
     */
    public BookXmlDecoder(Document doc) {
        root = doc.getDocumentElement();
        Project = (Element) root.getElementsByTagName("Project").item(0);
        silceList = root.getElementsByTagName("ProcedureSlice");
        ImageList = root.getElementsByTagName("Image");
        NodeList ProjectMetadataList = root.getElementsByTagName("ProjectMetadata");
        if (ProjectMetadataList.getLength() == 1)
            ProjectMetadata = (Element) ProjectMetadataList.item(0);
    }

    /**
     * Returns an empty string until a slice with a Motherboard is selected. The slice's
     * SliceThumbnail loses its first five characters, for example "abcdeK7" becomes "K7", and the
     * result is matched against each Image Identifier. The Value of the first match is returned,
     * or an empty string if nothing matches. A thumbnail shorter than five characters makes
     * substring throw.
     */
    public String getImageValue() {
        if (ImageList != null && MotherBoard != null) {
            String ProcedureSliceImageName = ProcedureSlice.getAttribute("SliceThumbnail")
                    .substring(5);
            for (int i = 0; i < ImageList.getLength(); i++) {
                if (((Element) ImageList.item(i)).getAttribute("Identifier").compareTo(
                        ProcedureSliceImageName) == 0) {
                    return ((Element) ImageList.item(i)).getAttribute("Value");
                }
            }
        }
        return "";
    }

    /**
     * A null ProjectMetadata covers both a missing element and a duplicated one.
     */
    public String getBookName() {
        if (ProjectMetadata == null)
            return "";

        return ProjectMetadata.getAttribute("Name");
    }

    public String getBookAuthor() {
        if (ProjectMetadata == null)
            return "";

        return ProjectMetadata.getAttribute("Author");
    }

    public String getBookPurpose() {
        if (ProjectMetadata == null)
            return "";

        return ProjectMetadata.getAttribute("Purpose");
    }

    public String getBookIntroduction() {
        if (ProjectMetadata == null)
            return "";

        return ProjectMetadata.getAttribute("Introduction");
    }

    /**
     * Looks only at direct children and returns the first whose node name matches, or null.
     * Several callers use the result without a null check, so a missing child leads to a
     * NullPointerException there.
     */
    public Element getElement(Element ParentNode, String NodeName) {
        NodeList childNodes = ParentNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals(NodeName)) {
                return (Element) childNodes.item(i);
            }
        }
        return null;
    }

    public String getPageTurnMode() {
        return Project.getAttribute("PageTurnMode");
    }

    public String getBackgroundMusicFileName() {
        return Project.getAttribute("BackgroundMusicFileName");
    }

    /**
     * An empty or missing volume attribute makes parseFloat throw.
     */
    public float getBackgroundMusicVolume() {
        return Float.parseFloat(Project.getAttribute("BackgroundMusicVolume"));
    }

    /**
     * A missing EndTrail comes back from DOM as an empty string and is reported as "0"; any other
     * value is read again and returned unchanged.
     */
    public String getEndTrail() {
        String str = Project.getAttribute("EndTrail").toString();
        if (str == null || str.length() == 0) {
            str = "0";
            return str;
        }
        return Project.getAttribute("EndTrail").toString();
    }
    /**
     * The catch also turns a missing Project element, which would throw a NullPointerException,
     * into an empty string.
     */
    public String getOSVersion(){
        try{
            return Project.getAttribute("OSVersion");
        }catch (Exception ex){
            return "";
        }
    }



    /**
     * The index is zero-based; NodeList.item returns null when it is out of range.
     */
    public Element getProcedureSlice(int i) {
        return (Element) silceList.item(i);
    }

    /**
     * This must run before any slice, Motherboard or section getter. It does not clear Section or
     * WhiteboardObject, so those still point into the previous slice until setSection and
     * setWhiteboardObject run again.
     */
    public void setProcedureSlice(int i) {
        ProcedureSlice = getProcedureSlice(i);
        MotherBoard = getElement(ProcedureSlice, "Motherboard");
    }

    public String getProcedureSliceType() {
        return ProcedureSlice.getAttribute("FormatterType");
    }

    /**
     * Throws NumberFormatException when the slice has no such attribute.
     */
    public int getNextProcedureSliceIndex() {
        return Integer.parseInt(ProcedureSlice.getAttribute("CustomNextProcedureSliceIndex"));
    }

    public String getCorrectMode() {
        return (ProcedureSlice.getAttribute("CorrectMode"));
    }

    public String getErrorMode() {
        return (ProcedureSlice.getAttribute("ErrorMode"));
    }

    public String getCustomCorrectMessage() {
        return (ProcedureSlice.getAttribute("CorrectMessageBySelf"));
    }

    public String getCustomErrorMessage() {
        return (ProcedureSlice.getAttribute("ErrorMessageBySelf"));
    }

    public int getProcedureSliceCount() {
        return silceList.getLength();
    }

    /**
     * These four Motherboard getters throw a NullPointerException until setProcedureSlice has
     * found a Motherboard child.
     */
    public int getMothorBoardX() {
        return Integer.parseInt(MotherBoard.getAttribute("Bounds.Location.X"));
    }

    public int getMothorBoardY() {
        return Integer.parseInt(MotherBoard.getAttribute("Bounds.Location.Y"));
    }

    public int getMothorBoardWidth() {
        return Integer.parseInt(MotherBoard.getAttribute("Bounds.Size.Width"));
    }

    public int getMothorBoardHeight() {
        return Integer.parseInt(MotherBoard.getAttribute("Bounds.Size.Height"));
    }

    /**
     * getChildNodes also returns whitespace text nodes, so children are counted by node name
     * instead of taking the list length.
     */
    public int getSectionCount() {
        int SectionCount = 0;
        Element MotherboardSectionObjectList;
        MotherboardSectionObjectList = getElement(MotherBoard, "MotherboardSectionObjectList");
        NodeList childNodes = MotherboardSectionObjectList.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("MotherboardSectionObject"))
                SectionCount++;
        }
        return SectionCount;
    }

    /**
     * num counts the MotherboardSectionObject children seen so far, and the test comes after the
     * increment, so the match is the child where num first reaches i+1. For children [#text, MSO,
     * #text] and i=0, j=0 leaves num at 0, and j=1 raises num to 1, so Section becomes the MSO. If
     * i is out of range, Section keeps its old value. WhiteboardObjectList changes only for image
     * sections and otherwise keeps the list from earlier.
     */
    public void setSection(int i) {
        int num = 0;
        Element MotherboardSectionObjectList;
        MotherboardSectionObjectList = getElement(MotherBoard, "MotherboardSectionObjectList");
        NodeList childNodes = MotherboardSectionObjectList.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
            if (childNodes.item(j).getNodeName().equals("MotherboardSectionObject"))
                num++;
            if (num - 1 == i) {
                Section = (Element) (childNodes.item(j));
                if (getSectionFormatterType().equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
                    WhiteboardObjectList = getElement(getElement(Section, "Whiteboard"),
                            "WhiteboardObjectList");
                }
                return;
            }
        }
    }

    public String getSectionImage() {
        return Section.getAttribute("ImageFileName");
    }

    public int getSectionBoundX() {
        return Integer.parseInt(Section.getAttribute("InitialBoundaryPoint.Bounds.Location.X"));
    }

    public int getSectionBoundY() {
        return Integer.parseInt(Section.getAttribute("InitialBoundaryPoint.Bounds.Location.Y"));
    }

    public int getSectionBoundWidth() {
        return Integer.parseInt(Section.getAttribute("InitialBoundaryPoint.Bounds.Size.Width"));
    }

    public int getSectionBoundHeight() {
        return Integer.parseInt(Section.getAttribute("InitialBoundaryPoint.Bounds.Size.Height"));
    }

    /**
     * Moves the decoder held in Main.bookXmlDecoder to slice pageNum and walks its sections until
     * it finds the first image section. It returns that section's AudioFileName, or null if there
     * is none. The slice and section selection stay changed afterwards, so any cursor state the
     * caller set up before is lost.
     */
    public String getAudioFileName(int pageNum) {
        Main.bookXmlDecoder.setProcedureSlice(pageNum);
        int SectionCount = Main.bookXmlDecoder.getSectionCount();
        for (int i = 0; i < SectionCount; i++) {
            Main.bookXmlDecoder.setSection(i);
            if (Main.bookXmlDecoder.getSectionFormatterType().equals(
                    "Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
                return Section.getAttribute("AudioFileName");
            }
        }
        return null;
    }


    public int getIntervalSeconds() {
        return Integer.parseInt(ProcedureSlice.getAttribute("IntervalSeconds"));
    }

    public int getPlayBackgroundMusic() {
        return Integer.parseInt(ProcedureSlice.getAttribute("PlayBackgroundMusic"));
    }

    public String getSectionFormatterType() {
        return Section.getAttribute("FormatterType");
    }

    public String getSectionVideoFileName() {
        return Section.getAttribute("VideoFileName");
    }

    public String getSectionSwfFileName() {
        return Section.getAttribute("SwfFileName");
    }

    /**
     * Needs WhiteboardObjectList, which only setSection on an image section sets; whitespace nodes
     * are skipped by name.
     */
    public int getWhiteBoardObjectCount() {
        int WhiteboardObjectCount = 0;
        NodeList childNodes = WhiteboardObjectList.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("WhiteboardObject"))
                WhiteboardObjectCount++;
        }
        return WhiteboardObjectCount;
    }

    /**
     * num starts at -1, so it equals i right after the increment for the (i+1)th WhiteboardObject.
     * For [#text, WO] and i=0, num stays -1 at j=0 and becomes 0 at j=1, which selects the WO. If
     * i is out of range, WhiteboardObject stays unchanged.
     */
    public void setWhiteboardObject(int i) {
        int num = -1;
        NodeList childNodes = WhiteboardObjectList.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
            if (childNodes.item(j).getNodeName().equals("WhiteboardObject"))
                num++;
            if (num == i) {
                WhiteboardObject = (Element) (childNodes.item(j));
                return;
            }
        }
    }

    public int getWhiteboardObjectX() {
        return Integer.parseInt(WhiteboardObject.getAttribute("BoundaryPoint.Bounds.Location.X"));
    }

    public int getWhiteboardObjectY() {
        return Integer.parseInt(WhiteboardObject.getAttribute("BoundaryPoint.Bounds.Location.Y"));
    }

    /**
     * Sizes are clamped to at least 5: a stored width of 3 gives 5, while 12 stays 12.
     */
    public int getWhiteboardObjectWidth() {
        int width = Integer.parseInt(WhiteboardObject
                .getAttribute("BoundaryPoint.Bounds.Size.Width"));
        if (width > 5)
            return width;
        else
            return 5;
    }

    public int getWhiteboardObjectHeight() {
        int height = Integer.parseInt(WhiteboardObject
                .getAttribute("BoundaryPoint.Bounds.Size.Height"));
        if (height > 5)
            return height;
        else
            return 5;
    }

    public int getWhiteboardObjectInitialTargetWidth() {
        return Integer.parseInt(WhiteboardObject.getAttribute("InitialTargetSize.Width"));
    }

    public int getWhiteboardObjectInitialTargetHeight() {
        return Integer.parseInt(WhiteboardObject.getAttribute("InitialTargetSize.Height"));
    }

    /**
     * Read as a double, unlike the integer getters around it.
     */
    public double getWhiteboardObjectStrokeWidth() {
        return Double.parseDouble(WhiteboardObject.getAttribute("PixelSize"));
    }

    public String getWhiteboardObjectFormatterType() {
        return WhiteboardObject.getAttribute("FormatterType");
    }

    public int getWhiteboardObjectJumpTarget() {
        return Integer.parseInt(WhiteboardObject.getAttribute("JumpToProcedureSliceIndex"));
    }

    public int getWhiteboardObjectBorderColor() {
        return Integer.parseInt(WhiteboardObject.getAttribute("BorderColor"));
    }

    public String getWhiteboardObjectPathFileName() {
        return WhiteboardObject.getAttribute("PathFileName");
    }

    public int getWhiteboardObjectForeColor() {
        return Integer.parseInt(WhiteboardObject.getAttribute("ForeColor"));
    }

    /**
     * Any failure returns -1, including an empty attribute or no selected object.
     */
    public int getWhiteboardObjectRectangleOrderIndex() {
        try {
            return Integer.parseInt(WhiteboardObject.getAttribute("RectangleOrderIndex"));
        } catch (Exception ex) {
            return -1;
        }
    }

    public String getWhiteboardObjectIdentifier() {
        return WhiteboardObject.getAttribute("Identifier");
    }

    public String getWhiteboardObjectXFileName() {
        return WhiteboardObject.getAttribute("XFileName");
    }

    public String getWhiteoboardObejctCharSetImg() {
        return WhiteboardObject.getAttribute("CharSetImg");
    }

    public String getWhiteboardObjectAnswer() {
        return WhiteboardObject.getAttribute("Answer");
    }

    public String getConnectorObjectFrom() {
        return WhiteboardObject.getAttribute("From");
    }

    public String getConnectorObjectTo() {
        return WhiteboardObject.getAttribute("To");
    }

    public int getConnectorObjectOrderIndex() {
        return Integer.parseInt(WhiteboardObject.getAttribute("ConnectOrderIndex"));
    }

    public String getConnectorObjectDirectional() {
        return WhiteboardObject.getAttribute("Interactivedirec");
    }

    public String getWhiteboardObjectVideoName() {
        return WhiteboardObject.getAttribute("VideoFileName");
    }

    public String getWhiteboardObjectFlashFileName() {
        return WhiteboardObject.getAttribute("FlashFileName");
    }

    /**
     * A missing AutoPlay attribute counts as 0.
     */
    public int getWhiteboardObjectAutoPlay() {
        String autoPlay = WhiteboardObject.getAttribute("AutoPlay");
        if (autoPlay == null || autoPlay.equals(""))
            return 0;
        else
            return Integer.parseInt(autoPlay);
    }

    /**
     * Returns an empty Path; adding it in getBrushObjectPoint adds no segments.
     */
    public Path getBrushObject() {
        return new Path();
    }

    /**
     * Every Point is shifted by the smallest X and Y, then scaled from the object's target size to
     * the Motherboard size. With a Motherboard width of 800, a target width of 400, X=150 and
     * minX=50, the result is (150-50)*2=200. moveTo is used only for the child at node index 1,
     * which is the first Point when a whitespace text node comes before it; every other Point uses
     * lineTo. posX and posY are parsed before minX() runs, because minX() reassigns the shared
     * Point field.
     */
    public Path getBrushObjectPoint() {
        Element Points;
        Points = getElement(WhiteboardObject, "Points");
        NodeList childNodes = Points.getChildNodes();
        path = new Path();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("Point")) {
                Point = (Element) (childNodes.item(i));
                int posX = Integer.parseInt(Point.getAttribute("X"));
                int posY = Integer.parseInt(Point.getAttribute("Y"));
                if (i == 1) {
                    path.moveTo((posX - minX()) * (((float) getMothorBoardWidth()) / getWhiteboardObjectInitialTargetWidth()), (posY - minY()) * (((float) getMothorBoardHeight()) / getWhiteboardObjectInitialTargetHeight()));
                } else {
                    path.lineTo((posX - minX()) * (((float) getMothorBoardWidth()) / getWhiteboardObjectInitialTargetWidth()), (posY - minY()) * (((float) getMothorBoardHeight()) / getWhiteboardObjectInitialTargetHeight()));
                }
            }
        }
        // Adding the empty Path leaves the built path unchanged.
        path.addPath(getBrushObject());
        return path;
    }

    /**
     * Same scaling and moveTo/lineTo rule as getBrushObjectPoint. minX, minY and the size getters
     * are worked out again for every point, so each point triggers full scans of the list.
     */
    public Path getLineObjectPoint() {
        Element Points;
        Points = getElement(WhiteboardObject, "Points");
        NodeList childNodes = Points.getChildNodes();
        path = new Path();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("Point")) {
                Point = (Element) (childNodes.item(i));
                int posX = Integer.parseInt(Point.getAttribute("X"));
                int posY = Integer.parseInt(Point.getAttribute("Y"));
                if (i == 1) {
                    path.moveTo((posX - minX()) * (((float) getMothorBoardWidth()) / getWhiteboardObjectInitialTargetWidth()), (posY - minY()) * (((float) getMothorBoardHeight()) / getWhiteboardObjectInitialTargetHeight()));
                } else {
                    path.lineTo((posX - minX()) * (((float) getMothorBoardWidth()) / getWhiteboardObjectInitialTargetWidth()), (posY - minY()) * (((float) getMothorBoardHeight()) / getWhiteboardObjectInitialTargetHeight()));
                }
            }
        }
        return path;
    }

    /**
     * Starts from the initial target width, so the result never exceeds it. With a target width of
     * 400 and X values 120 and 90, the result is 90; if every X is above 400, the result is 400.
     * Only Point children are read, and each overwrites the Point field.
     */
    public int minX() {
        Element Points;
        Points = getElement(WhiteboardObject, "Points");
        NodeList childNodes = Points.getChildNodes();
        minx = getWhiteboardObjectInitialTargetWidth();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("Point")) {
                Point = (Element) (childNodes.item(i));
                int posX = Integer.parseInt(Point.getAttribute("X"));
                if (minx > posX)
                    minx = posX;

            }
        }
        return minx;
    }

    /**
     * Works like minX on the Y values, starting from the initial target height.
     */
    public int minY() {
        Element Points;
        Points = getElement(WhiteboardObject, "Points");
        NodeList childNodes = Points.getChildNodes();
        miny = getWhiteboardObjectInitialTargetHeight();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("Point")) {
                Point = (Element) (childNodes.item(i));
                int posY = Integer.parseInt(Point.getAttribute("Y"));
                if (miny > posY)
                    miny = posY;

            }
        }
        return miny;
    }

    public String getWhiteboardObjectRtf() {
        return WhiteboardObject.getAttribute("Rtf");
    }

    public String getWhiteboardObjectDashStyle() {
        return WhiteboardObject.getAttribute("DashStyle");
    }

    public String getWhiteboardObjectBorderStyle() {
        return WhiteboardObject.getAttribute("BorderStyle");
    }

    /**
     * Builds one straight segment. The Point at child index 1 gives the end. Every other Point
     * overwrites the start, so the start comes from the last such Point. For [#text, P(10,10),
     * #text, P(60,30)], the end is P(10,10) and the start is P(60,30), both offset and scaled as
     * in getBrushObjectPoint. With no points, the segment has zero length at the origin.
     */
    public Path ArrowPath() {
        Element Points;
        Points = getElement(WhiteboardObject, "Points");
        NodeList childNodes = Points.getChildNodes();
        path = new Path();
        float startx = 0;
        float starty = 0;
        float endx = 0;
        float endy = 0;
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("Point")) {
                Point = (Element) (childNodes.item(i));
                int posX = Integer.parseInt(Point.getAttribute("X"));
                int posY = Integer.parseInt(Point.getAttribute("Y"));
                if (i == 1) {
                    endx = (posX - minX()) * (((float) getMothorBoardWidth()) / getWhiteboardObjectInitialTargetWidth());
                    endy = (posY - minY()) * (((float) getMothorBoardHeight()) / getWhiteboardObjectInitialTargetHeight());
                } else {
                    startx = (posX - minX()) * (((float) getMothorBoardWidth()) / getWhiteboardObjectInitialTargetWidth());
                    starty = (posY - minY()) * (((float) getMothorBoardHeight()) / getWhiteboardObjectInitialTargetHeight());
                }
            }
        }
        path.moveTo(startx, starty);
        path.lineTo(endx, endy);

        return path;
    }

}
