/*
 * Shows the current and default video storage paths and offers two actions. The sure button writes
 * the default path back through ActivityDataUtils, and the close button hands off to the listener
 * to choose a custom path. Both buttons dismiss the dialog afterwards.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.CommonHelper;

public class UpdateVideoPathDialog extends BaseDialog {

    private StoragePathListener pathListener;

    public UpdateVideoPathDialog(Context context, StoragePathListener pathListener) {
        super(context);
        this.pathListener = pathListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_video_path;
    }

    @Override
    public void setupViews(View contentView) {
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText("更改存储位置");
        ((TextView) contentView.findViewById(R.id.dialog_current_video_path)).setText("当前存储位置:" + ActivityDataUtils.getLocalVideoPath(context));
        ((TextView) contentView.findViewById(R.id.dialog_default_video_path)).setText("(默认存储位置:" + CommonHelper.getDefaultVideoPath(getContext()) + ")");

        TextView sureView = (TextView) contentView.findViewById(R.id.dialog_sure);
        sureView.setText("恢复默认");
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting stores the default path without calling pathListener, so callers see
                // the change only by reading the stored path again.
                ActivityDataUtils.setLocalVideoPath(context, CommonHelper.getDefaultVideoPath(getContext()));
                UpdateVideoPathDialog.this.dismiss();
            }
        });
        TextView closeView = (TextView) contentView.findViewById(R.id.dialog_close);
        closeView.setText("自定义存储位置");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if(pathListener != null) {
                    pathListener.onCustomPath();
                }
                UpdateVideoPathDialog.this.dismiss();
            }
        });

    }

    public interface StoragePathListener{
        void onCustomPath();
    }
}
