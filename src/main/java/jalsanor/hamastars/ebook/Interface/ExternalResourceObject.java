/*
 * Contract for objects whose state is exported and restored as attribute maps, that free their
 * resources, and that take part in a hit-test-then-confirm delete flow.
 */
package jalsanor.hamastars.ebook.Interface;

import android.graphics.Rect;

import java.util.HashMap;

public interface ExternalResourceObject {
	public HashMap<String, Object> getAttribute();
	public void setAttributeDictionary(HashMap<String, Object> dict);
	public void release();
	//===== 以下接口为可删除的对象提供删除功能使用 =====//
	public void hitTest(Rect rect);
	public boolean deleteAsk();
	public void cancleDelete();
	public boolean shouldDelete();
}
