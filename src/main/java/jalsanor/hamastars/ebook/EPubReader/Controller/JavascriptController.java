/*
 * Builds JavaScript snippets as strings and runs them in EPub web views through loadUrl with a
 * "javascript:" URL; results come back asynchronously through calls on a page-side JSInterface
 * object rather than as return values. The methods read shared static state from EPubGlobalValue:
 * the touched content loader, the two paired web views with their backward, current and forward
 * pages, the view size and the search keyword and index. Highlighting is a round trip:
 * highlightSelectionText encodes the live selection as a child-index path string,
 * addHighlightByNote decodes such a string back into a range, and both wrap text through
 * jsStringOfRangeHighlight. changeHighlightColor and deleteHighlight later find the wrappers by
 * their "identifier-i" ids. scrollToKeyword marks a search hit as an editing command that
 * removeSearchKeywordMark then undoes, so the two are meant to run as a pair.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;

/**
 * Holds only the activity Context; every public method returns void and does its work by queuing a
 * script on a web view, so any result arrives later through a JSInterface callback.
 */
public class JavascriptController
{
    /**
     * Used only by setReflowableCSS to read the device size for the viewport scale.
     */
    private Context context = null;

    public JavascriptController(Context activityContext)
    {
        context = activityContext;
    }

    /**
     * Reads the current selection in the touched loader's current page, trying three selection
     * APIs in turn, and passes the text to JSInterface.getText; if none of the APIs exists, txt
     * stays undefined and that is what gets passed.
     */
    public void copyText()
    {
        if (EPubGlobalValue.currentTouchedContentLoader.currentContent != null)
        {
            String javascriptString = "(function getSelectedText() {" +
                    "var txt;" +
                    "if (window.getSelection) {" +
                    "txt = window.getSelection().toString();" +
                    "} else if (window.document.getSelection) {" +
                    "txt = window.document.getSelection().toString();" +
                    "} else if (window.document.selection) {" +
                    "txt = window.document.selection.createRange().text;" +
                    "}" +
                    "JSInterface.getText(txt);" +
                    "})()";
            EPubGlobalValue.currentTouchedContentLoader.currentContent.loadUrl("javascript:" + javascriptString);
        }
    }

