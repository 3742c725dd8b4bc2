/*
 * Keeps an HTML string in step with the plain text shown in an EditText, so that typing and
 * toolbar styling become tag edits. Before each change the text watcher calls
 * getHtmlTextCharIndex, which maps the edited visible positions to HTML offsets and records the
 * tags open at each one. After the change, changeText removes the deleted characters from
 * htmlText, inserts the typed ones wrapped in any pending bold, italic or color tags, drops empty
 * tags, merges adjacent identical tags and shows the result with setText. The isKeying flag stops
 * that setText from being processed as typing, and the watcher's nested pass restores the caret
 * and resets the flag. setHtmlText loads outside HTML through a tag tree, and the inner toolbar
 * restyles a selection, reports the chosen attributes, or restores the snapshot taken when it
 * appeared.
 */
package jalsanor.hamastars.ebook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The gesture listener methods at the end do nothing except onDown. onTouchEvent lets EditText
 * handle each event first and then passes it to the detector.
 */
public class HtmlEditText extends EditText implements GestureDetector.OnGestureListener
{
	/**
	 * Reference to this view, used by the watcher and toolbar listeners to reach the EditText's
	 * own text and selection.
	 */
	private HtmlEditText htmlEditText = null;
	private Context context = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Between edits, spaces in text are stored as &nbsp;. During an edit they are plain spaces,
	 * because getHtmlTextCharIndex replaces them and changeText encodes them again at the end.
	 */
	private String htmlText = "";													//取得的文字內容
	/**
	 * Snapshot taken by the toolbar's show and restored by its cancel button.
	 */
	private String previousHtmlText = "";
	/**
	 * Entry k is the HTML offset for visible position start + k. Deletion begins at entry 0, and
	 * inserted piece k goes in at entry k.
	 */
	private List<Integer> charIndex = null;											//原始文字與html標籤中的文字位置對應
	/**
	 * Entry k lists the tags open at visible position start + k. Each tag is a map with 'name'
	 * and, for a quoted attribute, 'value'. changeText reads these lists to decide which tags to
	 * close and reopen around new text.
	 */
	private List<List<HashMap<String, String>>> tagAttrList;						//儲存目前還沒結束的tag資訊
	/**
	 * Set to the start of each edit. After the re-render, the watcher puts the caret at this index
	 * plus the inserted length.
	 */
	private int editTextIndex = 0;													//紀錄輸入文字位置
	/**
	 * Caret start recorded at the previous touch release. A difference from editTextIndex means
	 * the caret moved, so pending styles are dropped.
	 */
	private int previousEditTextIndex = 0;
	/**
	 * True while changes come from the user. changeText and setHtmlText clear it before their own
	 * setText so the watcher skips mapping and rewriting, and the watcher's else branch sets it
	 * back.
	 */
	private boolean isKeying = true;
	private EditTextToolBar editTextToolBar = null;
	private View toolBarParent = null;
	private boolean isAlwaysShowToolBar = false;
	/**
	 * Text inserted by the current change, or '\n' for a newline.
	 */
	private String keyingText = "";
	/**
	 * Visible text being replaced, with newlines as <br> and no-break spaces as plain spaces, so
	 * it can be matched character by character against htmlText.
	 */
	private String deletingText = "";
	/**
	 * Pending style for the next insertion. The color is '#RRGGBB', and bold and italic are 'Y',
	 * 'N' or '' for unchanged. changeText clears all three after each edit.
	 */
	private String textColor = "";
	private String isBold = "";
	private String isItalic = "";
	/**
	 * Set by the style setters. It changes which offset getHtmlTextCharIndex records and makes
	 * changeText wrap the inserted text in tags.
	 */
	private boolean hasNewStyle = false;
	private Handler confirmHandler = null;
	private Handler cancelHandler = null;
	private Handler toolBarVisibleHandler = null;
	/**
	 * Toggled attribute state under the keys 'color', 'bold' and 'italic'. The confirm button
	 * sends this map to confirmHandler.
	 */
	private HashMap<String, String> textAttr = null;
	private boolean changeTextByButton = false;
	/**
	 * Text before the current change. afterTextChanged compares it with the result and skips the
	 * rewrite when nothing changed.
	 */
	private String originalText = "";

