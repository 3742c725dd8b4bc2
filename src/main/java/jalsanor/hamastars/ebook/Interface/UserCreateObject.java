/*
 * Contract for user-created objects that carry a serialization file name, export and import
 * attribute maps, can be erased, and take part in a hit-test delete flow.
 */
package jalsanor.hamastars.ebook.Interface;

import android.graphics.Rect;

import java.util.HashMap;

/**
 * 用户创建对象用到的接口函数
 *
 */
public interface UserCreateObject {
	//! 获取创建对象的标识符
	String getIdentifier();
	//! 获取创建对象序列化文件
	String getXFileName();
	//! 设置创建的文件序列化文件名称
	void setXFileName(String _xFileName);
	//! 导出到Data中
	HashMap<String, Object> getAttribute();
	//! 设置对象属性
	void setAttributeDictionary(HashMap<String, Object> dict);
	//! 清除对象内容
	void erase();
	//===== 以下接口为可删除的对象提供删除功能使用 =====//
	void hitTest(Rect rect);
	boolean deleteAsk();
	void cancleDelete();
	boolean shouldDelete();
	void setShouldDelete(boolean del);
}