    /**
     * Creates a new UUID as the note id, then runs a script that encodes the selection as
     * "startPath:startOffset;endPath:endOffset", wraps the selected text in yellow and reports the
     * id, range string, wrapper count and text to JSInterface.setHighlightRange.
     */
    public void highlightSelectionText()
    {
        String noteID = UUID.randomUUID().toString();

        // For each end of the selection the script walks from the container up to body, finding at
        // each level the child index whose node range matches the current node exactly, and
        // prepends it so the list reads from body down. Example: offset 5 in the text node
        // body.childNodes[3].childNodes[0] gives ":5", then "0:5", then "3-0:5". A container that
        // is body itself gives "-1:offset". The shared fragment relies on the variable being named
        // userSelection, and validNodeArray comes from that fragment.
        String javascriptString = "(function highlightSelection() {" +
                "var userSelection = window.getSelection().getRangeAt(0);" +
                "var selectedText = userSelection.toString();" +
                "var bodyNode = document.getElementsByTagName(\"body\")[0];" +
                "var startChildIndexList = \":\"+userSelection.startOffset;" +
                "var currentNode = userSelection.startContainer;" +
                "if(currentNode.isEqualNode(bodyNode)) {" +
                "startChildIndexList = \"-1\"+startChildIndexList;" +
                "}" +
                "else {" +
                "while(!currentNode.isEqualNode(bodyNode)) {" +
                "var parentNode = currentNode.parentNode;" +
                "var currentRange = document.createRange();" +
                "currentRange.selectNode(currentNode);" +
                "for(var i=0; i<parentNode.childNodes.length; i++) {" +
                "var childRange = document.createRange();" +
                "childRange.selectNode(parentNode.childNodes[i]);" +
                "if(currentRange.compareBoundaryPoints(Range.START_TO_START, childRange)==0 && " +
                "currentRange.compareBoundaryPoints(Range.END_TO_END, childRange)==0) {" +
                "if(startChildIndexList == \":\"+userSelection.startOffset) {" +
                "startChildIndexList = i+startChildIndexList;" +
                "}" +
                "else {" +
                "startChildIndexList = i+\"-\"+startChildIndexList;" +
                "}" +
                "break;" +
                "}" +
                "}" +
                "currentNode = parentNode;" +
                "}" +
                "}" +
                "var endChildIndexList = \":\"+userSelection.endOffset;" +
                "var currentNode = userSelection.endContainer;" +
                "if(currentNode.isEqualNode(bodyNode)) {" +
                "endChildIndexList = \"-1\"+endChildIndexList;" +
                "}" +
                "else {" +
                "while(!currentNode.isEqualNode(bodyNode)) {" +
                "var parentNode = currentNode.parentNode;" +
                "var currentRange = document.createRange();" +
                "currentRange.selectNode(currentNode);" +
                "for(var i=0; i<parentNode.childNodes.length; i++) {" +
                "var childRange = document.createRange();" +
                "childRange.selectNode(parentNode.childNodes[i]);" +
                "if(currentRange.compareBoundaryPoints(Range.START_TO_START, childRange)==0 && " +
                "currentRange.compareBoundaryPoints(Range.END_TO_END, childRange)==0) {" +
                "if(endChildIndexList == \":\"+userSelection.endOffset) {" +
                "endChildIndexList = i+endChildIndexList;" +
                "}" +
                "else {" +
                "endChildIndexList = i+\"-\"+endChildIndexList;" +
                "}" +
                "break;" +
                "}" +
                "}" +
                "currentNode = parentNode;" +
                "}" +
                "}" +
                "var rangeString = startChildIndexList+\";\"+endChildIndexList;" +
                jsStringOfRangeHighlight(noteID, "yellow") +
                "JSInterface.setHighlightRange('" + noteID + "', rangeString, validNodeArray.length, selectedText);" +
                "})()";
        // With no current content view, nothing is registered and the generated id is discarded;
        // otherwise the note is registered with the controller before the script is queued, so the
        // registration precedes the setHighlightRange callback.
        if (EPubGlobalValue.currentTouchedContentLoader.currentContent != null)
        {
            EPubReader.reFlowableNoteController.addHightlight(EPubGlobalValue.currentTouchedContentLoader, noteID);
            EPubGlobalValue.currentTouchedContentLoader.currentContent.loadUrl("javascript:" + javascriptString);
        }
    }

    /**
     * rangeCount is the wrapper count reported for a highlight, so ids identifier-0 up to
     * identifier-(rangeCount-1) are visited. rangeCount and color are pasted into the script as
     * they are, so they must be a bare number and a valid CSS color. The whole style attribute is
     * rewritten, and display inline is kept.
     */
    public void changeHighlightColor(EPubWebView webView, String identifier, String rangeCount, String color)
    {
        String myJavascript = "(function changeHighlightColor() {" +
                "for(var i=0; i<" + rangeCount + "; i++) {" +
                "var element = document.getElementById('" + identifier + "-'+i);" +
                "element.setAttribute(\"style\", \"background-color: " + color + "; display: inline\");" +
                "}" +
                "})()";
        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }

    /**
     * Each wrapper is swapped for a hamaremove element holding the same inner HTML. The document
     * markup is then split on the opening hamaremove tag, rejoined and reassigned. Reassigning
     * documentElement.innerHTML reparses the whole page, so every node is rebuilt and adjacent
     * text pieces come back as single text nodes, which changes the child indexes that stored
     * range strings point at.
     */
    public void deleteHighlight(EPubWebView webView, String identifier, String rangeCount)
    {
        String myJavascript = "(function deleteHighlight() {" +
                "for(var i=0; i<" + rangeCount + "; i++) {" +
                "var element = document.getElementById('" + identifier + "-'+i);" +
                "var content = element.innerHTML;" +
                "var removeElement = document.createElement(\"hamaremove\");" +
                "removeElement.innerHTML = content;" +
                "element.parentNode.replaceChild(removeElement, element);" +
                "}" +
                "var stringSplitArray = document.documentElement.innerHTML.split('<'+'hamaremove'+'>');" +
                "var documentString = stringSplitArray[0];" +
                "for(var i=1; i<stringSplitArray.length; i++) {" +
                "documentString = documentString+stringSplitArray[i];" +
                "}" +
                "document.documentElement.innerHTML = documentString;" +
                "})()";
        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }

