/*
 * Asks for a folder name and creates that folder under the given parent directory. It reports the
 * outcome by toast and, on success, passes the typed name to the listener. The sure button
 * validates the name, tries to create the folder and then dismisses the dialog, even for empty
 * input or a failure. The close button only dismisses.
 */
package com.example.lupingshenqi.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.InputClearHelper;
import com.example.lupingshenqi.utils.ToastUtils;

import java.io.File;

public class CreateDirectoryDialog extends BaseDialog {

    private DirectoryCreatedListener listener;
    private String parentDirectory;

    public CreateDirectoryDialog(Context context, String parentDirectory, DirectoryCreatedListener listener) {
        super(context);
        this.listener = listener;
        this.parentDirectory = parentDirectory;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_mkdir;
    }

    @Override
    public void setupViews(View contentView) {
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the input method, so the soft
        // keyboard can open for the name field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(R.string.dialog_create_directory);

        final EditText nameInput = (EditText)
                contentView.findViewById(R.id.dialog_input_directory_name);
        View clearView = contentView.findViewById(R.id.dialog_input_clear);

        InputClearHelper inputClearHelper = new InputClearHelper();
        inputClearHelper.attachClearButton(clearView, nameInput);
        inputClearHelper.attachInputWatcher(clearView, nameInput);

        contentView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only a zero-length name, and the text is not trimmed,
                // so a name made only of spaces goes on to mkdirs.
                String directoryName = nameInput.getText().toString();
                if(TextUtils.isEmpty(directoryName)) {
                    ToastUtils.show(context, R.string.toast_directory_is_null);
                }else {
                    // The name may contain separators. For example, parent /sdcard/Videos with
                    // name a/b gives /sdcard/Videos/a/b, and mkdirs creates both levels. File
                    // drops the appended trailing slash when it normalizes the path.
                    File directory = new File(parentDirectory, directoryName + "/");
                    // Any exception thrown while creating the folder, such as a SecurityException
                    // from mkdirs, produces the same failure toast as a false result.
                    try {
                        // mkdirs reports failure by returning false, not by throwing, so a false
                        // result without the folder there shows the failure and tells the listener
                        // nothing.
                        if (directory.mkdirs() || directory.isDirectory()) {
                            ToastUtils.show(context, R.string.toast_directory_create_success);
                            if(listener != null) {
                                // The listener receives only the name as typed, not the resolved
                                // path under parentDirectory.
                                listener.onDirectoryCreated(directoryName);
                            }
                        } else {
                            ToastUtils.show(context, R.string.toast_directory_create_fail);
                        }
                    }catch (Exception e){
                        ToastUtils.show(context, R.string.toast_directory_create_fail);
                    }
                }
                CreateDirectoryDialog.this.dismiss();

            }
        });

        contentView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDirectoryDialog.this.dismiss();
            }
        });

    }

    public interface DirectoryCreatedListener{
        void onDirectoryCreated(String directoryName);
    }
}
