/*
 * Main tool screen that chooses between floating and notification mode, starts or stops
 * DesktopService, and links to settings, videos, screenshots, tutorial and a group contact. The
 * chosen mode is stored through ActivityDataUtils and mirrored in the selected state of the two
 * mode buttons. Pressing the open button runs a chain of checks: stop a running service, warn when
 * there is no root below Lollipop, show a floating-permission dialog on MIUI, then either show a
 * no-root tip or prepare root. Root preparation extracts assets once and polls for root on a
 * background thread, then posts back to mHandler to open the desktop notice and finish the
 * activity.
 */
package com.example.lupingshenqi.fragments.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.ad.AdUtils;
import com.example.lupingshenqi.dialog.FloatSettingDialog;
import com.example.lupingshenqi.dialog.NoticeDialog;
import com.example.lupingshenqi.dialog.RootPermissionDialog;
import com.example.lupingshenqi.fragments.BaseFragment;
import com.example.lupingshenqi.root.RootChecker;
import com.example.lupingshenqi.services.DesktopService;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.FileUtils;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.MachineInfoUtil;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.StatisticUtil;
import com.example.lupingshenqi.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ToolsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Views bound in initViews; releaseRes later clears the click listeners and references of only
     * some of them.
     */
    private View headerLayout;
    private View settingsButton;
    private TextView openButton;
    private View floatingButton;
    private View noticeButton;
    private View videoButton;
    private View screenShotButton;
    private View tutorialButton;
    private View contactButton;
    private LinearLayout adLayout1;
    private LinearLayout adLayout2;
    private LinearLayout adLayout3;

    /**
     * Only one floating dialog is kept at a time; dismissFloatingDialog closes the previous one
     * before a new one is made.
     */
    private FloatSettingDialog floatingDialog;
    private NoticeDialog tipDialog;
    private RootPermissionDialog rootDialog;

    /**
     * Mirrors the stored "is_first_clicked" flag, which is true until the floating dialog has been
     * shown once.
     */
    private boolean firstClicked = false;
    /**
     * Created in setupOpenButton, which initViews calls, so showFirstClickDialogIfNeeded may use
     * it only after initViews.
     */
    private PreferenceHelper settingStore;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tools;
    }

    @Override
    public String setPagerName() {
        return "ToolsFragment";
    }

    @Override
    protected void initViews(View view) {
        headerLayout = view.findViewById(R.id.activity_main_header_layout);
        openButton = (TextView) view.findViewById(R.id.activity_main_open_btn);
        settingsButton = view.findViewById(R.id.activity_main_settings);
        settingsButton.setOnClickListener(this);

        floatingButton = view.findViewById(R.id.activity_main_open_floating);
        floatingButton.setOnClickListener(this);

        adLayout1 = (LinearLayout) view.findViewById(R.id.activity_main_ad);
        adLayout2 = (LinearLayout) view.findViewById(R.id.activity_main_ad2);
        adLayout3 = (LinearLayout) view.findViewById(R.id.activity_main_ad3);

        noticeButton = view.findViewById(R.id.activity_main_open_notice);
        noticeButton.setOnClickListener(this);

        videoButton = view.findViewById(R.id.activity_main_video);
        videoButton.setOnClickListener(this);
        screenShotButton = view.findViewById(R.id.activity_main_screen_shot);
        screenShotButton.setOnClickListener(this);
        tutorialButton = view.findViewById(R.id.activity_main_tutorial);
        tutorialButton.setOnClickListener(this);
        contactButton = view.findViewById(R.id.activity_main_contact);
        contactButton.setOnClickListener(this);

        TextView addTitle = (TextView) view.findViewById(R.id.activity_main_click_add);
        // Sets the paint flags to underline only, which replaces any other flags the paint had.
        addTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Restores the stored mode before the open button is set up, so the first open click
        // already sees the saved mode.
        setSelectedTab(ActivityDataUtils.getToolsOpenType(getActivity()));
        setupOpenButton();

        // Each of the three ad containers gets its own banner unit id.
        AdUtils.addBannerAd(getActivity(), "YOUR_BANNER_AD_ID_1", adLayout1);
        AdUtils.addBannerAd(getActivity(), "YOUR_BANNER_AD_ID_2", adLayout2);
        AdUtils.addBannerAd(getActivity(), "YOUR_BANNER_AD_ID_3", adLayout3);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Mode buttons go through openTool, which refuses to switch mode while the tool
            // service is flagged as running.
            case R.id.activity_main_open_floating:
                openTool(ActivityDataUtils.TOOLS_OPEN_TYPE_FLOATING);
                MobclickAgent.onEvent(getActivity(), "floating");
                break;
            case R.id.activity_main_open_notice:
                openTool(ActivityDataUtils.TOOLS_OPEN_TYPE_NOTICE);
                MobclickAgent.onEvent(getActivity(), "notification");
                break;
            case R.id.activity_main_settings:
                ActivityNavigator.openSettingActivity(getActivity());
                MobclickAgent.onEvent(getActivity(), "setting_click");
                break;
            case R.id.activity_main_video:
                ActivityNavigator.openMyVideos(getActivity(), 0);
                MobclickAgent.onEvent(getActivity(), "my_video");
                break;
            case R.id.activity_main_screen_shot:
                ActivityNavigator.openMyScreenshots(getActivity());
                MobclickAgent.onEvent(getActivity(), "my_screen_shoot");
                break;
            case R.id.activity_main_tutorial:
                ActivityNavigator.openUsingCourse(getActivity());
                MobclickAgent.onEvent(getActivity(), "using_teach");
                break;
            case R.id.activity_main_contact:
                String qqKey = "YOUR_QQ_GROUP_KEY";
                // openQqContact returns false when starting the activity throws, for example when
                // no installed app handles the link, and the user is then asked to install the
                // app.
                if (!openQqContact(qqKey)) {
                    ToastUtils.show(getActivity(), getString(R.string.toast_install_qq_first));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads root and service state, since both can change while this screen is in the
        // background.
        refreshOpenButtonState();
    }

    @Override
    public void releaseRes() {
        if (mHandler != null) {
            // Drops pending posts and nulls mHandler; the root thread reads mHandler before
            // posting and the posted task returns early once it is null, so no finish runs after
            // release.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (floatingDialog != null) {
            floatingDialog.dismiss();
            floatingDialog = null;
        }

        if (rootDialog != null) {
            rootDialog.dismiss();
            rootDialog = null;
        }

        if (settingsButton != null) {
            settingsButton.setOnClickListener(null);
            settingsButton = null;
        }

        if (openButton != null) {
            openButton.setOnClickListener(null);
            openButton = null;
        }

        if (videoButton != null) {
            videoButton.setOnClickListener(null);
            videoButton = null;
        }

        if (screenShotButton != null) {
            screenShotButton.setOnClickListener(null);
            screenShotButton = null;
        }

        if (tutorialButton != null) {
            tutorialButton.setOnClickListener(null);
            tutorialButton = null;
        }

        settingStore = null;
        super.releaseRes();
    }

    private void openTool(int toolType) {
        // A running tool blocks switching modes; only a stopped tool lets the new type be saved
        // and shown.
        if (CommonHelper.mServiceRunning) {
            ToastUtils.show(getActivity(), getString(R.string.text_please_close_tools));
        } else {
            ActivityDataUtils.setToolsOpenType(getActivity(), toolType);
            setSelectedTab(toolType);
        }
    }

    /**
     * Shows the root permission dialog and starts root preparation at once. Retry runs the
     * preparation again, continue gives the no-root tip and finishes, and the go-root choice stops
     * the dialog's countdown and drops the reference.
     */
    private void prepareRoot(final Context context) {
        // rootDialog holds whatever showSelf() returns, so the cancelCountDown calls in this class
        // act on that object.
        rootDialog = new RootPermissionDialog(context, new RootPermissionDialog.RootPermissionListener() {
            @Override
            public void onRetry() {
                initRootEnvironment(context);
            }

            @Override
            public void onOpenContinue() {
                showNoRootTip(context);
            }

            @Override
            public void onGoRoot() {
                if (rootDialog != null) {
                    rootDialog.cancelCountDown();
                    rootDialog = null;
                }
            }
        }).showSelf();
        // Uses getActivity() rather than the context parameter, so the first run always starts
        // from the current host activity.
        initRootEnvironment(getActivity());
    }

    /**
     * Marks exactly one of the two mode buttons as selected; any other type leaves both buttons as
     * they are.
     */
    private void setSelectedTab(int toolType) {
        if (toolType == ActivityDataUtils.TOOLS_OPEN_TYPE_FLOATING) {
            floatingButton.setSelected(true);
            noticeButton.setSelected(false);
        } else if (toolType == ActivityDataUtils.TOOLS_OPEN_TYPE_NOTICE) {
            floatingButton.setSelected(false);
            noticeButton.setSelected(true);
        }
    }

    /**
     * Runs off the main thread: extracts the helper files once, asks for root, waits for it, then
     * opens up file permissions and finishes the screen through mHandler.
     */
    private void initRootEnvironment(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = context.getApplicationContext();

                // All paths are under the app files directory of the application context.
                String vexecPath = appContext.getFilesDir().getPath() + "/vexec";
                String dexPath = "";
                String speedmanPath;
                // Extraction happens only while the parse-file flag is unset, and setParseFile
                // marks it afterwards. On later runs dexPath stays empty, so its chmod below is
                // skipped.
                if (!ActivityDataUtils.isParseFile(appContext)) {
                    FileUtils.extractAsset(appContext, "speedman", appContext.getFilesDir().getPath());
                    FileUtils.applyPermissions(appContext, Build.VERSION.SDK_INT, vexecPath);
                    appContext.getFilesDir().mkdirs();
                    String rsFileName = CommonHelper.getRsName(appContext);
                    // An empty name from getRsName leaves dexPath as an empty string; an existing
                    // file is not extracted again but its path is still used.
                    if (!TextUtils.isEmpty(rsFileName)) {
                        File rsFile = new File(appContext.getFilesDir(), rsFileName);
                        if (!rsFile.exists())
                            FileUtils.extractAsset(appContext, rsFileName, appContext.getFilesDir().getPath());
                        dexPath = rsFile.getAbsolutePath();
                    }

                    ActivityDataUtils.setParseFile(appContext);
                }

                RootChecker.getInstance().requestRoot();
                // poll for root access, about 30 seconds at most
                int triesLeft = 60;
                // Example: root granted after about 3 seconds means six sleeps, so triesLeft is 54
                // and the success branch runs; never granted ends with triesLeft 0 and the failure
                // statistic.
                while (!RootChecker.getInstance().isRootAvailable()) {
                    if (triesLeft <= 0) break;
                    triesLeft--;
                    try {
                        Thread.sleep(500);
                    } catch (Exception ignored) {
                    }
                }

                if (triesLeft > 0) {
                    // The shared library path climbs from the files directory to the sibling lib
                    // directory of the app data folder.
                    String libPath = appContext.getFilesDir().getPath() + "/../lib/libswap.so";
                    speedmanPath = appContext.getFilesDir().getPath() + "/speedman";
                    // Mode 755 is applied through the root shell to the files directory, speedman,
                    // the shared library and vexec, and to the dex file only when its path is
                    // known.
                    RootChecker.getInstance().execCommand("chmod 755 " + appContext.getFilesDir().getPath());
                    RootChecker.getInstance().execCommand("chmod 755 " + speedmanPath);
                    RootChecker.getInstance().execCommand("chmod 755 " + libPath);
                    RootChecker.getInstance().execCommand("chmod 755 " + vexecPath);

                    if (!TextUtils.isEmpty(dexPath)) {
                        RootChecker.getInstance().execCommand("chmod 755 " + dexPath);
                    }

                    // mHandler is read once into a local, so a release that nulls the field
                    // between the check and the post cannot cause a null call.
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked on the main side because releaseRes may have run after
                                // the post was queued.
                                if (mHandler == null) return;
                                if (rootDialog != null) rootDialog.cancelCountDown();
                                finishActivity();
                            }
                        });
                    }
                } else {
                    StatisticUtil.openToolFail(appContext);
                }
            }
        }).start();
    }

    /**
     * Shows a long toast and then finishes the activity through finishActivity, which also opens
     * the desktop notice.
     */
    private void showNoRootTip(Context context) {
        Toast.makeText(getActivity(), "没有ROOT情况下，只有视频录制和缓存清理功能可用;更多功能，请尝试ROOT！", Toast.LENGTH_LONG).show();
        finishActivity();
    }

    /**
     * Sets the button text from the current state, creates the preference store and installs the
     * click chain; it must run before any open click.
     */
    private void setupOpenButton() {
        refreshOpenButtonState();
        settingStore = new PreferenceHelper();
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branch order: stop a running service, warn about no root below Lollipop, show
                // the MIUI floating dialog if needed, otherwise give the no-root tip on Lollipop
                // or later or else prepare root. The analytics event fires in every branch.
                if (CommonHelper.isServiceRunning(getActivity(), DesktopService.class.getName())) {
                    CommonHelper.mServiceRunning = false;
                    getActivity().stopService(new Intent(getActivity(), DesktopService.class));
                    openButton.setText(R.string.text_open_tools);
                } else if (!CommonHelper.isRootAvailable(getActivity()) &&
                        MachineInfoUtil.getInstance().SDK_VERSION < Build.VERSION_CODES.LOLLIPOP) {
                    tipDialog = new NoticeDialog(getActivity(), "使用提示", "5.0系统以下需要root才能使用", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipDialog.dismiss();
                        }
                    });
                    tipDialog.showDialog();
                    StatisticUtil.sdk21UnderAndNoRoot(getActivity());
                } else if (!showFirstClickDialogIfNeeded()) {
                    if (!CommonHelper.isRootAvailable(getActivity()) &&
                            MachineInfoUtil.getInstance().SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
                        showNoRootTip(getActivity());
                    } else {
                        prepareRoot(getActivity());
                    }
                }
                MobclickAgent.onEvent(getActivity(), "open_tool");
            }
        });
    }

    /**
     * Returns true only when the floating dialog was shown, which tells the caller to skip its own
     * root step, since the dialog's open callback continues the same flow. The condition is MIUI
     * and (first click or float_setting not yet true), so on MIUI with float_setting false the
     * dialog shows on every click.
     */
    private boolean showFirstClickDialogIfNeeded() {
        if (ActivityDataUtils.getToolsOpenType(getActivity()) == ActivityDataUtils.TOOLS_OPEN_TYPE_FLOATING) {
            boolean isMIUI = CommonHelper.isMIUI();
            firstClicked = settingStore.getBoolean("is_first_clicked", true);
            boolean alreadySetFloat = settingStore.getBoolean("float_setting", false);
            if ((firstClicked && isMIUI) || (!alreadySetFloat && isMIUI)) {
                dismissFloatingDialog();
                floatingDialog = new FloatSettingDialog(getActivity(), new FloatSettingDialog.FloatSettingCallback() {
                    @Override
                    public void onOpen() {
                        // Does nothing if the tool started in the meantime; otherwise it follows
                        // the same no-root or root choice as the open button.
                        if (!CommonHelper.mServiceRunning) {
                            if (!CommonHelper.isRootAvailable(getActivity()) &&
                                    MachineInfoUtil.getInstance().SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
                                showNoRootTip(getActivity());
                            } else {
                                prepareRoot(getActivity());
                            }
                        }
                    }
                }).showSelf();
                // Cleared right after the dialog is shown, so later clicks depend only on
                // float_setting.
                settingStore.putBoolean("is_first_clicked", false);
                firstClicked = false;
                return true;
            }
        }

        return false;
    }

    private void dismissFloatingDialog() {
        if (floatingDialog != null) {
            floatingDialog.dismiss();
            floatingDialog = null;
        }
    }

    /**
     * Used only when root is unavailable: Lollipop and later can still open the tool, older
     * systems are pointed to rooting.
     */
    private void refreshOpenButtonText() {
        if (MachineInfoUtil.getInstance().SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            openButton.setText(R.string.text_open_tools);
        } else {
            openButton.setText(R.string.text_go_root);
        }
    }

    /**
     * Opens the desktop notice, refreshes the button and finishes the host activity; getActivity()
     * must be non-null when this runs.
     */
    private void finishActivity() {
        ActivityNavigator.startDesktopNotice(getActivity());
        refreshOpenButtonState();
        getActivity().finish();
    }

    /**
     * Builds a group-join link from the key and starts it. Any exception from startActivity is
     * swallowed and reported as false, so callers only learn whether the start succeeded.
     */
    public boolean openQqContact(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        boolean result = false;
        try {
            startActivity(intent);
            result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Priority: a running DesktopService always shows close, no root falls to the SDK-based text,
     * and root available shows open.
     */
    public void refreshOpenButtonState() {
        boolean rootAvailable = CommonHelper.isRootAvailable(getActivity());
        boolean serviceRunning = CommonHelper.isServiceRunning(getActivity(), DesktopService.class.getName());

        if (serviceRunning) {
            openButton.setText(R.string.text_close_tools);
        } else if (!rootAvailable) {
            refreshOpenButtonText();
        } else {
            openButton.setText(R.string.text_open_tools);
        }
    }
}