    /**
     * Appends CSS that fixes body to the view's width and modified height and lays content out in
     * columns exactly one view wide with no gap, so each column is one horizontal page. It also
     * adds a viewport meta tag with a fixed scale. The page must have a head element.
     */
    public void setReflowableCSS(EPubWebView webView)
    {
        // The value from getDeviceSize is clamped to at least 6, then divided by 10 and capped at
        // 1. Examples: 4 becomes 6 and gives 0.6; 8 gives 0.8; 12 gives 1.2, which is capped to
        // 1.0. The scale therefore always lies between 0.6 and 1.0.
        float zoom = (float)CheckDeviceLayout.getDeviceSize(context);
        zoom = Math.max(6.f, zoom);
        zoom = Math.min(1.f, zoom/10.f);
        String zoomLevel = Float.toString(zoom);

        String myJavascript = "(function setReflowableCSS() {" +
                "var headList = document.getElementsByTagName(\"head\");" +
                "var styleList = headList[0].getElementsByTagName(\"style\");" +
                "var cssString = \"body {\"+" +
                "\"width: " + EPubGlobalValue.webViewWidth + "px;\"+" +
                "\"height: " + EPubGlobalValue.webViewModifiedHeight + "px;\"+" +
                "\"column-width: " + EPubGlobalValue.webViewWidth + "px;\"+" +
                "\"-webkit-column-width: " + EPubGlobalValue.webViewWidth + "px;\"+" +
                "\"-webkit-column-gap: 0px;\"+" +
                "\"}\";" +
                "if(styleList.length > 0) {" +
                "styleList[0].innerHTML = styleList[0].innerHTML+cssString;" +
                "}" +
                "else {" +
                "headList[0].innerHTML = headList[0].innerHTML+\"<style>\"+cssString+\"</style>\";" +
                "}" +
                "headList[0].innerHTML = headList[0].innerHTML+\"<meta name=\\\"viewport\\\" content=\\\"initial-scale=" + zoomLevel + ", minimum-scale=" + zoomLevel + ", maximum-scale=" + zoomLevel + "\\\">\";" +
                "})()";
        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }

    /**
     * The height is reported together with a name that says which of the six paired page views
     * measured it, so the JSInterface callback can route it.
     */
    public void getContentHeight(EPubWebView webView)
    {
        String webViewNameString = "";
        // The view is matched against the first and then the second paired view, backward, current
        // and forward in that order; a view that matches none of them gets no script at all.
        if (EPubGlobalValue.firstWebView != null && webView.equals(EPubGlobalValue.firstWebView.backwardContent))
            webViewNameString = "firstWebView.backwardContent";
        else if (EPubGlobalValue.firstWebView != null && webView.equals(EPubGlobalValue.firstWebView.currentContent))
            webViewNameString = "firstWebView.currentContent";
        else if (EPubGlobalValue.firstWebView != null && webView.equals(EPubGlobalValue.firstWebView.forwardContent))
            webViewNameString = "firstWebView.forwardContent";
        else if (EPubGlobalValue.secondWebView != null && webView.equals(EPubGlobalValue.secondWebView.backwardContent))
            webViewNameString = "secondWebView.backwardContent";
        else if (EPubGlobalValue.secondWebView != null && webView.equals(EPubGlobalValue.secondWebView.currentContent))
            webViewNameString = "secondWebView.currentContent";
        else if (EPubGlobalValue.secondWebView != null && webView.equals(EPubGlobalValue.secondWebView.forwardContent))
            webViewNameString = "secondWebView.forwardContent";
        else
            return;

        // Takes the largest of five body and html size metrics, since different documents report
        // their full height through different properties.
        String myJavascript = "(function getContentHeight() {" +
                "var body = document.body;" +
                "var html = document.documentElement;" +
                "var height = Math.max(body.scrollHeight, " +
                "body.offsetHeight, " +
                "html.clientHeight, " +
                "html.scrollHeight, " +
                "html.offsetHeight);" +
                "JSInterface.getContentHeight(height, \"" + webViewNameString + "\");" +
                "})()";
        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }

