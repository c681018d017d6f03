/*
 * Asks the user to turn on the app's floating-view setting and can jump to a settings screen for
 * it. setupViews fills the layout, swapping the prompt and hiding the screenshot on MIUI 6. It
 * then wires three controls: the open button dismisses and calls FloatSettingCallback.onOpen, the
 * settings button runs openPermissionSettings, and the checkbox stores its state under the
 * preference key float_setting. openPermissionSettings tries the MIUI permission editor first and
 * otherwise walks down a chain of standard Settings intents until one resolves.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.PreferenceHelper;

import java.util.List;

public class FloatSettingDialog extends BaseDialog {

    private Context context;
    private TextView promptText;
    private TextView openButton;
    private TextView settingsButton;
    private ImageView screenshot;
    private CheckBox neverShowCheck;
    private PreferenceHelper prefs;
    private FloatSettingCallback callback;

    public FloatSettingDialog(Context context, FloatSettingCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // Created here so the checkbox listener can write through it whenever the box changes.
        prefs = new PreferenceHelper();
    }
    
    public static interface FloatSettingCallback {
        void onOpen();
    }

    /**
     * Overridden so callers can get the FloatSettingDialog type back through showSelf; both
     * methods just call show and return this dialog.
     */
    @Override
    public BaseDialog showDialog() {
        return showSelf();
    }

    public FloatSettingDialog showSelf() {
        show();
        return this;
    }

    private void openPermissionSettings() {
        // Dismisses first, so the dialog is gone whichever settings screen opens.
        dismiss();
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 9) {
            // API 9 及以上
            // MIUI 手机优先进入其权限编辑界面
            if (CommonHelper.isMIUI6()) {
                try {
                    // Explicit intent for the MIUI security centre's permission editor, passing
                    // this app's package name. If that activity is missing or refuses,
                    // startActivity throws and the catch falls through to the standard settings
                    // path.
                    Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    miuiIntent.putExtra("extra_pkgname", context.getPackageName());
                    miuiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(miuiIntent);
                    return;
                } catch (Exception e) {
                    // 跳转失败时改为打开系统的应用详情设置
                }
            }
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else {
            // API 9 以下
            intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        }
        // Fallback chain: if nothing handles the chosen intent, try the general application
        // settings list. If that also resolves nothing, use the top-level Settings screen, which
        // is started without a further check.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfoList == null || resolveInfoList.size() == 0) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
        }
        // NEW_TASK lets startActivity work even when the context is not an Activity; CLEAR_TOP
        // drops activities above the target if it is already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_floatting_setting;
    }

    @Override
    public void setupViews(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.dialog_title);
        title.setText(R.string.float_view_setting);
        promptText = (TextView) rootView.findViewById(R.id.txt_floatting_prompt);
        screenshot = (ImageView) rootView.findViewById(R.id.img_screenshot);
        if (CommonHelper.isMIUI6()) {
            promptText.setText(R.string.dialog_floatting_prompt_miui6);
            screenshot.setVisibility(View.GONE);
        }
        openButton = (TextView) rootView.findViewById(R.id.dialog_sure);
        openButton.setText(R.string.text_opend);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onOpen();
                }
            }
        });
        settingsButton = (TextView) rootView.findViewById(R.id.dialog_close);
        settingsButton.setText(R.string.text_settings_now);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissionSettings();
            }
        });
        neverShowCheck = (CheckBox) rootView.findViewById(R.id.check_next);
        neverShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle, so unchecking after checking stores false again.
                prefs.putBoolean("float_setting", isChecked);
            }
        });
    }
}
