/*
 * Declares the playback controls of a whiteboard video object: page sync, start, stop, autoplay
 * flag, power-cam check and release.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

public interface VideoObjectInterface {

    void startSync(String pageStr);

    void startVideo();

    void stopVideo();

    boolean AutoPlay(); // true:auto play, false:manual stop\play

    boolean isPowerCam();

    void release();

}
