// Stand-in for the DialogUI library, which no registry serves: the listener of the bottom sheet's items and its bottom button.
package com.dou361.dialogui.listener;

public abstract class DialogUIItemListener {

    public abstract void onItemClick(CharSequence text, int position);

    public abstract void onBottomBtnClick();
}
