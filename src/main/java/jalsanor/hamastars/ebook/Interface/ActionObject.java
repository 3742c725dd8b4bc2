package jalsanor.hamastars.ebook.Interface;

/**
 * 需要动作的Object 实现接口
 *
 */
public interface ActionObject {
	/**
	 * Pairs with stopAction; a started object should be stopped again.
	 */
	public void startAction();	// 开始动做
	public void stopAction();	// 停止动作
}
