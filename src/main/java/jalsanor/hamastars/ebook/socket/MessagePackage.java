/*
 * Holds a message as a list of inner packages and converts it to and from one byte frame. The
 * frame is a 4-byte big-endian total length followed by each inner package's own bytes, back to
 * back. The byte-array constructor splits a received frame into InnerMessagePackage objects, and
 * the getters then search them by message data type. The no-argument constructor and the add
 * methods build an outgoing list instead, which ToBytes serializes. A package created from bytes
 * keeps those bytes, and ToBytes returns them unchanged, so entries added afterwards are not sent.
 */
package jalsanor.hamastars.ebook.socket;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MessagePackage implements Serializable {

    final String DEV = "MessagePackage";
    private static final long serialVersionUID = 8787480377484700080L;
    /**
     * Parse cursor into thisByte. As an instance field it starts at 0 for every object, and only
     * the byte-array constructor advances it.
     */
    int startOffset = 0;
    /**
     * Set only by the byte-array constructor. While it is non-null, ToBytes returns this array as
     * is instead of serializing list.
     */
    public byte[] thisByte = null;
    /**
     * Frame length read from the first 4 bytes. It counts those 4 header bytes too, since ToBytes
     * writes the payload length plus 4.
     */
    int instTotalLength ;
    /**
     * Inner packages in frame order. Every getter returns the first entry that matches, so later
     * duplicates are ignored.
     */
    public ArrayList<InnerMessagePackage> list = new ArrayList<InnerMessagePackage>();
    /**
     * Set only after parsing. The add methods don't update it, so for a package built in code it
     * stays 0.
     */
    public int innerMessagePackageCount ;
    /**
     * Starts an outgoing package. thisByte stays null, so ToBytes builds the frame from list.
     */
    public MessagePackage() {

    }

    /**
     * Splits a received frame. After the 4-byte total length, each inner package starts with its
     * own 4-byte length, which covers the whole inner package. That length is used both to cut the
     * package out and to step to the next one.
     */
    public MessagePackage(byte[] thisByte){
        this.thisByte = thisByte ;

        instTotalLength = byteArrayToInt(thisByte,0);

        // Skips the total-length header so the loop begins at the first inner package.
        startOffset +=4;
        // Continues while more than 8 bytes remain before the frame end. For a total of 36 with
        // inner lengths 12 and 20: offset 4 reads 12, offset 16 reads 20, then at offset 36 the
        // test 44 < 36 fails and the loop ends.
        while (startOffset+8<instTotalLength) {
            int packageLength = byteArrayToInt(thisByte,startOffset);
            // The slice starts at startOffset, so each piece handed to InnerMessagePackage still
            // includes its own length field.
            byte[] b = DataTypeOperation.subByte(thisByte, startOffset, packageLength);
            InnerMessagePackage imp = new InnerMessagePackage(b);
            list.add(imp);
            startOffset += packageLength;
        }

        // Counts only the entries parsed here.
        innerMessagePackageCount = list.size();

    }

    /**
     * Reads 4 bytes at offset s as a big-endian int, so bytes 00 00 01 02 give 1*256 + 2 = 258. A
     * first byte of 0x80 or more makes the result negative. The array must hold s+4 bytes, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static int byteArrayToInt(byte[] b, int s) {
        int n = 0;
        for ( int i = 0; i < 4; i++ ) {
            // Masking with 0xff turns the signed byte into 0..255, so a byte such as 0xF0 adds 240
            // rather than -16.
            int n2 = (b[i + s] & 0xff);
            n2 = n2 << (4 - i - 1) * 8;
            n += n2;
        }
        return n;
    }

    /**
     * Returns the book name of the first book-name entry, or null when the list has none. The
     * getters below for account, UID, page index, animations, book version and screenshot search
     * the same way for their own type.
     */
    public String getBookName(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookName){
                return imp.bookName;
            }
        }
        return null;
    }

    public String getFreeSwitchAccountString(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeFreeSwitchAccount){
                return imp.FreeSwitchAccount;
            }
        }
        return null;
    }

    public String getUID(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeUID){
                return imp.UID;
            }
        }
        return null;
    }

    public String getBookPageIndex(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookPageIndex){
                return imp.BookPageIndex;
            }
        }
        return null;
    }

    public String getPlayedAnimations(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypePlayedAnimations){
                return imp.AnimationsString;
            }
        }
        return null;
    }

    /**
     * Unlike the typed getters, this one and the two below match on content alone. They return the
     * first inner package whose string field is non-null and non-empty, whatever its message data
     * type.
     */
    public String getScalAndScrollMotherBoard(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
                if(imp.ScalAndScrollMotherBoardString!=null && !imp.ScalAndScrollMotherBoardString.equals(""))
                return imp.ScalAndScrollMotherBoardString;
        }
        return null;
    }



    public String getBrowserURL(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.BrowserURLString!=null && !imp.BrowserURLString.equals(""))
                return imp.BrowserURLString;
        }
        return null;
    }

    public String getBrowserScroll(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.BrowserScrollString!=null && !imp.BrowserScrollString.equals(""))
                return imp.BrowserScrollString;
        }
        return null;
    }

    public String getBookVersion(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookVersion){
                return imp.BookVersionString;
            }
        }
        return null;
    }

    public byte[] getScreenshotImageByte(){
        for(int i=0;i<list.size();i++){
            InnerMessagePackage imp = list.get(i);
            if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeScreenshotImage){
                return imp.ScreenshotImageByte;
            }
        }
        return null;
    }

    /**
     * Appends an entry of the caller's message data type, converted to its integer code, with one
     * string as content.
     */
    public void addMessageDataType(GlobalSetting.MessageDataType messagedataType,String bookName){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(messagedataType),bookName));
    }

    /**
     * The note-sync, screen-sync, connection, browser-sync and media-stream adders below each
     * store three values: their fixed message data type code, the ScreenSyncMessage code of the
     * caller's message, and the content as a String or byte array.
     */
    public void addMessageDataTypeNoteSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeNoteSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }

    public void addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    public void addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,byte[] content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    public void addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeConnectionMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    public void addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,byte[] content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeConnectionMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    public void addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    public void addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,byte[] content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    public void addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage screenSyncMessage,String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(screenSyncMessage)),content));
    }
    /**
     * Book-sync and application-sync entries carry no ScreenSyncMessage code, only the type and
     * the content.
     */
    public void addMessageDataTypeBookSyncMessage(String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage),content));
    }
    public void addMessageDataTypeBookSyncMessage(byte[] content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage),content));
    }

    public void addMessageDataTypeApplicationSyncMessage(String content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage),content));
    }
    public void addMessageDataTypeApplicationSyncMessage(byte[] content){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage),content));
    }

    /**
     * The string is stored as bytes in the platform default charset, and a null uid throws
     * NullPointerException here. The book version and FreeSwitch account adders below do the same.
     */
    public void addMessageDataTypeUID(String uid){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeUID),uid.getBytes()));
    }


    public void addMessageDataTypeBookVersion(String version){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookVersion),version.getBytes()));
    }

    /**
     * The screenshot, video, audio and desktop-capture adders store the caller's byte array as
     * content under their own type code.
     */
    public void addMessageDataTypeScreenshotImage(byte[] imageByte){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenshotImage),imageByte));
    }

    /**
     * Hole punching needs only the type, so the content is an empty array.
     */
    public void addMessageDataTypeHolePunching(){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeHolePunching),new byte[0]));
    }

    public void addMessageDataTypeVideo(byte[] videoByte){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeVideo),videoByte));
    }

    public void addMessageDataTypeAudio(byte[] audioByte){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeAudio),audioByte));
    }

    public void addMessageDataTypeDestopCaptureImage(byte[] captureByte){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage),captureByte));
    }

    public void addMessageDataTypeFreeSwitchAccount(String FreeSwitchAccount){
        list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeFreeSwitchAccount),FreeSwitchAccount.getBytes()));
    }


    /**
     * Serializes the package. A parsed package returns its received bytes, even if entries were
     * added later. Otherwise the toByte output of each inner package is joined and prefixed by the
     * total length. For example, inner packages of 12 and 20 bytes give a 36-byte result whose
     * header is 36 (00 00 00 24).
     */
    public byte[] ToBytes() {

        if (thisByte != null) {
            return thisByte;
        } else if (list != null) {
            // The entries are joined first so their combined length is known before the header is
            // written.
            ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024);
            for(InnerMessagePackage imp : list) {
                byte[] byteArray =  imp.toByte();
                byteBuffer.append(byteArray, 0, byteArray.length);
            }
            byte[] allByteArray = byteBuffer.toByteArray();

            ByteArrayBuffer finalByteBuffer = new ByteArrayBuffer(1024);
            // The +4 counts the length header itself, which matches what the parsing constructor
            // expects in instTotalLength.
            byte[] totallength = IntToByte(allByteArray.length+4);
            finalByteBuffer.append(totallength,0,totallength.length);
            finalByteBuffer.append(allByteArray, 0, allByteArray.length);

            return finalByteBuffer.toByteArray();
        } else {
            return null;
        }

    }

    /**
     * Writes num as 4 big-endian bytes, the inverse of byteArrayToInt. For example, 36 becomes 00
     * 00 00 24 and -1 becomes FF FF FF FF.
     */
    private byte[] IntToByte(int num) {
        byte[] bb = new byte[4];
        //java 基本类型的转移有问题，要用2进制去与一下
        bb[0] = (byte) ((num & 0xff000000) >>> 24);
        bb[1] = (byte) ((num & 0x00ff0000) >>> 16);
        bb[2] = (byte) ((num & 0x0000ff00) >>> 8);
        //一个byte是8位最大值为255，一个int 是32位

        bb[3] = (byte) (num & 0x000000ff);
        return bb;
    }

}
