/*
 * Base for titled message dialogs that share one frame layout with a title bar, a content slot,
 * confirm and cancel buttons and a close area. onCreate inflates that frame, puts the subclass
 * content from getLayoutId into the slot, lets setupContent fill it, and applies the title
 * background and close icon from overridable getters. The constructor registers with
 * ActivityObserverHub, and onActivityDestory drops view references and calls releaseContent so
 * subclasses can free theirs.
 */
package com.example.lupingshenqi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.example.lupingshenqi.observer.ActivityObserverHub.ActivityDestroyListener;
import com.example.lupingshenqi.utils.ViewInflater;

public abstract class MessageDialog extends Dialog implements ActivityDestroyListener {

    protected TextView confirmButton;
    protected TextView titleView;
    private TextView cancelView;
    private ImageView closeIcon;
    private View contentView;
    protected String content;
    private LinearLayout contentContainer;
    private LinearLayout titleBar;
    private LinearLayout closeLayout;
    private ImageView titleBgRight;
    private ImageView titleBgLeft;
    protected LinearLayout buttonLayout;

    public MessageDialog(Context context, String content) {
        super(context);
        this.content = content;
        // Registers through getContext(), the context the Dialog holds, so the hub can later call
        // onActivityDestory on this dialog.
        ActivityObserverHub.getInstance().register(getContext(), this);
    }

    protected int getTitleBgColor() {
        return R.color.white;
    }

    protected int getCloseIconRes() {
        return R.mipmap.exit_btn_cancel;
    }

    protected abstract void releaseContent();

    /**
     * Runs releaseContent before emptying the container, so subclass content is still attached
     * while the subclass releases it. After this, the setters below throw NullPointerException
     * because their views are null.
     */
    @Override
    public void onActivityDestory() {
        confirmButton = null;
        titleView = null;
        cancelView = null;
        closeIcon = null;
        releaseContent();
        contentView = null;
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer = null;
        }
    }

    protected void onConfirmClick() {
        dismiss();
    }

    /**
     * Receives the content container, not the inflated view, and looks the text view up inside it;
     * a null or empty content keeps the layout's own text.
     */
    protected void setupContent(View rootView) {
        if (!TextUtils.isEmpty(content)) {
            ((TextView) rootView.findViewById(R.id.base_dialog_content_text)).setText(content);
        }
    }

    /**
     * setTitleText, setConfirmText and setCancelText use views found in onCreate, so they only
     * work once the dialog has been shown and before onActivityDestory.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
    }

    protected int getLayoutId() {
        return R.layout.base_dialog_content_text_layout;
    }

    /**
     * A null or empty text hides the button with GONE, so it takes no space; any other text shows
     * it. For example, setConfirmText("") followed by setConfirmText("OK") makes it visible again.
     */
    public void setConfirmText(String text) {
        if (TextUtils.isEmpty(text)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(text);
        }
    }

    public void setCancelText(String text) {
        if (TextUtils.isEmpty(text)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_base_dialog);
        titleView = (TextView) findViewById(R.id.layout_base_dialog_title);
        titleBar = (LinearLayout) findViewById(R.id.layout_base_dialog_title_bg);
        closeLayout = (LinearLayout) findViewById(R.id.layout_floating_permission_dialog_close_layout);
        contentContainer = (LinearLayout) findViewById(R.id.layout_floating_permission_dialog_centent_view);
        confirmButton = (TextView) findViewById(R.id.layout_floating_permission_dialog_opend);
        cancelView = (TextView) findViewById(R.id.layout_floating_permission_dialog_cancel);
        closeIcon = (ImageView) findViewById(R.id.layout_floating_permission_dialog_close);
        titleBgLeft = (ImageView) findViewById(R.id.layout_base_dialog_title_bg_left);
        titleBgRight = (ImageView) findViewById(R.id.layout_base_dialog_title_bg_right);
        buttonLayout = (LinearLayout) findViewById(R.id.layout_floating_permission_dialog_btn_layout);
        // A layout id of 0 or less skips inflation and leaves the slot empty; setupContent still
        // runs on the container.
        if (getLayoutId() > 0) {
            contentView = ViewInflater.inflateView(getContext(), getLayoutId());
        }
        if (contentView != null) {
            contentContainer.addView(contentView);
        }
        setupContent(contentContainer);
        titleBar.setBackgroundResource(getTitleBgColor());
        closeIcon.setBackgroundResource(getCloseIconRes());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
