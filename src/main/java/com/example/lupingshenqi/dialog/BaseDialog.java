/*
 * Base for AlertDialog subclasses: onCreate inflates the subclass layout, sets it as content and
 * passes the root to setupViews.
 */
package com.example.lupingshenqi.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseDialog extends AlertDialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public abstract int getLayoutId();

    public BaseDialog showDialog() {
        show();
        return this;
    }

    public abstract void setupViews(View rootView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after this runs, so subclasses look them up in setupViews; showDialog
        // returns this so calls can be chained.
        View rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        setupViews(rootView);
    }
}
