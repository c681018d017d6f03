package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.view.View;

/**
 * MessageDialog whose sure button is labelled for deletion and also fires confirmListener.
 */
public class DeleteNoticeDialog extends MessageDialog {

    private View.OnClickListener confirmListener;

    public DeleteNoticeDialog(Context context, String message, View.OnClickListener confirmListener) {
        super(context, message);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onSure() {
        // Parent handling runs first, then the confirm callback receives sureView as the clicked
        // view.
        super.onSure();
        if (confirmListener != null) {
            confirmListener.onClick(sureView);
        }
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("删除提示");
        setSureText("删除");
    }

    @Override
    protected void onPrepare() {

    }
}
