/*
 * Turns a dialog cancel into a click on the dialog's confirm button by calling the given listener
 * with that button as the view.
 */
package com.galnovik.camera;

import android.content.DialogInterface;
import android.view.View;

/* package */ class CancelListener implements DialogInterface.OnCancelListener {
    final BottomDialog dialog;
    private final View.OnClickListener listener;

    CancelListener(BottomDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onClick(this.dialog.confirmButton);
    }
}
