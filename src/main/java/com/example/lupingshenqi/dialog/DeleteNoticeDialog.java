/*
 * Turns the parent message dialog into a delete confirmation. It relabels the title and the
 * confirm button after the parent's content setup, and it forwards a confirm click to the caller's
 * listener.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.view.View;

public class DeleteNoticeDialog extends MessageDialog {

    private View.OnClickListener confirmListener;

    public DeleteNoticeDialog(Context context, String message, View.OnClickListener confirmListener) {
        super(context, message);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onConfirmClick() {
        // Parent handling runs first, then the confirm callback receives confirmButton as the clicked
        // view.
        super.onConfirmClick();
        if (confirmListener != null) {
            confirmListener.onClick(confirmButton);
        }
    }

    @Override
    protected void setupContent(View contentView) {
        // The parent setup runs first, so the title and confirm text set here override whatever
        // the parent applied.
        super.setupContent(contentView);
        setTitleText("删除提示");
        setConfirmText("删除");
    }

    @Override
    protected void releaseContent() {

    }
}
