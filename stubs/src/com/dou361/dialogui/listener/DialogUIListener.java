// Stand-in for the DialogUI library, which no registry serves: the listener of the alert's two buttons.
package com.dou361.dialogui.listener;

public abstract class DialogUIListener {

    public abstract void onPositive();

    public abstract void onNegative();
}
