/*
 * Wraps a second, styled Dialog that appears at the bottom of the screen and can be cancelled by
 * touching outside it. The constructor inflates the layout once and keeps its title, content and
 * confirm views. The setters then change the width, texts and confirm action, and show and dismiss
 * act on the inner dialog rather than on this one.
 */
package com.galnovik.camera;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * The visible window is the inner styled Dialog; show() and dismiss() forward to it, and setters
 * act on its views.
 */
public class BottomDialog extends Dialog {
    Dialog dialog;
    private TextView titleView;
    private TextView contentView;
    Button confirmButton;

    public BottomDialog(Context context) {
        super(context);
        dialog = new Dialog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.camera_buttom_dialog, null);
        dialog.setContentView(view);
        titleView = (TextView) view.findViewById(R.id.camera_dialog_buttom_title);
        contentView = (TextView) view.findViewById(R.id.camera_dialog_buttom_content);
        confirmButton = (Button) view.findViewById(R.id.camera_btn_no_sdcard_confirm);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /* 设置Dialog的宽度 */
    public void setDialogWidth(int width) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
        // Cancelling, by back or an outside touch, runs the same listener as the confirm button,
        // passing that button as the clicked view.
        dialog.setOnCancelListener(new CancelListener(this, listener));
    }

    /* 设置标题,内容 */
    public void setTexts(String title, String content) {
        // A null or empty text keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
