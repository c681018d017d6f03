/*
 * Wraps a plain Dialog that shows a message in a loading layout. The only way to get one is
 * create, which builds the dialog and fills in the text. The dialog is not cancelable, so back
 * presses and outside touches leave it open. dismiss closes it and does nothing when it is not
 * showing.
 */
package com.example.lupingshenqi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.lupingshenqi.R;

public class LoadingDialog {
    private Dialog dialog;
    private TextView messageView;

    private LoadingDialog() {
    }

    public static LoadingDialog create(Context context, String message) {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.dialog = new Dialog(context, R.style.diaobao_dialog2);
        loadingDialog.dialog.setCancelable(false);
        loadingDialog.dialog.setContentView(R.layout.dlg_loading);
        loadingDialog.messageView = (TextView) loadingDialog.dialog.findViewById(R.id.txt_loading);
        loadingDialog.messageView.setText(message);
        return loadingDialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
