/*
 * Shows a title and a message with a sure button and a close button. Each button dismisses the
 * dialog and then calls its own listener if one is set. The constructor only stores the values,
 * and setupViews copies them into the views when it runs.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.lupingshenqi.R;

public class NoticeDialog extends BaseDialog {

    private String title;
    private String message;
    /**
     * The two button labels replace the layout's own text only when they are non-empty. When they
     * are null or empty, each button keeps the label from the layout.
     */
    private String sureText;
    private String closeText;
    private View.OnClickListener sureListener;
    private View.OnClickListener closeListener;

    public NoticeDialog(Context context, String title, String message, View.OnClickListener
            sureClickListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.sureListener = sureClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notice;
    }

    @Override
    public void setupViews(View contentView) {
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.dialog_notice_view)).setText(message);
        TextView sure = (TextView) contentView.findViewById(R.id.dialog_sure);
        if(!TextUtils.isEmpty(sureText)) {
            sure.setText(sureText);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the listener receives the
                // clicked button view.
                NoticeDialog.this.dismiss();
                if(sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });
        TextView close = (TextView) contentView.findViewById(R.id.dialog_close);
        if(!TextUtils.isEmpty(closeText)) {
            close.setText(closeText);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
                if(closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }
}