    /**
     * Passes the inner HTML of the first title inside the first head element to
     * JSInterface.getHtmlTitle; the page must have both elements.
     */
    public void getHtmlTitle(EPubWebView webView)
    {
        if (webView != null)
            webView.loadUrl("javascript:" +
                    "(function getHtmlTitle() {" +
                    "var headNode = document.getElementsByTagName(\"head\")[0];" +
                    "var titleNode = headNode.getElementsByTagName(\"title\")[0];" +
                    "JSInterface.getHtmlTitle(titleNode.innerHTML);" +
                    "})()");
    }

    /**
     * Re-applies a stored highlight from a note map with the keys "Range", "Identifier" and
     * "NoteText"; each key must be present because toString is called on every value.
     */
    public void addHighlightByNote(EPubWebView webView, HashMap<String, Object> noteDictionary)
    {
        String rangeString = noteDictionary.get("Range").toString();
        String identifier = noteDictionary.get("Identifier").toString();
        String string = noteDictionary.get("NoteText").toString();

        // A note with any text gets cyan and a plain highlight gets yellow.
        String highlightColor = "yellow";
        if (!string.equals(""))
            highlightColor = "cyan";

        // decode range string
        // 儲存range格式為 <起始點XPath PK>:<起始點在該node起始處字元index>;<終止點XPath PK>:<終止點在該node起始處字元index>
        // 起始點XPath PK 格式如：3-0-2 代表 body > childNodes[3] > childNodes[0] > childNodes[2]
        // 起始點XPath -1 代表起始點為body
        String startNodeXPathPK = rangeString.split(";")[0].split(":")[0];
        // Each path index becomes a ".childNodes[n]" accessor appended after bodyNode. Example:
        // "3-0" becomes ".childNodes[3].childNodes[0]". For "-1" the split gives two parts, but
        // the loop breaks on its first pass, so the accessor stays empty and the container is body
        // itself.
        String[] startNodeXPathPKSplitArray = startNodeXPathPK.split("-");
        String startNodeXPathPKString = "";
        int startNodeIndex = 0;
        for (int i=0; i<startNodeXPathPKSplitArray.length; i++)
        {
            startNodeIndex = i;
            if (startNodeXPathPK.equals("-1"))
                break;
            startNodeXPathPKString += ".childNodes[" + startNodeXPathPKSplitArray[startNodeIndex] +"]";
        }
        // The character offset after the colon is later inserted into setStart without any change.
        String startNodeParagraphStartCharCount = rangeString.split(";")[0].split(":")[1];
        // The end point is decoded the same way from the part after the semicolon.
        String endNodeXPathPK = rangeString.split(";")[1].split(":")[0];
        String[] endNodeXPathPKSplitArray = endNodeXPathPK.split("-");
        String endNodeXPathPKString = "";
        int endNodeIndex = 0;
        for (int i=0; i<endNodeXPathPKSplitArray.length; i++)
        {
            endNodeIndex = i;
            if (endNodeXPathPK.equals("-1"))
                break;
            endNodeXPathPKString += ".childNodes[" + endNodeXPathPKSplitArray[endNodeIndex] +"]";
        }
        String endNodeParagraphStartCharCount = rangeString.split(";")[1].split(":")[1];

        // Rebuilds a Range from the decoded containers and offsets under the name userSelection,
        // which the shared fragment expects. Unlike highlightSelectionText, no JSInterface
        // callback is made, so the wrapper count is not reported again.
        String myJavascript = "(function setHighlightByNote() {" +
                "var bodyNode = document.getElementsByTagName(\"body\")[0];" +
                "var startContainer = bodyNode" + startNodeXPathPKString + ";" +
                "var endContainer = bodyNode" + endNodeXPathPKString + ";" +
                "var userSelection = document.createRange();" +
                "userSelection.setStart(startContainer, " + startNodeParagraphStartCharCount + ");" +
                "userSelection.setEnd(endContainer, " + endNodeParagraphStartCharCount + ");" +
                jsStringOfRangeHighlight(identifier, highlightColor) +
                "})()";
        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }

