/*
 * Saves and loads bookcase settings by Java serialization to SetupData.dat, in the directory
 * formed from Config.SDCardRoot and Config.RootDirectoryPath. readFile never returns null: a
 * missing, unreadable or rejected file yields a new SetupData with its defaults. saveFile reports
 * failures only as printed stack traces.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jalsanor.hamastars.ebook.Loader.Config;

public class SetupFile {
	private String DEV = "SetupFile";
	/**
	 * No serialVersionUID is declared, so adding, removing or retyping fields changes the computed
	 * one; files written earlier then fail to read, and readFile falls back to defaults.
	 */
	public static class SetupData implements Serializable{
		public boolean bookFlipperEffectDefaultEnable = true;//书本翻页默认效果
		/**
		 * The default is copied from Config when the object is created, not when it is read back.
		 */
		public int BookCaseCategoryState = Config.BookCaseCategoryState;
		public int bookCaseBackgroundStyle = 1;
	}
	
	public void saveFile(SetupData setupData){
		try {
			Log.d(DEV,"path = "+Config.SDCardRoot+"/"+Config.RootDirectoryPath+"/SetupData.dat");
			// Overwrites any existing file; the directory must already exist, or a
			// FileNotFoundException is printed and nothing is saved.
			FileOutputStream fos = new FileOutputStream(Config.SDCardRoot+"/"+Config.RootDirectoryPath+"/SetupData.dat");
			ObjectOutputStream ofs = new ObjectOutputStream(fos);
			ofs.writeObject(setupData);
			ofs.close();
			fos.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public SetupData readFile(){
		SetupData setupData = null;
		try {
			FileInputStream fis = new FileInputStream(Config.SDCardRoot+"/"+Config.RootDirectoryPath+"/SetupData.dat");
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only SetupData's own class descriptor is accepted, and its fields are
					// primitives, so no other class needs resolving. Anything else raises
					// InvalidClassException, which the IOException catch below logs.
					if (!SetupData.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in setup data");
					}
					return super.resolveClass(desc);
				}
			};
			setupData = (SetupData) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			Log.e(DEV, "FileNotFoundException e = " + e.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException e = " + e.toString());
		} catch (ClassNotFoundException e) {
			Log.e(DEV, "ClassNotFoundException e = " + e.toString());
		}
		if(setupData!=null){
			Log.d(DEV, "readFile: state = "+setupData.BookCaseCategoryState);
		}else{
			Log.d(DEV, "readFile: data is null");
			setupData = new SetupData();
		}
		return setupData;
	}
}
