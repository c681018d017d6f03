/*
 * Shows a notice message either through the parent message dialog's own content or, when
 * checkBoxMode is set, in a separate layout with a text view and a checkbox whose changes go to
 * the caller's listener. getLayoutId and setupContent both branch on the same flag, so the layout
 * chosen and the views looked up in it stay matched.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.lupingshenqi.R;

public class CheckBoxNoticeDialog extends MessageDialog {

    private boolean checkBoxMode;
    private CheckBox checkBox;
    private TextView contentView;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public CheckBoxNoticeDialog(Context context, boolean checkBoxMode, String message,
                                 CompoundButton.OnCheckedChangeListener checkedListener) {
        super(context, message);
        this.checkedListener = checkedListener;
        // The flag is assigned only after super(context, message) returns, so any parent code run
        // during that constructor call still sees checkBoxMode as false.
        this.checkBoxMode = checkBoxMode;
    }

    @Override
    protected void setupContent(View contentView) {
        setTitleText("温馨提示");
        // In checkBoxMode super.setupContent is skipped, so none of the parent's view setup runs for
        // the checkbox layout.
        if (checkBoxMode) {
            checkBox = (CheckBox) contentView.findViewById(R.id.layout_notice_checkbox_save_checkbox);
            this.contentView = (TextView) contentView.findViewById(R.id.layout_notice_checkbox_content);
            this.contentView.setText(content);
            checkBox.setOnCheckedChangeListener(checkedListener);
        } else {
            super.setupContent(contentView);
        }
    }

    @Override
    protected int getLayoutId() {
        return checkBoxMode ? R.layout.layout_notice_checkbox : super.getLayoutId();
    }

    @Override
    protected void releaseContent() {

    }

}
