/*
 * Serializable holder for saved login, UID and meeting room details, with no behavior of its own.
 */
package jalsanor.hamastars.ebook.synchronism;

import java.io.Serializable;

public class RestoreFile implements Serializable{
	public String Account,PassWord,PinCode,EMail,UID;
	public long UIDValidTime;
	public String meetingRoomID ,meetingRoomName;
	public boolean isLogIn;
}
