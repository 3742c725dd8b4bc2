/*
 * An EditText that applies the edit_text_style drawable as its background and black text when it
 * is constructed.
 */
package jalsanor.hamastars.ebook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import jalsanor.hamastars.R;

@SuppressLint("Recycle") public class CustomEditText extends EditText
{

	public CustomEditText(Context context)
	{
		super(context);

		this.setBackgroundResource(R.drawable.edit_text_style);
		this.setTextColor(Color.BLACK);
	}
}
