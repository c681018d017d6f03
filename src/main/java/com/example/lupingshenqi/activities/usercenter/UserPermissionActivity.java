/*
 * Shows a text read from ConfigUtils under the key "user_permission" on a titled screen. initViews
 * must find the TextView before initData sets its text, and clearContentView drops that reference
 * before the base teardown.
 */
package com.example.lupingshenqi.activities.usercenter;

import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseTitleActivity;
import com.example.lupingshenqi.utils.ConfigUtils;

/**
 * 用户权限界面
 */

public class UserPermissionActivity extends BaseTitleActivity {

    private TextView permissionText;

    @Override
    protected void clearContentView() {
        permissionText = null;
        super.clearContentView();
    }

    @Override
    public String setPagerName() {
        return "用户权限界面";
    }

    @Override
    protected void onTitleBarReady() {
        setTitle(R.string.text_user_permission);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_user_permission;
    }

    @Override
    protected void initData() {
        // The stored value is shown as is, with no formatting or fallback text.
        String permission = ConfigUtils.getValue(this, "user_permission");
        permissionText.setText(permission);
    }

    @Override
    protected void initViews() {
        permissionText = (TextView) findViewById(R.id.activity_user_permission);
    }
}
