/*
 * Shows a confirm dialog that asks whether to keep downloading on a mobile network, for the games
 * passed in the launching intent. On confirm, each game is handed to DownloadManager as a new
 * download task. Any dismissal of the dialog finishes the activity, so the screen lives exactly as
 * long as the dialog. While open, it listens for network changes and closes itself when a change
 * reports the connection as up both before and after.
 */
package com.example.lupingshenqi.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.dialog.CheckBoxNoticeDialog;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.observer.NetStateObserver;

import java.util.List;

/**
 * 描述：用于显示提示的dialog页面(续点下载的dialog界面)
 **/
public class DialogActivity extends Activity implements NetStateObserver.EventObserver {
    /**
     * Key for the Serializable List of DownloadGameInfoBean that the caller must supply;
     * onConfirmClick iterates it without a null check.
     */
    public static final String EXTRA_GAMES = "dialog_games";
    private CheckBoxNoticeDialog confirmDialog;
    private List<DownloadGameInfoBean> downloadGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取要下载的游戏列表
        downloadGames = (List<DownloadGameInfoBean>) getIntent().getSerializableExtra(EXTRA_GAMES);

        // The dialog is subclassed anonymously so onConfirmClick can be overridden; the checkbox
        // listener ignores the checked state.
        confirmDialog = new CheckBoxNoticeDialog(this, false, "当前使用的是移动网络,是否继续下载?",
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                    }
                }) {

            @Override
            protected void onConfirmClick() {
                super.onConfirmClick();
                // 继续下载
                for (int i = 0; i < downloadGames.size(); i++) {
                    DownloadManager.getInst().addDownloadTask(LuPingShenQiApplication.getContext(), LuPingShenQiApplication.getHandler(), downloadGames.get(i).fromInterface,
                            BaseGameInfoBean.downloadApkInfoBean2BaseGameInfoBean(downloadGames.get(i)));
                }
            }
        };
        confirmDialog.show();
        confirmDialog.setConfirmText("继续下载");
        confirmDialog.setCancelText("取消下载");
        // Confirm, cancel and the network callback all end here, which finishes the activity.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        //注册网络状态监听者
        NetStateObserver.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the shared observer stops calling this
        // activity.
        NetStateObserver.getInstance().unregister(this);
    }

    /**
     * 网络状态变化回调
     */
    @Override
    public void onNetChange(boolean isLastConnected, boolean isCurConnected) {
        // Only when both flags are true does the dialog close; a change that reports a lost
        // connection leaves it showing.
        if (isLastConnected && isCurConnected) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                finish();
            }
        }
    }
}
