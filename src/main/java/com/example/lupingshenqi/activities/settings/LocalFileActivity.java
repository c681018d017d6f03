/*
 * Lets the user pick a storage directory by walking the file system. currentFiles is shared with
 * LocalPathAdapter. It always holds the current directory at index 0, followed by its visible
 * subdirectories. Tapping row 0 moves to the parent and any other row enters that directory. The
 * mkdir button opens CreateDirectoryDialog and then moves into the new directory. The confirm
 * button saves the chosen path through ActivityDataUtils and leaves the screen.
 */
package com.example.lupingshenqi.activities.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseTitleActivity;
import com.example.lupingshenqi.adapter.LocalPathAdapter;
import com.example.lupingshenqi.dialog.CreateDirectoryDialog;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.utils.InputClearHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    private String currentPath;
    private ListView fileList;
    private TextView pathText;
    private List<File> currentFiles;
    private LocalPathAdapter fileAdapter;
    private TextView cancelButton;
    private TextView mkdirButton;
    private TextView confirmButton;
    private CreateDirectoryDialog mkdirDialog;

    /**
     * Changes the list the adapter holds in place rather than replacing it, then notifies. A
     * missing path leaves only the root entry, which the button handlers reject because it does
     * not exist.
     */
    private void loadDirectory(String path) {
        currentPath = path;
        currentFiles.clear();
        File rootFile = new File(path);
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory()) continue;
                    // Plain files and names starting with "." are left out, so only visible
                    // directories are listed.
                    if (f.getName().startsWith(".")) continue;
                    currentFiles.add(f);
                }
            }
        }
        Collections.sort(currentFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });
        // Inserted after sorting so the current directory is always row 0, which onItemClick and
        // both buttons depend on.
        currentFiles.add(0, rootFile);
        pathText.setText("当前目录:  " + path);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void clearContentView() {
        // Dismisses any open mkdir dialog before the base class clears the content.
        dismissDialog();
        super.clearContentView();
    }

    private void dismissDialog() {
        if (mkdirDialog != null) {
            mkdirDialog.dismiss();
            mkdirDialog = null;
        }
    }

    private void showMkdirDialog() {
        dismissDialog();
        // The callback reads currentPath when it runs, so creating "Clips" in "/sdcard/Movies"
        // loads "/sdcard/Movies/Clips".
        mkdirDialog = new CreateDirectoryDialog(this, currentPath, new CreateDirectoryDialog.DirectoryCreatedListener() {
            @Override
            public void onDirectoryCreated(String directoryName) {
                loadDirectory(currentPath + "/" + directoryName);
            }
        });
        mkdirDialog.show();
    }

    @Override
    protected void initViews() {
        pathText = (TextView) findViewById(R.id.actvitiy_local_video_path);
        String localVideoPath = ActivityDataUtils.getLocalVideoPath(this);
        fileList = (ListView) findViewById(R.id.layout_listview);
        currentFiles = new ArrayList<>();
        fileAdapter = new LocalPathAdapter(this, currentFiles);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
        // Runs after the adapter is attached, because loadDirectory notifies fileAdapter.
        loadDirectory(localVideoPath);
        cancelButton = (TextView) findViewById(R.id.actvitiy_local_video_path_cancel);
        mkdirButton = (TextView) findViewById(R.id.actvitiy_local_video_path_mkdir);
        confirmButton = (TextView) findViewById(R.id.actvitiy_local_video_path_sure);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mkdirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFiles == null || currentFiles.isEmpty()) {
                    ToastUtils.show(LocalFileActivity.this, "当前目录不存在~");
                    return;
                }
                // Row 0 is the directory being viewed, not a child.
                File dir = currentFiles.get(0);
                if (!dir.exists()) {
                    ToastUtils.show(LocalFileActivity.this, "当前目录不存在~");
                    return;
                }
                if (dir.canWrite()) {
                    showMkdirDialog();
                } else {
                    ToastUtils.show(LocalFileActivity.this, "当前目录不可创建子目录,请选择其他目录~");
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFiles == null || currentFiles.isEmpty()) {
                    ToastUtils.show(LocalFileActivity.this, "当前目录不存在~");
                    return;
                }
                File dir = currentFiles.get(0);
                if (!dir.exists()) {
                    ToastUtils.show(LocalFileActivity.this, "当前目录不存在~");
                    return;
                }
                if (dir.canWrite()) {
                    // A directory must be writable and must pass isEnglishPath before it is saved.
                    if (!InputClearHelper.isEnglishPath(dir.getAbsolutePath())) {
                        ToastUtils.show(LocalFileActivity.this, "暂时只支持英文文件目录~");
                        return;
                    }
                    // The path is saved with a trailing "/".
                    ActivityDataUtils.setLocalVideoPath(LocalFileActivity.this, dir.getAbsolutePath() + "/");
                    goBack();
                } else {
                    ToastUtils.show(LocalFileActivity.this, "当前目录不可写入文件,请选择其他目录~");
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.actvitiy_local_video_choice_path;
    }

    protected void goBack() {
        onBackPressed();
    }

    @Override
    public String setPagerName() {
        return "本地文件界面";
    }

    @Override
    protected void onTitleBarReady() {
        setTitle("自定义存储位置");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = currentFiles.get(position);
        // Row 0 stands for the current directory, so tapping it goes up. If there is no parent, or
        // the parent does not exist, a top-level toast is shown instead.
        if (position == 0) {
            File parentFile = f.getParentFile();
            if (parentFile != null && parentFile.exists())
                loadDirectory(parentFile.getAbsolutePath());
            else ToastUtils.show(this, "当前目录为顶级目录~");
        } else {
            loadDirectory(f.getAbsolutePath());
        }
    }
}
