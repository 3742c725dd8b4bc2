package jalsanor.hamastars.ebook.utility;

import java.io.Serializable;

/**
 * The last signed-in account, kept on storage with Java serialization (CountController).
 */
public class UserData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String LoginID;
	public String PassWord;
}
