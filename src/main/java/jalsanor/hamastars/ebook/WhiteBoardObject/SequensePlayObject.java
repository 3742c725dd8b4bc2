package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;

/**
 * 循序播放物件 ("SequencePlayObjectFormatter"): a hotspot that plays the attached files of its
 * PlayItemsList ("SequencePlayFileList") one after another; a second tap stops them. Each play item
 * names an AdditionalFileObject of the page by its identifier.
 */
public class SequensePlayObject extends RectangleObject {
	final String DEV = "SequensePlayObject";
	private static final String[] ID_KEYS = {"AdditionalFileObjectID", "ObjectID", "ObjectIdentifier", "Identifier", "ID"};
	/** identifiers of the attached files, in play order */
	public ArrayList<String> playList = new ArrayList<String>();

	public SequensePlayObject(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!playList.isEmpty()) {
					Main.controller.currentProcedureSlice().playAdditionalFileObject(playList);
				}
			}
		});
	}

	@Override
	public void parseXml() {
		super.parseXml();
		playList.clear();
		Object list = attributeDictionary.get("SequencePlayFileList");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				if (!(item instanceof HashMap)) {
					continue;
				}
				for (String key : ID_KEYS) {
					Object id = ((HashMap<?, ?>) item).get(key);
					if (id != null && !id.toString().equals("")) {
						playList.add(id.toString());
						break;
					}
				}
			}
		}
	}
}