	@SuppressLint("ClickableViewAccessibility")
	public HtmlEditText(Context context)
	{
		super(context);
		this.htmlEditText = this;
		this.textAttr = new HashMap<String, String>();
		this.context = context;
		// Removes the default EditText background drawable.
		this.setBackground(null);
		this.gestureDetector = new GestureDetector(this.context, this);
		this.editTextToolBar = new EditTextToolBar(this.context);
		this.setGravity(Gravity.TOP);

		// Android calls beforeTextChanged, onTextChanged and afterTextChanged in that order for
		// each change. So offsets are mapped against the old text, the inserted text is read from
		// the new text, and the HTML is rewritten last.
		this.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.e("onTextChanged----", "~" + s + "~");

				Log.e("start", " " + start);
				Log.e("before", " " + before);
				Log.e("count", " " + count);
				if(isKeying)
				{
					// A call with start, before and count all zero changes nothing and is ignored.
					if (count != 0 || before != 0 || start != 0)
					{
						if (s != null)
						{
							// count is the number of inserted characters, which getKeyingText cuts
							// out of the new text.
							getKeyingText(s.toString(), start, count);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				Log.e("beforeTextChanged----", "~" + s + "~");
				Log.e("count", " " + count);
				Log.e("after", " " + after);
				Log.e("start", " " + start);
				// Saved on every call, even while isKeying is false, for the no-change test in
				// afterTextChanged.
				originalText = s + "";
				if (isKeying)
				{
					if (count != 0 || after != 0 || start != 0)
					{
						// Runs on the old text, so the deletingText read inside is the text about
						// to be removed. count is the number of visible characters being replaced.
						getHtmlTextCharIndex(start, count);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Log.e("afterTextChanged----", "~" + s + "~");
				// isPass is true when a non-empty text comes out identical to what it was, for
				// example when a replacement puts back the same characters.
				boolean isPass = (!originalText.equals("") && originalText.equals(s + "")) ? true : false;
				Log.e("isKeying", " " + isKeying);
				Log.e("isPass", " " + isPass);
				if (isKeying && !isPass)
				{
					// Cleared before changeText because its setText fires this watcher again, and
					// that nested pass must take the else branch.
					isKeying = false;
					changeText();
				}
				else
				{
					Log.e("keyingText", " " + keyingText.length());
					Log.e("editTextIndex", " " + editTextIndex);
					Log.e("htmlEditText", " " + htmlEditText.length());
					// After the nested pass, the caret goes just after the inserted text, clamped
					// to the text length, or to the edit start after a pure deletion. Example:
					// typing 'xy' at index 3 puts the caret at 5.
					if (!keyingText.equals(""))
					{
						htmlEditText.setSelection(Math.min(editTextIndex + keyingText.length(), htmlEditText.length()));
					}
					else if (!deletingText.equals(""))
					{
						htmlEditText.setSelection(editTextIndex);
					}
					// Resetting here ends the edit, so the next user change is processed again.
					deletingText = "";
					keyingText = "";
					isKeying = true;
				}
			}
		});
	}

	/**
	 * Moves the toolbar into the given parent. It is detached from any current parent first,
	 * because addView rejects a view that already has one.
	 */
	public void setToolBarParent(ViewGroup toolBarParent)
	{
		this.toolBarParent = toolBarParent;
		if(this.editTextToolBar.getParent() != null)
		{
			((ViewGroup)this.editTextToolBar.getParent()).removeView(this.editTextToolBar);
		}
		toolBarParent.addView(this.editTextToolBar);
	}

	/**
	 * Returns the current HTML, in which spaces in text are &nbsp; between edits.
	 */
	public String getHtmlText()
	{
		return this.htmlText;
	}

	//取得文字中的每個字元在html中的對應位置
	public void getHtmlTextCharIndex(int start, int deletingLength)
	{
		this.editTextIndex = start;
		int checkEditTextIndex = start;

		if (this.charIndex == null)
		{
			this.charIndex = new ArrayList<Integer>();
		}
		else
		{
			this.charIndex.clear();
		}

		if (this.tagAttrList == null)
		{
			this.tagAttrList = new ArrayList<List<HashMap<String, String>>>();
		}
		else
		{
			this.tagAttrList.clear();
		}
		// Entry 0 starts empty, and tags seen before the first match accumulate in it.
		this.tagAttrList.add(new ArrayList<HashMap<String, String>>());

		HashMap<String, String> tagAttr = null;
		boolean isTag = false;
		boolean isStartTag = false;
		boolean isEndTag = false;
		boolean hasSpace = false;
		boolean isEscapeCharacter = false;
		int currentTagIndex = -1;
		int charCount = 0;
		String endTagName = "";

		// &nbsp; is turned into a plain space first so that each entity costs one visible
		// character here, the same as in the EditText.
		this.htmlText = this.htmlText.replace("&nbsp;", " ");
		for (int i = 0; i < this.htmlText.length(); i++)
		{
			Log.e("char " + i, " " + this.htmlText.charAt(i));

			String checkingChar = this.htmlText.substring(i, i + 1);

			boolean isCheck = true;

			//判斷tag的狀況
			if (checkingChar.equals("<"))
			{
				// A '<' must not be the last character of htmlText, or this substring throws.
				if (this.htmlText.substring(i + 1, i + 2).equals("/"))
				{
					// 此TAG為結尾的tag
					isEndTag = true;
					isStartTag = false;
					isTag = true;
					isCheck = false;
					endTagName = "";
					Log.e("結尾Tag開始", " ");
				}
				else
				{
					// 此TAG為開頭的tag
					isEndTag = false;
					isStartTag = true;
					isTag = true;
					isCheck = false;
					hasSpace = false;
					isEscapeCharacter = false;
					currentTagIndex++;
					tagAttr = new HashMap<String, String>();
					Log.e("起始Tag開始", " ");
				}
			}
			else if (isTag)
			{
				isCheck = false;
				if (checkingChar.equals(">"))
				{
					isTag = false;
					if (isEndTag)
					{
						Log.e("結尾Tag的結束", " ");
						// Closing a tag removes entries with that name, compared
						// case-insensitively, from the current position's open-tag list.
						for (int j = 0; j < tagAttrList.get(checkEditTextIndex - start).size(); j++)
						{
							if (tagAttrList.get(checkEditTextIndex - start).get(j).get("name").equalsIgnoreCase(endTagName))
							{
								tagAttrList.get(checkEditTextIndex - start).remove(j);
							}
						}
						String keyString = "";
						for (HashMap<String, String> tag : tagAttrList.get(checkEditTextIndex - start))
						{
							keyString += "<" + tag.get("name") + "> ";
						}
						Log.e("endTagName", " " + endTagName);
						Log.e("keyString", " " + keyString);
						Log.e("currentTagIndex", " " + currentTagIndex);
						isEndTag = false;
					}
					else
					{
						Log.e("起始Tag結束", " ");
						// A <br> is not kept as an open tag. It is counted as one visible
						// character, matching the newline that Html.fromHtml shows for it.
						if (tagAttr.get("name").equals("br"))
						{
							isCheck = true;
							currentTagIndex--;
						}
						else
						{
							tagAttrList.get(checkEditTextIndex - start).add(tagAttr);
							String keyString = "";
							for (HashMap<String, String> tag : tagAttrList.get(checkEditTextIndex - start))
							{
								keyString += "<" + tag.get("name") + "> ";
							}
							Log.e("keyString", " " + keyString);
						}
					}
					isStartTag = false;
				}
				else if (isStartTag)
				{
					// Before the first space, characters build the tag name, and characters
					// between double quotes build 'value'. So <font color="#FF0000"> gives name
					// 'font' and value '#FF0000'.
					if (checkingChar.equals(" "))
					{
						hasSpace = true;
					}
					else if (checkingChar.equals("\""))
					{
						isEscapeCharacter = !isEscapeCharacter;
					}
					if (!hasSpace)
					{
						if (tagAttr.containsKey("name"))
						{
							tagAttr.put("name", tagAttr.get("name") + checkingChar);
						}
						else
						{
							tagAttr.put("name", checkingChar);
						}
					}
					if (isEscapeCharacter && !checkingChar.equals("\""))
					{
						if (tagAttr.containsKey("value"))
						{
							tagAttr.put("value", tagAttr.get("value") + checkingChar);
						}
						else
						{
							tagAttr.put("value", checkingChar);
						}
					}
				}
				else if (isEndTag && !checkingChar.equals("/"))
				{
					endTagName += checkingChar;
				}
			}

			//判斷是否為文字， 非tag即為文字
			if (isCheck)
			{
				if (!hasNewStyle)
				{
					// 若有新格式的情況下，就不用再算charCount，讓處理新格式的地方單獨處理
					charCount++;
				}
				Log.e("charCount", " " + charCount);
				Log.e("checkedEditTextIndex", " " + checkEditTextIndex);
				// checkEditTextIndex 0 matches at the first text character and records offset 0,
				// the very start of the HTML, before any opening tags.
				if (checkEditTextIndex == 0 || charCount == checkEditTextIndex)
				{
					// 當找到對應的文字index，則將對應的tag資訊寫入charIndex
					Log.e("找到相對應的字元", "charCount: " + charCount);
					if (checkEditTextIndex == 0)
					{
						charIndex.add(0);
					}
					else if (tagAttr != null && tagAttr.get("name").equals("br") && !deletingText.equals(""))
					{
						if (hasNewStyle)
						{
							charIndex.add(i - 3);
						}
						else
						{
							charIndex.add(i + 1 - 3);
						}
					}
					else if (hasNewStyle)
					{
						charIndex.add(i);
					}
					else
					{
						charIndex.add(i + 1);
					}
					
					// With deletingLength n, the walk stops after n offsets, or after one when n
					// is 0.
					if (charIndex.size() >= deletingLength)
					{
						// 當startIndex的位置及其之後有目前要取代的字數，各取完所有的tag
						break;
					}
					Log.e("繼續找", " ");
					// Each further position starts with a deep copy of the previous open-tag list,
					// so later end tags do not change earlier entries.
					checkEditTextIndex++;
					List<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();
					tagAttrList.add(tagList);
					for (int j = 0; j < tagAttrList.get(tagAttrList.size() - 2).size(); j++)
					{
						HashMap<String, String> tag = new HashMap<String, String>();
						tagList.add(tag);
						for (String key : tagAttrList.get(tagAttrList.size() - 2).get(j).keySet())
						{
							tag.put(key, tagAttrList.get(tagAttrList.size() - 2).get(j).get(key));
						}
					}
				}
				if (hasNewStyle)
				{
					charCount++;
				}

				// An entity such as &amp; shows as one character, so the walk jumps to its ';' and
				// charCount rises by only one for it.
				if (checkingChar.equals("&"))
				{
					// 若遇到跳脫字元，則直接跳到對應結束的位置
					for (i = i + 1; i < this.htmlText.length(); i++)
					{
						if (this.htmlText.substring(i, i + 1).equals(";"))
						{
							break;
						}
					}
				}

				if (charCount >= this.htmlText.length())
				{
					Log.e("插在最後面", "charCount: " + charCount);
					charIndex.add(i + 1);
					break;
				}
				tagAttr = null;
			}
		}
		// Read from the EditText before the change lands, so these are the characters about to be
		// removed.
		if (this.htmlEditText.getText() != null && this.htmlEditText.getText().toString().length() > 0)
		{
			// Newlines become <br> because that is how they are stored in htmlText, and changeText
			// compares the two character by character.
			this.deletingText = this.htmlEditText.getText().toString().substring(start, start + deletingLength);
			this.deletingText = this.deletingText.replace("\n", "<br>");
		}
		String tempDeletingText = "";
		for (int i = 0; i < this.deletingText.length(); i++)
		{
			char currentChar = this.deletingText.charAt(i);
			// The no-break space that Html.fromHtml makes from &nbsp; becomes a plain space. This
			// matches the space substitution applied to htmlText.
			if (currentChar == '\u00A0')
			{
				tempDeletingText += " ";
			}
			else
			{
				tempDeletingText += this.deletingText.charAt(i);
			}
		}
		this.deletingText = tempDeletingText;
		Log.e("deletingText", " " + this.deletingText);
		String charIndexList = "";
		for (int i = 0; i < this.charIndex.size(); i++)
		{
			charIndexList += String.valueOf(this.charIndex.get(i)) + ", ";
		}
		Log.e("charIndex清單", " " + charIndexList);
		String tagList = "";
		for (int i = 0; i < this.tagAttrList.size(); i++)
		{
			for (HashMap<String, String> tag : this.tagAttrList.get(i))
			{
				tagList += "<" + tag.get("name") + " " + tag.get("value") + ">";
			}
			tagList += ", ";
		}
		Log.e("tag name list", " " + tagList);
	}

	/**
	 * The third argument is the count of inserted characters and the text is the one after the
	 * change, so the substring is exactly the new text. When the text is empty, keyingText keeps
	 * its value.
	 */
	private void getKeyingText(String text, int start, int lengthBefore)
	{
		if (text != null && text.length() > 0)
		{
			if (text.equals("\n"))
			{
				this.keyingText = "\n";
			}
			else
			{
				this.keyingText = text.substring(start, start + lengthBefore);
			}
			Log.e("keyingText", "~" + this.keyingText + "~");
		}
	}

	/**
	 * Applies one edit to htmlText using charIndex, tagAttrList, deletingText and keyingText as
	 * left by getHtmlTextCharIndex and getKeyingText, then normalizes the HTML and shows it.
	 * Deletion runs first, so insertion reads offsets from charIndex after the deletion has
	 * shifted them.
	 */
	private void changeText()
	{
		// A newline insert never removes text, even when a replaced length was recorded.
		if (keyingText.equals("\n"))
		{
			deletingText = "";
		}
		if (!deletingText.equals(""))
		{
			// 開始刪除與刪除文字長度相同的文字
			deletingText = deletingText.replace("&nbsp;", " ");
			boolean isTag = false;
			// i walks htmlText from the first mapped offset and j walks deletingText. Tag text is
			// skipped except <br>, which is matched character by character against the <br> in
			// deletingText.
			for (int i = charIndex.get(0), j = 0; i < htmlText.length(); i++)
			{
				String checkingChar = this.htmlText.substring(i, i + 1);
				boolean isCheck = true;
				//判斷tag的狀況
				if (checkingChar.equals("<"))
				{
					if(!(this.htmlText.length() >= i + 4 && this.htmlText.substring(i, i + 4).equals("<br>")))
					{
						isTag = true;
						isCheck = false;
					}
				}
				else if (isTag && checkingChar.equals(">"))
				{
					isCheck = false;
					isTag = false;
				}

				String deletingChar = deletingText.substring(j, j + 1);
				// TextUtils.htmlEncode turns '&' into '&amp;', so an entity in the HTML matches
				// the escaped form of the visible character. For example, '&amp;' matches a
				// deleted '&'.
				if (isCheck && !isTag && checkingChar.equals("&") && this.htmlText.indexOf(";", i) > i)
				{
					// An entity shows as one character, so it is compared and removed whole.
					checkingChar = this.htmlText.substring(i, this.htmlText.indexOf(";", i) + 1);
					deletingChar = TextUtils.htmlEncode(deletingChar);
				}
				if (isCheck && !isTag && checkingChar.equals(deletingChar))
				{
					// Each removal shortens the HTML by the removed length. Every later charIndex
					// entry is moved back by that length, and i is stepped back so the character
					// that slid into position i gets checked.
					this.htmlText = this.htmlText.substring(0, i) + this.htmlText.substring(i + checkingChar.length());
					Log.e("修改後", " " + htmlText);
					for (int k = 0; k < charIndex.size(); k++)
					{
						// 修改其他的charIndex
						if (charIndex.get(k) > i)
						{
							charIndex.set(k, charIndex.get(k) - checkingChar.length());
						}
					}
					i--;
					j++;
					if (j >= deletingText.length())
					{
						break;
					}
				}
				else
				{
					// A non-matching entity is skipped whole. For a single character this adds
					// nothing.
					i += checkingChar.length() - 1;
				}
			}
		}
		Log.e("htmlText~", " " + htmlText);
		// 開始新增新的字
		if (!keyingText.equals(""))
		{
			List<String> checkingStringList = new ArrayList<String>();
			List<Boolean> hasStyleList = new ArrayList<Boolean>();
			String converseString = TextUtils.htmlEncode(keyingText).replace("\n", "<br>");
			String encodedKeyingText = "";
			for (int i = 0; i < converseString.length(); i++)
			{
				char currentChar = converseString.charAt(i);
				if (Character.UnicodeBlock.of(currentChar) == Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
				{
					encodedKeyingText += " ";
				}
				else
				{
					encodedKeyingText += converseString.charAt(i);
				}
			}

			// When the inserted text equals the removed text, as when the toolbar restyles a
			// selection, each character is reinserted alone. Each goes at its own offset with the
			// open tags of its own position, so a selection spanning different styles keeps them
			// character by character.
			if (keyingText.replace("\n", "<br>").equals(deletingText))
			{
				for (int i = 0; i < keyingText.length(); i++)
				{
					checkingStringList.add(keyingText.substring(i, i + 1));
					hasStyleList.add(hasNewStyle);
				}
			}
			else
			{
				checkingStringList.add(keyingText);
				hasStyleList.add(hasNewStyle);
			}
			// The flag is consumed here, and each piece keeps the captured value in hasStyleList.
			hasNewStyle = false;
			for (int i = 0; i < checkingStringList.size(); i++)
			{
				Log.e("插入", "~" + checkingStringList.get(i) + "~");
				String prefix = "";
				String suffix = "";
				if (hasStyleList.get(i))
				{
					Log.e("有新格式", " ");
					String originalTextColor = "";
					// The color in force is the value of the first open font tag, or black when
					// none is open.
					if (tagAttrList.get(i) != null)
					{
						for (int j = 0; j < tagAttrList.get(i).size(); j++)
						{
							if (tagAttrList.get(i).get(j).get("name").equalsIgnoreCase("font"))
							{
								if (tagAttrList.get(i).get(j).containsKey("value"))
								{
									originalTextColor = tagAttrList.get(i).get(j).get("value");
									break;
								}
							}
						}
						if (originalTextColor == null || originalTextColor.equals(""))
						{
							originalTextColor = "#000000";
						}
						Log.e("原有顏色", " " + originalTextColor);
						Log.e("要設定的顏色", " " + textColor);

						Log.e("isItalic", " " + isItalic);
						Log.e("isBold", " " + isBold);
						boolean hasDifference = false;
						// A new color closes the old font and opens the new one before the text,
						// and restores the old color after it. Example: old #FF0000 and new
						// #00FF00 give prefix </font><font color="#00FF00"> and suffix
						// </font><font color="#FF0000">.
						if (!this.textColor.equals("") && !originalTextColor.equals(this.textColor))
						{
							Log.e("顏色不同", " ");
							hasDifference = true;
							Log.e("原prefix", " " + prefix);
							Log.e("原suffix", " " + suffix);

							if (!originalTextColor.equals(""))
							{
								prefix += "</font>";
								suffix = "<font color=\"" + originalTextColor + "\">";
							}
							if (!this.textColor.equals(""))
							{
								prefix += "<font color=\"" + this.textColor + "\">";
								suffix = "</font>" + suffix;
							}
							Log.e("新prefix", " " + prefix);
							Log.e("新suffix", " " + suffix);
						}
						// 未指定的樣式視為已處理
						boolean hasHandleItalic = isItalic.equals("");
						boolean hasHandleBold = isBold.equals("");
						Log.e("hasDifference", " " + hasDifference);
						Log.e("hasHandleBold", " " + hasHandleBold);
						Log.e("hasHandleItalic", " " + hasHandleItalic);
						// An open <i> or <b> is closed before the text and reopened after it when
						// the style is turned off with 'N', or when an earlier tag was already
						// closed. Unless the style is turned off, the tag is also reopened inside
						// the prefix and closed in the suffix, so the text keeps it. When neither
						// condition holds, the tag is left as it is.
						for (int j = 0; j < tagAttrList.get(i).size(); j++)
						{
							if (tagAttrList.get(i).get(j).get("name").equalsIgnoreCase("i"))
							{
								Log.e("有斜體", " ");	
								hasHandleItalic = true;
								if (isItalic.equals("N") || hasDifference)
								{
									Log.e("斜體不同", " ");
									Log.e("原prefix", " " + prefix);
									Log.e("原suffix", " " + suffix);
									hasDifference = true;
									prefix = "</i>" + prefix;
									suffix += "<i>";
									if(!isItalic.equals("N"))
									{
										prefix += "<i>";
										suffix = "</i>" + suffix;
									}
									
									Log.e("新prefix", " " + prefix);
									Log.e("新suffix", " " + suffix);
								}
								else
								{
									continue;
								}
							}
							if (tagAttrList.get(i).get(j).get("name").equalsIgnoreCase("b"))
							{
								Log.e("有粗體", " ");	
								hasHandleBold = true;
								if (isBold.equals("N") || hasDifference)
								{
									Log.e("粗體不同", " ");
									Log.e("原prefix", " " + prefix);
									Log.e("原suffix", " " + suffix);
									hasDifference = true;
									prefix = "</b>" + prefix;
									suffix += "<b>";
									if(!isBold.equals("N"))
									{
										prefix += "<b>";
										suffix = "</b>" + suffix;
									}
									
									Log.e("新prefix", " " + prefix);
									Log.e("新suffix", " " + suffix);
								}
								else
								{
									continue;
								}
							}
						}
						Log.e("hasHandleBold", " " + hasHandleBold);
						Log.e("isBold", " " + isBold);
						// Bold or italic turned on where no such tag is open is added innermost
						// around the text.
						if (hasHandleBold == false && isBold.equals("Y"))
						{
							prefix = prefix + "<b>";
							suffix = "</b>" + suffix;
							Log.e("prefix", " " + prefix);
							Log.e("suffix", " " + suffix);
						}
						Log.e("hasHandleItalic", " " + hasHandleItalic);
						if (hasHandleItalic == false && isItalic.equals("Y"))
						{
							prefix = prefix + "<i>";
							suffix = "</i>" + suffix;
							Log.e("prefix", " " + prefix);
							Log.e("suffix", " " + suffix);
						}
					}
				}
				else
				{
					// 處理無樣式的修改顏色為沒有顏色的情況
					if (charIndex.size() > i && charIndex.get(i) > 1)
					{
						Log.e("charIndex.get(i)", " " + String.valueOf(charIndex.get(i)));
						if (htmlText.length() > charIndex.get(i) - 1
								&& htmlText.substring(charIndex.get(i) - 1, charIndex.get(i)).equals(">"))
						{
							// 插入位置前為結尾Tag時，將插入位置移到結尾Tag之前
							boolean hasEndKey = false;
							String insertKey = "";
							int startIndex = charIndex.get(i) - 2;
							for (int j = startIndex; j >= 0; j--)
							{
								String inputChar = htmlText.substring(j, j + 1);
								Log.e("preChar", " " + inputChar);
								if (inputChar.equals("<"))
								{
									if (insertKey.equals("br") || !hasEndKey)
									{
										break;
									}
									charIndex.set(i, j);
									// The walk stops unless another tag ends right before this
									// one, so a run such as </i></b> is passed as a whole.
									if (j - 1 < 0 || !htmlText.substring(j - 1, j).equals(">"))
									{
										break;
									}
								}
								else if (inputChar.equals("/"))
								{
									hasEndKey = true;
								}
								else
								{
									insertKey = htmlText.substring(j, j + 1) + insertKey;
								}
							}
						}
					}
				}
				Log.e("checkingStringList", " " + checkingStringList.get(i));
				Log.e("htmlText原", "~" + htmlText + "~");
				// The inserted text is HTML-escaped first, and then its spaces become &nbsp; so
				// that Html.fromHtml does not collapse them.
				String encodeString = encodeHtmlText(TextUtils.htmlEncode(checkingStringList.get(i)));
				Log.e("encodeString", " " + encodeString);
				Log.e("keyingText", " " + keyingText);
				// With no HTML yet, a leading end tag in the prefix and a trailing start tag in
				// the suffix have nothing to close or continue, so they are cut. Example: prefix
				// </font><font color="#00FF00"> keeps only its opening font tag, and suffix
				// </font><font color="#000000"> keeps only </font>.
				if (htmlText.length() == 0)
				{
					//插入第一個字
					boolean hasEndTag = false;
					for (int j = 0; j < prefix.length(); j++)
					{
						if (String.valueOf(prefix.charAt(j)).equals(">"))
						{
							if (hasEndTag)
							{
								prefix = prefix.substring(j + 1);
							}
							break;
						}
						else if (String.valueOf(prefix.charAt(j)).equals("/"))
						{
							hasEndTag = true;
						}
					}
					hasEndTag = false;
					// Scanning back from the end, a '>' with no '/' before the tag's '<' marks a
					// start tag. A trailing end tag is kept.
					for (int j = suffix.length() - 1; j >= 0; j--)
					{
						if (String.valueOf(suffix.charAt(j)).equals(">"))
						{
							hasEndTag = true;
						}
						if (String.valueOf(suffix.charAt(j)).equals("/"))
						{
							hasEndTag = false;
						}
						if (String.valueOf(suffix.charAt(j)).equals("<"))
						{
							if (hasEndTag)
							{
								suffix = suffix.substring(0, j);
							}
							break;
						}
					}
					Log.e("prefix", " " + prefix);
					Log.e("suffix", " " + suffix);
					htmlText = prefix + encodeString + suffix;
				}
				else
				{
					//非第一個字的話
					int endIndex;
					Log.e("i", " " + i);
					Log.e("charIndex.size()", " " + charIndex.size());
					Log.e("htmlText.length()", " " + htmlText.length());
					if (charIndex.size() > i)
					{
						Log.e("charIndex.get(i)", " " + String.valueOf(charIndex.get(i)));
						// The offset is clamped to the HTML length. With no entry for this piece,
						// the text is appended.
						endIndex = Math.min(charIndex.get(i), htmlText.length());
					}
					else
					{
						endIndex = htmlText.length();
					}
					Log.e("endIndex", " " + endIndex);
					// At the very start or end there is no surrounding run to close or continue,
					// so the same trimming as for empty HTML applies.
					if (endIndex == 0 || endIndex == htmlText.length())
					{
						boolean hasEndTag = false;
						for (int j = 0; j < prefix.length(); j++)
						{
							if (String.valueOf(prefix.charAt(j)).equals(">"))
							{
								if (hasEndTag)
								{
									prefix = prefix.substring(j + 1);
								}
								break;
							}
							else if (String.valueOf(prefix.charAt(j)).equals("/"))
							{
								hasEndTag = true;
							}
						}
						hasEndTag = false;
						for (int j = suffix.length() - 1; j >= 0; j--)
						{
							if (String.valueOf(suffix.charAt(j)).equals(">"))
							{
								hasEndTag = true;
							}
							if (String.valueOf(suffix.charAt(j)).equals("/"))
							{
								hasEndTag = false;
							}
							if (String.valueOf(suffix.charAt(j)).equals("<"))
							{
								if (hasEndTag)
								{
									suffix = suffix.substring(0, j);
								}
								break;
							}
						}
					}
					Log.e("prefix", " " + prefix);
					Log.e("suffix", " " + suffix);
					if (endIndex == htmlText.length())
					{
						htmlText = htmlText.substring(0, endIndex) + prefix + encodeString + suffix;
					}
					else
					{
						htmlText = htmlText.substring(0, endIndex) + prefix + encodeString + suffix
								+ htmlText.substring(endIndex);
					}
				}
				// Inserting piece i lengthens the HTML, so the offsets of later pieces move
				// forward by the inserted length. Example: a 7-character prefix, 6-character text
				// and 7-character suffix move them by 20.
				if (charIndex.size() > i + 1 && i < checkingStringList.size() - 1)
				{
					// 更新後續的charIndex
					for (int j = i + 1; j < checkingStringList.size(); j++)
					{
						if (j < charIndex.size())
						{
							charIndex.set(j, charIndex.get(j) + prefix.length() + encodeString.length() + suffix.length());
						}
					}
				}
				Log.e("htmlText", " " + htmlText + "---");
			}
		}
		// Pending styles apply to one edit only.
		this.textColor = "";
		this.isBold = "";
		this.isItalic = "";
		removeEmptyTag();
		Log.e("將空的Tag移除", "~" + this.htmlText + "~");
		combineTag();
		// Spaces in text, made plain at mapping time, become &nbsp; again so that Html.fromHtml
		// keeps them.
		this.htmlText = encodeHtmlText(this.htmlText);
		Log.e("整合Tag", "~" + this.htmlText + "~");
		// FROM_HTML_MODE_COMPACT exists from API 24, and older versions use the one-argument form.
		// This setText fires the watcher while isKeying is false.
		if (Build.VERSION.SDK_INT >= 24)
		{
			this.htmlEditText.setText(Html.fromHtml(this.htmlText, Html.FROM_HTML_MODE_COMPACT));
		}
		else
		{
			this.htmlEditText.setText(Html.fromHtml(this.htmlText));
		}
	}

	/**
	 * Removes elements that hold no text. It keeps a stack of open start tags with their offsets
	 * and text counts. A <br> counts as text, and a closed child's count is added to its parent,
	 * so nested empty tags all go. Example: 'x<i><b></b></i>' becomes 'x'.
	 */
	private void removeEmptyTag()
	{
		boolean isTag = false;
		boolean isEndTag = false;
		List<Integer> tagSpaceCount = new ArrayList<Integer>();
		List<Integer> tagIndex = new ArrayList<Integer>();
		int currentTag = -1;
		String currentTagName = "";
		for (int i = 0; i < this.htmlText.length(); i++)
		{
			String checkingChar = this.htmlText.substring(i, i + 1);
			if (checkingChar.equals("<"))
			{
				// 遇到起始Tag
				if (!this.htmlText.substring(i + 1, i + 2).equals("/"))
				{
					tagSpaceCount.add(0);
					tagIndex.add(i);
					currentTag = tagSpaceCount.size() - 1;
					currentTagName = "";
					isEndTag = false;
					isTag = true;
					// Start tags skip the last line of the loop, so isEndTag stays false for them.
					continue;
				}
				isTag = true;
			}
			else
			{
				if (!isTag)
				{
					// 計算Tag內的文字數
					if (currentTag >= 0)
					{
						tagSpaceCount.set(currentTag, tagSpaceCount.get(currentTag) + 1);
					}
					continue;
				}
				// 判斷該Tag目前的狀況
				if (!checkingChar.equals(">"))
				{
					currentTagName += checkingChar;
					continue;
				}
				if (!isEndTag)
				{
					// 將br tag視為文字
					if (currentTagName.equals("br") && currentTag >= 0)
					{
						tagSpaceCount.set(currentTag, tagSpaceCount.get(currentTag) + 1);
					}
					isTag = false;
					continue;
				}
				if (currentTag >= 0)
				{
					if (tagSpaceCount.get(currentTag) == 0)
					{
						// 移除的Tag為空Tag
						this.htmlText = this.htmlText.substring(0, tagIndex.get(currentTag))
								+ this.htmlText.substring(i + 1);
						// i is set just before the removed start, so the scan resumes at the text
						// that slid into its place.
						i = tagIndex.get(currentTag) - 1;
					}
					else if (currentTag > 0)
					{
						// 將文字數併入上層Tag
						tagSpaceCount.set(currentTag - 1,
								tagSpaceCount.get(currentTag - 1) + tagSpaceCount.get(currentTag));
					}
					tagSpaceCount.remove(currentTag);
					tagIndex.remove(currentTag);
					currentTag--;
				}
				isTag = false;
			}
			// Only the iteration for an end tag's '<' reaches here with isTag true, and that marks
			// the following characters as part of an end tag.
			isEndTag = isTag;
		}
	}

	/**
	 * Joins adjacent sibling elements with the same name and value by cutting the end tag and
	 * start tag between them. Example: '<b>a</b><b>c</b>' becomes '<b>ac</b>'. tagMap keeps the
	 * start tags seen at each depth, and charCount counts text since the last end tag, so only
	 * tags with no text between them merge.
	 */
	private void combineTag()
	{
		int currentTagIndex = -1;
		HashMap<Integer, List<HashMap<String, String>>> tagMap = null;
		HashMap<String, String> tag = null;
		boolean isTag = false;
		int charCount = 0;
		boolean isEndTag = false;
		boolean isName = false;
		int removeEndTag = 0;
		for (int i = 0; i < htmlText.length(); i++)
		{
			String checkString = htmlText.substring(i, i + 1);
			if (checkString.equals("<"))
			{
				// 查看是否為新的Tag的開頭
				if (htmlText.substring(i + 1, i + 2).equals("/"))
				{
					removeEndTag = i;
					isTag = true;
					isName = false;
					isEndTag = true;
				}
				else
				{
					isTag = true;
					isEndTag = false;
					isName = true;
					currentTagIndex++;
					if (tagMap == null)
					{
						tagMap = new HashMap<Integer, List<HashMap<String, String>>>();
					}
					if (!tagMap.containsKey(currentTagIndex))
					{
						tagMap.put(currentTagIndex, new ArrayList<HashMap<String, String>>());
					}
					tag = new HashMap<String, String>();
					tagMap.get(currentTagIndex).add(tag);
					tag.put("name", "");
					tag.put("index", "" + i);
				}
			}
			else if (isTag)
			{
				// Tag讀取中
				if (checkString.equals(">"))
				{
					// Tag讀取結束
					if (isEndTag)
					{
						// 結束Tag，回到上一層
						currentTagIndex--;
						charCount = 0;
					}
					else
					{
						// Name必定比Value還早存，檢查name中是否有value
						String[] attr = tag.get("name").split(" ");
						tag.put("name", attr[0]);
						if (attr.length > 1)
						{
							if (attr[1].contains("\""))
							{
								// Example: the name 'font color="#FF0000"' splits into the name
								// 'font' and the value '#FF0000'.
								tag.put("value", attr[1].split("\"")[1]);
							}
						}
						if (tag.get("name").equals("br"))
						{
							tagMap.get(currentTagIndex).remove(tag);
						}
						else
						{
							ArrayList<Integer> removeKeyList = new ArrayList<Integer>();
							// Deeper levels are dropped, so a tag is compared only with earlier
							// siblings under the same parent.
							for (Integer key : tagMap.keySet())
							{
								if (key > currentTagIndex)
								{
									removeKeyList.add(key);
								}
							}
							for (Integer key : removeKeyList)
							{
								tagMap.remove(key);
							}
							if (charCount == 0)
							{
								if (tagMap.get(currentTagIndex).size() > 1)
								{
									HashMap<String, String> beforeTag = tagMap.get(currentTagIndex)
											.get(tagMap.get(currentTagIndex).size() - 2);
									boolean updateTag = false;
									if (beforeTag.containsKey("name") && tag.get("name").equals(beforeTag.get("name")))
									{
										if(tag.containsKey("value") && beforeTag.containsKey("value"))
										{
											updateTag = tag.get("value").equals(beforeTag.get("value"));
										}
										else
										{
											updateTag = !tag.containsKey("value") && !beforeTag.containsKey("value");
										}
										
									}
									if(updateTag)
									{
										// 可省略之Tag
										tag.put("index", beforeTag.get("index"));
										// Cuts from the '<' of the previous end tag through this
										// '>', then resumes the scan just before the cut.
										htmlText = htmlText.substring(0, removeEndTag) + htmlText.substring(i + 1);
										i = removeEndTag - 1;
										tagMap.get(currentTagIndex).remove(tagMap.get(currentTagIndex).size() - 2);
									}
								}
							}
						}
					}
					isEndTag = false;
					isTag = false;
					isName = false;
				}
				else if (isName)
				{
					if (!isEndTag)
					{
						tag.put("name", tag.get("name") + checkString);
					}
				}
			}
			else
			{
				charCount++;
			}
		}
	}

	public EditTextToolBar getEditTextToolBar()
	{
		return this.editTextToolBar;
	}

	/**
	 * Loads outside HTML. The text is normalized, parsed into a tree of maps, rebuilt by cleanTag
	 * and then shown. isKeying is cleared so the watcher does not treat the load as typing, and
	 * its nested pass sets the flag back.
	 */
	public void setHtmlText(String htmlText)
	{
		this.isKeying = false;
		// 移除所有換行，換行改由br處理
		htmlText = htmlText.trim().replace("\n", "");
		// Each node map holds 'name', 'attr', 'parent', 'children' and 'content'. content maps -1
		// to the text before the first child and k to the text after child k. The root is named
		// 'no' so that cleanTag emits no tags for it.
		HashMap<String, Object> root = new HashMap<String, Object>();
		root.put("name", "no");
		root.put("attr", "");
		HashMap<Integer, String> rootContent = new HashMap<Integer, String>();
		rootContent.put(-1, "");
		root.put("content", rootContent);
		try
		{
			htmlText = htmlText.replace("&nbsp;", " ");
			String tempHtmlText = "";
			for (int i = 0; i < htmlText.length(); i++)
			{
				char currentChar = htmlText.charAt(i);
				if (currentChar == '\u00A0')
				{
					tempHtmlText += " ";
				}
				else
				{
					tempHtmlText += htmlText.charAt(i);
				}
			}
			// One pass halves runs of spaces, so four spaces become two.
			htmlText = tempHtmlText.replace("  ", " ");
			boolean isTag = false;
			boolean isEndTag = false;
			boolean isName = false;
			boolean hasAttr = false;
			String tagName = "";
			String attr = "";
			HashMap<String, Object> currentTag = root;
			for (int i = 0; i < htmlText.length(); i++)
			{
				// 略過控制字元
				if (htmlText.charAt(i) <= '\u001f')
				{
					continue;
				}
				String checkingCharString = htmlText.substring(i, i + 1);
				boolean isCheck = true;
				if (checkingCharString.equals("<"))
				{
					if (htmlText.substring(i + 1, i + 2).equals("/"))
					{
						isEndTag = true;
						isName = false;
						isTag = true;
						isCheck = false;
					}
					else
					{
						HashMap<String, Object> tag = new HashMap<String, Object>();
						tag.put("parent", currentTag);
						tag.put("attr", "");
						HashMap<Integer, String> content = new HashMap<Integer, String>();
						content.put(-1, "");
						tag.put("content", content);
						if (currentTag.get("children") == null)
						{
							currentTag.put("children", new ArrayList<HashMap<String, Object>>());
						}
						List<HashMap<String, Object>> childrenList = (List<HashMap<String, Object>>) currentTag
								.get("children");
						// Registering slot k for the text after this child sends the parent's
						// later text there.
						childrenList.add(tag);
						((HashMap<Integer, String>) currentTag.get("content")).put(childrenList.size() - 1, "");
						currentTag = tag;
						attr = "";
						hasAttr = false;
						isTag = true;
						isCheck = false;
						isName = true;
						isEndTag = false;
						tagName = "";
					}
				}
				else if (isTag)
				{
					isCheck = false;
					if (checkingCharString.equals(">"))
					{
						if (isEndTag)
						{
							isTag = false;
							isEndTag = false;
							currentTag = (HashMap<String, Object>) currentTag.get("parent");
						}
						else
						{
							isTag = false;
							isName = false;
							isEndTag = false;
							// A trailing slash is dropped from the name, so <br/> is read as br.
							if (tagName.endsWith("/"))
							{
								tagName = tagName.substring(0, tagName.length() - 1);
							}
							currentTag.put("name", tagName);
							currentTag.put("attr", attr);
							// A <br> has no end tag, so its parent becomes current again at once.
							if (tagName.equalsIgnoreCase("br"))
							{
								currentTag = (HashMap<String, Object>) currentTag.get("parent");
							}
						}
					}
					else if (isName)
					{
						if (!hasAttr)
						{
							if (checkingCharString.equals(" "))
							{
								hasAttr = true;
							}
							else
							{
								tagName += checkingCharString;
							}
						}
						else
						{
							attr += checkingCharString;
						}
					}
				}

				if (isCheck)
				{
					// 將字儲存入指定Tag
					HashMap<Integer, String> content = (HashMap<Integer, String>) currentTag.get("content");
					// Text goes into the highest-numbered slot, which is the one after the latest
					// child.
					int maxIndex = -1;
					for (Integer index : content.keySet())
					{
						if (index > maxIndex)
						{
							maxIndex = index;
						}
					}
					String tempContent = content.get(maxIndex);
					tempContent += checkingCharString;
					content.put(maxIndex, tempContent);
				}
			}
			this.htmlText = this.cleanTag(root);
		}
		catch (Exception ex)
		{
			DebugMessage.errorLog("大大出錯啦!!!", "setHtmlText", ex.toString());
			// On a parse failure, the normalized but unparsed text is used as it is.
			this.htmlText = htmlText;
		}
		Log.e("clean", "" + this.htmlText);
		Log.e("htmlText", "" + htmlText);
		if (Build.VERSION.SDK_INT >= 24)
		{
			super.setText(Html.fromHtml(this.htmlText, Html.FROM_HTML_MODE_COMPACT));
		}
		else
		{
			super.setText(Html.fromHtml(this.htmlText));
		}
	}
	
	//清理殘缺的Tag
	private String cleanTag(HashMap<String, Object> currentTag)
	{
		String startTag = "";
		HashMap<Integer, String> content = (HashMap<Integer, String>) currentTag.get("content");
		if (!currentTag.get("name").toString().equalsIgnoreCase("no"))
		{
			if (!currentTag.get("attr").equals(""))
			{
				startTag = "<" + currentTag.get("name") + " " + currentTag.get("attr") + ">";
			}
			else
			{
				if (!currentTag.get("name").toString().equalsIgnoreCase("font"))
				{
					startTag = "<" + currentTag.get("name") + ">";
				}
			}
		}
		String startTagContent = content.get(-1);

		String closeTag = "";
		if (currentTag.get("children") != null)
		{
			List<HashMap<String, Object>> children = (List<HashMap<String, Object>>) currentTag.get("children");
			for (int i = 0; i < children.size(); i++)
			{
				startTagContent += cleanTag(children.get(i));
				if (content.containsKey(i))
				{
					startTagContent += content.get(i);
				}
			}
		}
		if (!currentTag.get("name").toString().equalsIgnoreCase("br") && !currentTag.get("name").toString().equalsIgnoreCase("no"))
		{
			if(!currentTag.get("name").toString().equalsIgnoreCase("font") || !currentTag.get("attr").equals(""))
			{
				closeTag = "</" + currentTag.get("name") + ">";
			}
		}

		if (startTagContent.equals("") && !currentTag.get("name").toString().equalsIgnoreCase("br"))
		{
			return "";
		}
		else
		{
			return startTag + startTagContent + closeTag;
		}
	}

	/**
	 * Newlines become <br>, and spaces and no-break spaces outside tags become
	 * &nbsp;. This keeps the spaces that Html.fromHtml would otherwise collapse. '<' and '>' in
	 * the text must already be escaped, or the tag state goes wrong.
	 */
	private String encodeHtmlText(String htmlText)
	{
		htmlText = htmlText.replace("\n", "<br>");
		String returnText = "";
		boolean isTag = false;
		for (int i = 0; i < htmlText.length(); i++)
		{
			String checkingChar = "" + htmlText.charAt(i);
			if (checkingChar.equals("<"))
			{
				isTag = true;
			}
			else if (checkingChar.equals(">"))
			{
				isTag = false;
			}
			char currentChar = htmlText.charAt(i);
			// Example: 'a b<font color="#FF0000">' becomes 'a&nbsp;b<font color="#FF0000">',
			// because the space inside the tag is kept.
			if (!isTag && (currentChar == '\u00A0' || checkingChar.equals(" ")))
			{
				returnText += "&nbsp;";
			}
			else
			{
				returnText += htmlText.charAt(i);
			}
		}
		return returnText;
	}

	/**
	 * Sets the pending color for the next insertion and records it in textAttr. An empty string,
	 * as the bold and italic buttons pass, leaves the color in force unchanged.
	 */
	public void setTextColor(String color)
	{
		this.textAttr.put("color", color);
		this.textColor = color;
		hasNewStyle = true;
	}

	public void setHasNewStyle(boolean hasNewStyle)
	{
		this.hasNewStyle = hasNewStyle;
	}

	/**
	 * With isDirect, the value is stored in textAttr as given. Otherwise 'Y' toggles the stored
	 * value between 'Y' and '', and any other value leaves textAttr alone. The pending bold style
	 * is set either way.
	 */
	public void setIsBold(String isBold, boolean isDirect)
	{
		if (isDirect)
		{
			this.textAttr.put("bold", isBold);
		}
		else if (isBold.equals("Y"))
		{
			if (this.textAttr.containsKey("bold"))
			{
				if (this.textAttr.get("bold").equals("Y"))
				{
					this.textAttr.put("bold", "");
				}
				else
				{
					this.textAttr.put("bold", "Y");
				}
			}
			else
			{
				this.textAttr.put("bold", isBold);
			}
		}
		this.isBold = isBold;
		hasNewStyle = true;
	}

	/**
	 * Follows the same rules as setIsBold, for italic.
	 */
	public void setIsItalic(String isItalic, boolean isDirect)
	{
		if (isDirect)
		{
			this.textAttr.put("italic", isItalic);
		}
		else if (isItalic.equals("Y"))
		{
			if (this.textAttr.containsKey("italic"))
			{
				if (this.textAttr.get("italic").equals("Y"))
				{
					this.textAttr.put("italic", "");
				}
				else
				{
					this.textAttr.put("italic", "Y");
				}
			}
			else
			{
				this.textAttr.put("italic", isItalic);
			}
		}
		this.isItalic = isItalic;
		hasNewStyle = true;
	}

	/**
	 * Turning this on shows the toolbar. Turning it off does not hide it, but from then on confirm
	 * and cancel hide it.
	 */
	public void setIsAlwaysShowToolBar(boolean isAlwaysShowToolBar)
	{
		this.isAlwaysShowToolBar = isAlwaysShowToolBar;
		if (isAlwaysShowToolBar)
		{
			this.editTextToolBar.show();
		}
	}

	public void showConfirmButton(boolean isShow)
	{
		if(isShow)
		{
			this.editTextToolBar.confirmButton.setVisibility(View.VISIBLE);
			this.editTextToolBar.cancelButton.setVisibility(View.VISIBLE);
		}
		else
		{
			this.editTextToolBar.confirmButton.setVisibility(View.GONE);
			this.editTextToolBar.cancelButton.setVisibility(View.GONE);
		}
	}

	public void setPreviousHtmlText(String htmlText)
	{
		this.previousHtmlText = htmlText;
	}
	
	public String getPreviousHtmlText()
	{
		return this.previousHtmlText;
	}
	
	public void setConfirmHandler(Handler confirmHandler)
	{
		this.confirmHandler = confirmHandler;
	}

	public void hideToolBar()
	{
		this.editTextToolBar.hide();
	}

	public void setToolBarVisibleHandler(Handler toolBarVisibleHandler)
	{
		this.toolBarVisibleHandler = toolBarVisibleHandler;
	}

	public void setCancelHandler(Handler cancelHandler)
	{
		this.cancelHandler = cancelHandler;
	}

	/**
	 * Returns the live map that the confirm button sends.
	 */
	public HashMap<String, String> getTextAttr()
	{
		return this.textAttr;
	}

	/**
	 * A white vertical bar with a row of bold, italic and color buttons plus confirm and cancel,
	 * above a thin gray line. It starts hidden, and show and hide toggle it and report the change
	 * to toolBarVisibleHandler.
	 */
	public class EditTextToolBar extends LinearLayout
	{
		private LinearLayout baseLayout = null;
		/**
		 * Button side length. The icons inside are drawn at half this size.
		 */
		private int buttonSize = (int) (40 * CheckDeviceLayout.scaledRatioByDpi());
		private RelativeLayout boldButton = null;
		private RelativeLayout italicButton = null;
		private RelativeLayout colorButton = null;
		private Button alignLeftButton = null;
		private Button alignCenterButton = null;
		private Button alignRightButton = null;
		private Button confirmButton = null;
		private Button cancelButton = null;

		public EditTextToolBar(Context context)
		{
			super(context);
			RelativeLayout.LayoutParams toolBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(toolBarLayoutParams);
			this.setBackgroundColor(Color.WHITE);
			this.bringToFront();
			this.setOrientation(LinearLayout.VERTICAL);
			this.setVisibility(View.GONE);
			this.baseLayout = new LinearLayout(HtmlEditText.this.context);
			this.baseLayout.setOrientation(HORIZONTAL);
			this.addView(this.baseLayout);
			View separatorLine = new View(HtmlEditText.this.context);
			separatorLine.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * CheckDeviceLayout.scaledRatioByDpi())));
			separatorLine.setBackgroundColor(Color.GRAY);
			this.addView(separatorLine);
			this.boldButton = new RelativeLayout(HtmlEditText.this.context);
			this.boldButton.setLayoutParams(new RelativeLayout.LayoutParams(this.buttonSize, this.buttonSize));
			RelativeLayout boldButtonDraw = new RelativeLayout(HtmlEditText.this.context);
			boldButtonDraw.setBackground(
					new BitmapDrawable(null, LoadAssetsImage.loadBitmap("LungTeng/editText/boldButton.png")));
			RelativeLayout.LayoutParams buttonDrawLayoutParams = new RelativeLayout.LayoutParams(this.buttonSize / 2,
					this.buttonSize / 2);
			buttonDrawLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.boldButton.addView(boldButtonDraw, buttonDrawLayoutParams);
			this.baseLayout.addView(this.boldButton);
			this.boldButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// An empty color keeps the current one, and setIsBold with isDirect false
					// toggles the bold value in textAttr.
					HtmlEditText.this.setTextColor("");
					HtmlEditText.this.setIsBold("Y", false);
					// With a selection, the selected text is both the removed and the inserted
					// text. changeText reinserts it character by character with the new style, and
					// the caret ends after it.
					if (htmlEditText.getSelectionStart() != htmlEditText.getSelectionEnd())
					{
						getHtmlTextCharIndex(htmlEditText.getSelectionStart(),
								htmlEditText.getSelectionEnd() - htmlEditText.getSelectionStart());
						getKeyingText(htmlEditText.getText().toString(), htmlEditText.getSelectionStart(),
								htmlEditText.getSelectionEnd() - htmlEditText.getSelectionStart());
						HtmlEditText.this.isKeying = false;
						int boldCount = 0;
						for (int i = 0; i < tagAttrList.size(); i++)
						{
							for (int j = 0; j < tagAttrList.get(i).size(); j++)
							{
								if (tagAttrList.get(i).get(j).get("name").equals("b"))
								{
									boldCount++;
								}
							}
						}
						// When the number of <b> entries over all positions equals the number of
						// positions, as when each selected character is bold, bold is turned off
						// with 'N'.
						if(boldCount == tagAttrList.size())
						{
							HtmlEditText.this.setIsBold("N", false);
						}
						
						changeText();
					}
					// The flag is cleared here, so a click without a selection leaves nothing
					// applied to later typing.
					HtmlEditText.this.hasNewStyle = false;
				}
			});

			this.italicButton = new RelativeLayout(HtmlEditText.this.context);
			this.italicButton.setLayoutParams(new RelativeLayout.LayoutParams(this.buttonSize, this.buttonSize));
			RelativeLayout italicButtonDraw = new RelativeLayout(HtmlEditText.this.context);
			italicButtonDraw.setBackground(
					new BitmapDrawable(null, LoadAssetsImage.loadBitmap("LungTeng/editText/italicButton.png")));
			this.italicButton.addView(italicButtonDraw, buttonDrawLayoutParams);
			this.baseLayout.addView(this.italicButton);
			this.italicButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					HtmlEditText.this.setTextColor("");
					HtmlEditText.this.setIsItalic("Y", false);
					if (htmlEditText.getSelectionStart() != htmlEditText.getSelectionEnd())
					{
						getHtmlTextCharIndex(htmlEditText.getSelectionStart(),
								htmlEditText.getSelectionEnd() - htmlEditText.getSelectionStart());
						getKeyingText(htmlEditText.getText().toString(), htmlEditText.getSelectionStart(),
								htmlEditText.getSelectionEnd() - htmlEditText.getSelectionStart());
						HtmlEditText.this.isKeying = false;
						int italicCount = 0;
						for (int i = 0; i < tagAttrList.size(); i++)
						{
							for (int j = 0; j < tagAttrList.get(i).size(); j++)
							{
								Log.e("----tag", " " + tagAttrList.get(i).get(j));
								if (tagAttrList.get(i).get(j).get("name").equals("i"))
								{
									italicCount++;
								}
							}
						}
						// Unlike the bold test, the italic test uses >=, so more <i> entries than
						// positions also counts as all italic.
						if(italicCount >= tagAttrList.size())
						{
							HtmlEditText.this.setIsItalic("N", false);
						}
						changeText();
					}
					HtmlEditText.this.hasNewStyle = false;
				}
			});

			this.colorButton = new RelativeLayout(HtmlEditText.this.context);
			this.colorButton.setLayoutParams(new RelativeLayout.LayoutParams(this.buttonSize, this.buttonSize));
			RelativeLayout colorButtonDraw = new RelativeLayout(HtmlEditText.this.context);
			colorButtonDraw.setBackground(
					new BitmapDrawable(null, LoadAssetsImage.loadBitmap("LungTeng/editText/colorButton.png")));
			this.colorButton.addView(colorButtonDraw, buttonDrawLayoutParams);
			this.baseLayout.addView(this.colorButton);
			this.colorButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					final int start = htmlEditText.getSelectionStart();
					final int end = htmlEditText.getSelectionEnd();
					int defaultColor = Color.BLACK;
					// The picker opens on the pending color, or on black if none is set.
					if (!textColor.equals(""))
					{
						defaultColor = Color.parseColor(textColor);
					}
					ColorPickerDialog colorPickerDialog = new ColorPickerDialog(HtmlEditText.this.context, defaultColor, "顏色選擇器",
							new ColorPickerDialog.OnColorChangedListener()
							{

								@Override
								public void colorChanged(int color)
								{
									// The alpha byte is dropped and the rest is formatted as
									// '#RRGGBB', so 0xFF3366CC gives '#3366CC'. The soft keyboard
									// is requested again 50 ms later.
									color &= 0x00FFFFFF;
									String hex = String.format("#%06X", (0xFFFFFF & color));
									setTextColor(hex);
									if (start != end)
									{
										getHtmlTextCharIndex(start, end - start);
										getKeyingText(htmlEditText.getText().toString(), start, end - start);
										isKeying = false;
										changeText();
									}
									hasNewStyle = false;
									htmlEditText.postDelayed(new Runnable()
									{

										@Override
										public void run()
										{
											InputMethodManager imm = (InputMethodManager) HtmlEditText.this.context
													.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.showSoftInput(htmlEditText, 0);
										}
									}, 50);
								}
							});
					colorPickerDialog.show();
				}
			});

			this.confirmButton = new Button(HtmlEditText.this.context);
			this.confirmButton.setText(Utility.getString("okMsg", "確定"));
			this.baseLayout.addView(this.confirmButton);
			this.confirmButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The message carries the live textAttr map.
					if (confirmHandler != null)
					{
						Message message = new Message();
						message.obj = textAttr;
						confirmHandler.sendMessage(message);
					}
					if (!isAlwaysShowToolBar)
					{
						hide();
					}
				}
			});
			this.cancelButton = new Button(HtmlEditText.this.context);
			this.cancelButton.setText(Utility.getString("cancelMsg", "取消"));
			this.baseLayout.addView(this.cancelButton);
			this.cancelButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Restores the snapshot taken by show through setHtmlText, which also
					// re-renders the EditText.
					if(!previousHtmlText.equals(htmlText))
					{
						htmlText = previousHtmlText;
						setHtmlText(htmlText);
					}
					if (!isAlwaysShowToolBar)
					{
						hide();
					}
					if(cancelHandler != null)
					{
						cancelHandler.sendEmptyMessage(0);
					}
				}
			});
		}

		/**
		 * Acts only when the bar is visible: the edit indexes are zeroed, focus and keyboard are
		 * dropped, and toolBarVisibleHandler gets what 0.
		 */
		private void hide()
		{
			if (HtmlEditText.this.editTextToolBar.getVisibility() == View.VISIBLE)
			{
				HtmlEditText.this.editTextIndex = 0;
				HtmlEditText.this.previousEditTextIndex = 0;
				HtmlEditText.this.editTextToolBar.setVisibility(View.GONE);
				htmlEditText.clearFocus();
				Utility.hideKeyboard(HtmlEditText.this.context);
				if (toolBarVisibleHandler != null)
				{
					toolBarVisibleHandler.sendEmptyMessage(0);
				}
			}
		}

		/**
		 * The snapshot used by cancel is taken only when the bar goes from hidden to visible, so
		 * repeated taps keep the first one. toolBarVisibleHandler gets what 1 on every call.
		 */
		private void show()
		{
			if (HtmlEditText.this.editTextToolBar.getVisibility() == View.GONE)
			{
				previousHtmlText = htmlText;
				HtmlEditText.this.editTextToolBar.setVisibility(View.VISIBLE);
				HtmlEditText.this.editTextToolBar.bringToFront();
			}
			if(toolBarVisibleHandler != null)
			{
				toolBarVisibleHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * Returning true here makes the detector report a down event as handled.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	/**
	 * EditText handles the event first, which updates the caret and selection. On release, a moved
	 * caret drops pending styles, the toolbar is shown, and the selection start becomes
	 * editTextIndex.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		int action = event.getAction();
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			// editTextIndex still holds the start from the last edit or release. It is compared
			// with the previous release and with the new selection end.
			if(previousEditTextIndex != editTextIndex || editTextIndex != htmlEditText.getSelectionEnd())
			{
				hasNewStyle = false;
				textColor = "";
				isBold = "";
				isItalic = "";
			}
			editTextToolBar.show();
			previousEditTextIndex = editTextIndex;
			editTextIndex = htmlEditText.getSelectionStart();
		}

		// The detector's result is returned instead of the result from super.
		return this.gestureDetector.onTouchEvent(event);
	}

}
