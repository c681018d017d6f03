/*
 * Confirmation dialog for deleting a file. BaseDialog inflates its layout, then setupViews fills
 * in the fixed title, the cancel label and the file name, and routes the two buttons to a
 * DeleteFileCallback.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.lupingshenqi.R;

public class DeleteFileDialog extends BaseDialog {
    private String fileName;
    private TextView closeView;
    private TextView confirmView;
    private TextView titleView;
    private TextView contentView;
    private DeleteFileCallback callback;
    
    public DeleteFileDialog(Context context, String fileName, DeleteFileCallback callback) {
        super(context);
        this.fileName = fileName;
        this.callback = callback;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_file_layout;
    }
    
    @Override
    public void setupViews(View rootView) {
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);
        confirmView = (TextView) findViewById(R.id.dialog_sure);
        closeView = (TextView) findViewById(R.id.dialog_close);
        titleView.setText(R.string.dialog_delete_file_title);
        closeView.setText(R.string.text_cancel);
        // A null or empty name leaves whatever text the layout already holds in the content view.
        if (!TextUtils.isEmpty(fileName)) {
            contentView.setText(fileName);
        }
        // Neither button dismisses the dialog itself, so the callback has to dismiss it; with a
        // null callback, taps on either button do nothing.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
    
    /**
     * onConfirm fires from the confirm view and onCancel from the close view, each only when a
     * callback was given.
     */
    public static interface DeleteFileCallback {
        void onConfirm();
        void onCancel();
    }
}
