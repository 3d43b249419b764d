package com.obvanix.pd.UI.FloatWindows;

/*============================================================
// 文件功能描述：
//            气泡提示关闭的回调
// ============================================================*/
public interface PDPopCallback {

	/**
	 * 气泡每次关闭时调用
	 */
	void OnFinished();
}
