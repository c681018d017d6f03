/*
 * Shows a new version's name, size, release date and notes, with four buttons. One shared listener
 * serves the buttons: each runs its ButtonCallback if one is set and then dismisses the dialog.
 * Whether the constructor's callback is null decides which of two notice layouts shows. The
 * constructor registers with ActivityObserverHub, and onActivityDestory clears listeners,
 * callbacks and view references and empties both notice layouts.
 */
package com.example.lupingshenqi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.example.lupingshenqi.observer.ActivityObserverHub.ActivityDestroyListener;

public class UpdateDialog extends Dialog implements ActivityDestroyListener {

    private ButtonCallback cancelCallback;
    private ButtonCallback okCallback;
    private ButtonCallback noNoticeCallback;
    private ButtonCallback updateCallback;
    private String versionName;
    private String apkSize;
    private String releaseDate;
    private String content;

    private TextView versionNameView;
    private TextView apkSizeView;
    private TextView releaseDateView;
    private TextView contentView;
    private Button cancelButton;
    private Button okButton;
    private Button noNoticeButton;
    private Button updateNowButton;
    private LinearLayout autoNoticeLayout;
    private LinearLayout clickNoticeLayout;

    /**
     * Uses the alertdialog style; versionName, apkSize and releaseDate are shown exactly as
     * passed, with no formatting.
     */
    public UpdateDialog(Context context, String versionName, String apkSize, String releaseDate, String content, ButtonCallback callback) {
        super(context, R.style.alertdialog);
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.releaseDate = releaseDate;
        this.content = content;
        // The single callback given goes to the update-now button, and whether it is null also
        // decides the layout in onCreate.
        this.updateCallback = callback;
        ActivityObserverHub.getInstance().register(context, this);
    }

    /**
     * One listener serves all four buttons and dispatches on the view id. Each branch runs the
     * matching callback first and dismisses after, so the callback runs while the dialog is still
     * showing. Clicks from any other view fall into default and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    if (cancelCallback != null) {
                        cancelCallback.onClick();
                    }
                    dismiss();
                    break;
                case R.id.btn_ok:
                    if (okCallback != null) {
                        okCallback.onClick();
                    }
                    dismiss();
                    break;
                case R.id.btn_no_notice:
                    if (noNoticeCallback != null) {
                        noNoticeCallback.onClick();
                    }
                    dismiss();
                    break;
                case R.id.btn_update_now:
                    if (updateCallback != null) {
                        updateCallback.onClick();
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    public static interface ButtonCallback {
        public abstract void onClick();
    }

    /**
     * The null checks let this run whether or not onCreate ever ran, since the buttons and layouts
     * are only found there.
     */
    @Override
    public void onActivityDestory() {
        if (cancelButton != null) {
            // Once the shared listener is removed, a later click neither runs a callback nor
            // dismisses the dialog.
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (okButton != null) {
            okButton.setOnClickListener(null);
            okButton = null;
        }
        if (updateNowButton != null) {
            updateNowButton.setOnClickListener(null);
            updateNowButton = null;
        }
        if (noNoticeButton != null) {
            noNoticeButton.setOnClickListener(null);
            noNoticeButton = null;
        }
        cancelCallback = null;
        okCallback = null;
        noNoticeCallback = null;
        updateCallback = null;
        versionNameView = null;
        apkSizeView = null;
        releaseDateView = null;
        contentView = null;
        if (autoNoticeLayout != null) {
            autoNoticeLayout.removeAllViews();
            autoNoticeLayout = null;
        }
        if (clickNoticeLayout != null) {
            clickNoticeLayout.removeAllViews();
            clickNoticeLayout = null;
        }
    }

    /**
     * Builds the views from the constructor values; requestWindowFeature has to come before
     * setContentView, because window features cannot change once content is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.alertdialog_update);
        autoNoticeLayout = (LinearLayout) findViewById(R.id.ll_notice_auto);
        clickNoticeLayout = (LinearLayout) findViewById(R.id.ll_notice_click);
        
        versionNameView = (TextView) findViewById(R.id.version_name);
        versionNameView.setText(versionName);
        apkSizeView = (TextView) findViewById(R.id.apk_size);
        apkSizeView.setText(apkSize);
        releaseDateView = (TextView) findViewById(R.id.release_date);
        releaseDateView.setText(releaseDate);
        contentView = (TextView) findViewById(R.id.base_dialog_content_text);
        // Each hyphen in the notes becomes a line break, so "Faster start-New icons" shows as two
        // lines; null notes hide the text view instead.
        if (this.content != null) {
            contentView.setText(this.content.replace("-", "\n"));
        } else {
            contentView.setVisibility(View.GONE);
        }
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        noNoticeButton = (Button) findViewById(R.id.btn_no_notice);
        updateNowButton = (Button) findViewById(R.id.btn_update_now);
        // With no callback, the auto-notice row shows and the click-notice row is hidden; with a
        // callback, it is the reverse.
        if (updateCallback == null) {
            autoNoticeLayout.setVisibility(View.VISIBLE);
            clickNoticeLayout.setVisibility(View.GONE);
        } else {
            autoNoticeLayout.setVisibility(View.GONE);
            clickNoticeLayout.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        noNoticeButton.setOnClickListener(clickListener);
        updateNowButton.setOnClickListener(clickListener);
    }
}
