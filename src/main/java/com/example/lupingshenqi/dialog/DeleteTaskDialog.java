/*
 * Full-window dialog asking whether to delete a download task, built on the dialog style with a
 * bottom animation. Tapping the content area or cancel dismisses it, while the confirm view runs
 * the listener passed to the constructor.
 */
package com.example.lupingshenqi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.lupingshenqi.R;

public class DeleteTaskDialog extends Dialog {
    private TextView sureView;
    private TextView cancelView;
    private String taskName;
    private View.OnClickListener confirmListener;
    public DeleteTaskDialog(Context context, boolean cancelable, View.OnClickListener confirmListener) {
        super(context, R.style.dialog);
        setCancelable(cancelable);
        this.confirmListener = confirmListener;
    }
    
    public String getTaskName() {
        return taskName;
    }
    
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, because Android rejects window
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_delete_download_task_dialog);
        Window dialogWindow = getWindow();
        // Stretches the window to MATCH_PARENT in both directions after the content is set.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        findViewById(R.id.delete_download_content).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelView = (TextView) findViewById(R.id.download_delete_cancel);
        sureView = (TextView) findViewById(R.id.download_delete_sure);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog does not dismiss on confirm; the supplied listener decides that, and a null
        // listener leaves the button without a click action.
        sureView.setOnClickListener(confirmListener);
    }
}