    /**
     * Returns a script fragment, not a complete function, that needs a Range named userSelection
     * in scope and defines validNodeArray for the code after it. It cuts the range into pieces
     * that each stay within one parent: from the start container up to the common ancestor, the
     * span between the two top-level ancestors, then from the end container's ancestors back down.
     * It merges touching pieces, wraps each inline piece in a hamahighlight element, and gives
     * every wrapper an id, a background color and a click handler.
     */
    private String jsStringOfRangeHighlight(String identifier, String highlightColor)
    {
        String rangeHighlightJsString =
                "var commonAncestor = userSelection.commonAncestorContainer;" +

                        "var startArray = new Array(0), startRangeArray = new Array(0);" +
                        "if (userSelection.startContainer != commonAncestor) {" +
                        "for(var i=userSelection.startContainer; i!=commonAncestor; i=i.parentNode) {" +
                        "startArray.push(i);" +
                        "}" +
                        "}" +
                        "if (0 < startArray.length) {" +
                        "for(var i=0; i<startArray.length; i++) {" +
                        "var xs = document.createRange();" +
                        "if (i) {" +
                        "xs.setStartAfter(startArray[i-1]);" +
                        "xs.setEndAfter(startArray[i].lastChild);" +
                        "}" +
                        "else {" +
                        "xs.setStart(startArray[i], userSelection.startOffset);" +
                        "var endNode = (startArray[i].nodeType == Node.TEXT_NODE)? startArray[i] : startArray[i].lastChild;" +
                        "xs.setEndAfter(endNode);" +
                        "}" +
                        "if(xs.toString() != \"\") {" +
                        "startRangeArray.push(xs);" +
                        "}" +
                        "}" +
                        "}" +

                        "var endArray = new Array(0), endRangeArray = new Array(0);" +
                        "if (userSelection.endContainer != commonAncestor) {" +
                        "for(var i=userSelection.endContainer; i!=commonAncestor; i=i.parentNode) {" +
                        "endArray.push(i);" +
                        "}" +
                        "}" +
                        "if (0 < endArray.length) {" +
                        "for(var i=0; i<endArray.length; i++) {" +
                        "var xe = document.createRange();" +
                        "if(i) {" +
                        "xe.setStartBefore(endArray[i].firstChild);" +
                        "xe.setEndBefore(endArray[i-1]);" +
                        "}" +
                        "else {" +
                        "var startNode = (endArray[i].nodeType == Node.TEXT_NODE) ? endArray[i] : endArray[i].firstChild;" +
                        "xe.setStartBefore(startNode);" +
                        "xe.setEnd(endArray[i], userSelection.endOffset);" +
                        "}" +
                        "if(xe.toString() != \"\") {" +
                        "endRangeArray.unshift(xe);" +
                        "}" +
                        "}" +
                        "}" +

                        "if ((0 < startArray.length) && (0 < endArray.length)) {" +
                        "var xm = document.createRange();" +
                        "xm.setStartAfter(startArray[startArray.length - 1]);" +
                        "xm.setEndBefore(endArray[endArray.length - 1]);" +
                        "if(xm.toString() != \"\") {" +
                        "startRangeArray.push(xm);" +
                        "}" +
                        "finalArray = startRangeArray.concat(endRangeArray);" +
                        "}" +
                        "else {" +
                        "finalArray = new Array(userSelection);" +
                        "}" +
                        "for(var i = 0; i <finalArray.length; i++) {" +
                        "for(var j=0; j<finalArray.length; j++) {" +
                        "if(i != j) {" +
                        "if(finalArray[i].endContainer==finalArray[j].startContainer && finalArray[i].endOffset==finalArray[j].startOffset) {" +
                        "finalArray[i].setEnd(finalArray[j].endContainer, finalArray[j].endOffset);" +
                        "finalArray.splice(j, 1);" +
                        "i=-1;" +
                        "break;" +
                        "}" +
                        "}" +
                        "}" +
                        "}" +

                        //引入一個確認段落標記node的陣列
                        "var newNodeTagName = \"hamahighlight\";" +
                        "var removeNodeTagName = \"hamaremove\";" +
                        "var breakTagType = [\"p\", \"ol\", \"li\", \"ul\"];" +
                        "var validNodeArray = new Array(0);" +

                        // 包highlight node
                        "for (var i=0; i<finalArray.length; i++) {" +
                        "var loop = 0;" +
                        "var checkedRangeArray = new Array(0);" +
                        "checkedRangeArray.push(finalArray[i]);" +
                        "while(checkedRangeArray.length > 0) {" +
                        "loop++;" +
                        "if(loop>20) {" +
                        "break;" +
                        "}" +
                        "var checkedNode = document.createElement(removeNodeTagName);" +
                        "checkedNode.appendChild(checkedRangeArray[0].extractContents());" +
                        "var breakNodeArray = new Array(0);" +
                        "var childNodeArray = new Array(0);" +
                        "for(var j=0; j<checkedNode.childNodes.length; j++) {" +
                        "childNode = checkedNode.childNodes[j].cloneNode(true);" +
                        "if(childNode.tagName != undefined) {" +
                        "for(var k=0; k<breakTagType.length; k++) {" +
                        "if(childNode.tagName.toString().toLowerCase() == breakTagType[k].toLowerCase()) {" +
                        "breakNodeArray.push(childNode);" +
                        "childNodeArray.push(childNode);" +
                        "break;" +
                        "}" +
                        "if(k == breakTagType.length-1) {" +
                        "var newNode = document.createElement(newNodeTagName);" +
                        "newNode.appendChild(childNode);" +
                        "validNodeArray.push(newNode);" +
                        "childNodeArray.push(newNode);" +
                        "}" +
                        "}" +
                        "}" +
                        "else {" +
                        "var newNode = document.createElement(newNodeTagName);" +
                        "newNode.appendChild(childNode);" +
                        "validNodeArray.push(newNode);" +
                        "childNodeArray.push(newNode);" +
                        "}" +
                        "}" +
                        "checkedRangeArray[0].deleteContents();" +
                        "for(var j=childNodeArray.length-1; j>=0; j--) {" +
                        "checkedRangeArray[0].insertNode(childNodeArray[j]);" +
                        "}" +
                        "checkedRangeArray.shift();" +
                        "for(var j=0; j<breakNodeArray.length; j++) {" +
                        "if(breakNodeArray[j].innerText != \"\") {" +
                        "var range = document.createRange();" +
                        "range.setStartBefore(breakNodeArray[j].childNodes[0]);" +
                        "range.setEndAfter(breakNodeArray[j].childNodes[breakNodeArray[j].childNodes.length-1]);" +
                        "checkedRangeArray.push(range);" +
                        "}" +
                        "}" +
                        "}" +
                        "}" +

                        // 設定highlight node屬性
                        "for (var i=0; i<validNodeArray.length; i++) {" +
                        "validNodeArray[i].setAttribute (\"id\", \'" + identifier + "-\'+i);" +
                        "validNodeArray[i].setAttribute (\"style\", \"background-color: " + highlightColor + "; display: inline\");" +
                        "validNodeArray[i].setAttribute (";

        // Add onClick event
        String extName = ImportingBookOperation.getExtension(EPubReader.ePubBookProperty.getPageUrlList().get
                (Math.max(0, EPubGlobalValue.currentTouchedContentLoader.currentPage-1)));
        // The extension of the touched loader's page URL (currentPage minus one, clamped at zero)
        // picks the attribute name: XHTML attribute names are case-sensitive, so those pages need
        // lowercase "onclick", while HTML accepts "onClick". Either handler reports the clicked
        // wrapper's id and the total wrapper count.
        if(extName.equals("xhtml")) {
            rangeHighlightJsString += "\"onclick\", \"JSInterface.highlightClick(\'" + identifier + "-\"+i+\"\', \'\"+validNodeArray.length+\"\')\"";
        }
        else {
            rangeHighlightJsString += "\"onClick\", \"JSInterface.highlightClick(\'" + identifier + "-\"+i+\"\', \'\"+validNodeArray.length+\"\');\"";
        }
        rangeHighlightJsString +=
                ");" +
                        "}";

        // The fragment ends inside the attribute loop's closing brace, so callers append their own
        // closing code after it.
        return rangeHighlightJsString;
    }

