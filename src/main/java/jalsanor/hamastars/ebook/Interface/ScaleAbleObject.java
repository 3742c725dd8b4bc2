package jalsanor.hamastars.ebook.Interface;

/**
 * 可缩放的 Object实现接口
 *
 */
public interface ScaleAbleObject {
	// 根据屏幕中全书尺寸调整图片大小以及位置
	void reScaling(int oBookWidth, int oBookHeight);
}
