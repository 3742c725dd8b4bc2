package jalsanor.hamastars.ebook.Interface;

/**
 * 拥有资源释放方法的 Object实现接口
 *
 */
public interface ReleaseAbleObject {
	// 释放图片、动画等资源
	public void release();
}