    /**
     * Pauses and rewinds to zero every audio element whose id is "PageMusic" or that has an
     * autoplay attribute, not just the first match.
     */
    public void stopPageMusic(EPubWebView webView)
    {
        if (webView != null)
            webView.loadUrl("javascript:" +
                    "(function stopPageMusic() {" +
                    "var audioElements = document.getElementsByTagName(\"audio\");" +
                    "for(var i=0; i<audioElements.length; i++) {" +
                        "if(audioElements[i].id == \"PageMusic\") {" +
                            "audioElements[i].pause();" +
                            "audioElements[i].currentTime = 0;" +
                        "}" +
                        "else if(audioElements[i].hasAttribute(\"autoplay\")) {" +
                            "audioElements[i].pause();" +
                            "audioElements[i].currentTime = 0;" +
                        "}" +
                    "}" +
                    "})()");
    }

    /**
     * Unlike stopPageMusic, only the first matching audio element in document order is started;
     * its id is reported to JSInterface.setAutoPlayAudioID before play is called.
     */
    public void playPageMusic(EPubWebView webView)
    {
        if (webView != null)
            webView.loadUrl("javascript:" +
                    "(function playPageMusic() {" +
                    "var audioElements = document.getElementsByTagName(\"audio\");" +
                    "for(var i=0; i<audioElements.length; i++) {" +
                        "if(audioElements[i].id == \"PageMusic\") {" +
                            "JSInterface.setAutoPlayAudioID(audioElements[i].id);" +
                            "audioElements[i].play();" +
                            "break;" +
                        "}" +
                        "else if(audioElements[i].hasAttribute(\"autoplay\")) {" +
                            "JSInterface.setAutoPlayAudioID(audioElements[i].id);" +
                            "audioElements[i].play();" +
                            "break;" +
                        "}" +
                    "}" +
                    "})()");
    }

