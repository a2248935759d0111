package com.tencent.yuezhan.view.stadium;

/**
 * A list dialog's pick: the row that was tapped.
 */
public class MyDialog {

	private final int mClickPosition;

	public MyDialog(int clickPosition) {
		mClickPosition = clickPosition;
	}

	public int getClickPosition() {
		return mClickPosition;
	}
}
