/*
 * Shows a dialog with no title that holds a single ImageView. Each constructor builds and shows
 * the dialog at once, so creating the object is its whole use. Tapping the image cancels the
 * dialog, which the listener finds through the view's tag. The constructors differ only in whether
 * an image is loaded through Main.loader.LoadImage and whether back or an outside touch can
 * cancel.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import jalsanor.hamastars.ebook.Main;

public class UserDefinedDialog {
	public UserDefinedDialog(Context context){
		Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelable, so back or an outside touch can close it, since this overload shows no
		// image to tap.
		dlg.setCancelable(true);

		ImageView iv = new ImageView(context);
		// Storing the dialog as the tag lets the click listener reach it without a field.
		iv.setTag(dlg);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog)v.getTag();
				dialog.cancel();
			}
		});

		dlg.setContentView(iv);
		dlg.show();
	}
	public UserDefinedDialog(Context context, String imageUrl){
		Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only a tap on the image closes it.
		dlg.setCancelable(false);

		ImageView iv = new ImageView(context);
		iv.setTag(dlg);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog)v.getTag();
				dialog.cancel();
			}
		});

		Bitmap backgroundBitmap = Main.loader.LoadImage(imageUrl);
		iv.setImageBitmap(backgroundBitmap);

		dlg.setContentView(iv);
		dlg.show();
	}

	public UserDefinedDialog(Context context, String imageUrl, boolean touchOutSideCloseDialog){
		Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The flag decides whether back or an outside touch may close it; a tap on the image
		// closes it either way.
		dlg.setCancelable(touchOutSideCloseDialog);

		ImageView iv = new ImageView(context);
		iv.setTag(dlg);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog)v.getTag();
				dialog.cancel();
			}
		});

		Bitmap backgroundBitmap = Main.loader.LoadImage(imageUrl);
		iv.setImageBitmap(backgroundBitmap);

		dlg.setContentView(iv);
		dlg.show();
	}


}