    /**
     * Any view other than the first pair's current page is treated as the second pair's current
     * page. Scroll-X fixing on that pair is turned off here, and the script reports back through
     * fixSearchScrollX when the search ends.
     */
    public void scrollToKeyword(EPubWebView webView)
    {
        String webViewNameString = "";
        if (webView.equals(EPubGlobalValue.firstWebView.currentContent)) {
            webViewNameString = "firstWebView.currentContent";
            EPubGlobalValue.firstWebView.isScrollXFixingEnabled = false;
        }
        else {
            webViewNameString = "secondWebView.currentContent";
            EPubGlobalValue.secondWebView.isScrollXFixingEnabled = false;
        }

        // escape the keyword so it stays inside the JavaScript string literal
        String escapedKeyword = String.valueOf(EPubGlobalValue.searchKeyword)
                .replace("\\", "\\\\").replace("\"", "\\\"");

        // designMode is turned on so execCommand can recolor text in a page that is not editable.
        // The selection is collapsed to the start of body, then window.find steps through the
        // matches and counts them. The match whose count equals searchKeywordIndex (zero-based, so
        // 2 means the third match) is colored limegreen and the selection collapsed to its start.
        // Every other match collapses to its end so the next find moves past it. With fewer
        // matches than the index, nothing is colored, but fixSearchScrollX is still called.
        String myJavascript = "(function scrollToKeyword() {" +
                "document.designMode = \"on\";" +
                "var selection = window.getSelection();" +
                "selection.collapse(document.body, 0);" +
                "var index = 0;" +
                "while (window.find(\"" + escapedKeyword + "\")) {" +
                    "if(index == " + EPubGlobalValue.searchKeywordIndex + ") {" +
                    "document.execCommand(\"HiliteColor\", false, \"limegreen\");" +
                    "selection.collapseToStart();" +
                    "break;" +
                "}" +
                "else {" +
                "selection.collapseToEnd();" +
                "}" +
                "index++;" +
                "}" +
                "document.designMode = \"off\";" +
                "JSInterface.fixSearchScrollX(\"" + webViewNameString + "\");" +
                "})()";

        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }

    /**
     * Undoes the last editing command in the page, which is the HiliteColor mark from
     * scrollToKeyword, so it should run once after each marking and before any other edit command
     * in that page.
     */
    public void removeSearchKeywordMark(EPubWebView webView)
    {
        String myJavascript = "(function removeSearchKeywordMark() {" +
                "document.designMode = \"on\";" +
                "document.execCommand(\"undo\");" +
                "window.getSelection().collapseToStart();" +
                "document.designMode = \"off\";" +
                "})()";

        if (webView != null)
            webView.loadUrl("javascript:" + myJavascript);
    }
}
