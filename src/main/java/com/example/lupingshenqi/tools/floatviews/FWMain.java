/*
 * Shows the floating tool as an overlay window that the constructor adds at the saved or default
 * position and that closeTools removes, together with the Home listener, pending ticks, any
 * recording and the speed-up it started. A touch on the round button either moves the window,
 * saving the spot when the finger lifts, or turns into a click that folds or unfolds the panel.
 * The other buttons route through onClick to home, memory cleaning, screenshots, the speed
 * sub-panel and recording. ScreenRecorder and SpeedController are made on first use and report
 * back through the listener methods here, which refresh the record and speed views. While
 * recording, MSG_COUNTER is resent on the shared service handler each second and handled in
 * handleMessage to advance the shown time.
 */
package com.example.lupingshenqi.tools.floatviews;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.receivers.HomeButtonPressReceiver;
import com.example.lupingshenqi.tools.ScreenRecorder;
import com.example.lupingshenqi.tools.SpeedController;
import com.example.lupingshenqi.tools.ToolsBase;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.Constants;
import com.example.lupingshenqi.utils.DensityUtil;
import com.example.lupingshenqi.utils.HandlerUtils;
import com.example.lupingshenqi.utils.PreferenceHelper;
import com.example.lupingshenqi.utils.ToastUtils;

/**
 * The floating tool (tools open type 0): a button floating over other apps at the position kept
 * under Constants.TOOL_POSITION. Dragging moves it; tapping opens a panel with the notification
 * menu's actions (home, clean memory, speed when rooted, record, screenshot). Another tap or the
 * Home key folds the panel.
 */
public class FWMain extends ToolsBase implements View.OnClickListener, View.OnTouchListener,
        ScreenRecorder.RecordListener, SpeedController.SpeedListener, HomeButtonPressReceiver.HomePressListener {
    // Not 0: removing message 0 would also drop the runnables posted to the service handler.
    public static final int MSG_COUNTER = 1;

    private WindowManager windowManager;
    /**
     * Shared by the constructor, drag moves and the saved position; x and y are the window's
     * top-left offset in pixels.
     */
    private WindowManager.LayoutParams layoutParams;
    private PreferenceHelper preferences;
    private View rootView;
    private View panelView;
    private View speedView;
    private View speedPanelView;
    private TextView speedNumView;
    private TextView speedSwitchView;
    private TextView recordView;
    private TextView timeView;
    /**
     * Null until the first record tap and again after closeTools; handleMessage, updateRecordViews
     * and updateTimeText check for that.
     */
    private ScreenRecorder recorder;
    /**
     * Created by toggleSpeedPanel; the speed branches of onClick rely on it having been created.
     */
    private SpeedController speedController;

    /**
     * Pixels the finger may move before a press counts as a drag; smaller jitter still ends as a
     * click.
     */
    private int touchSlop;
    /**
     * Screen coordinates at ACTION_DOWN; raw values are used because view-relative ones would
     * shift as the window itself moves.
     */
    private float downRawX, downRawY;
    /**
     * Window position at ACTION_DOWN; each move places the window at this plus the finger's
     * offset.
     */
    private int downX, downY;
    /**
     * Set once the slop is passed and kept until the next press, so later small moves still follow
     * the finger.
     */
    private boolean dragging;

    /**
     * Builds and wires the views, works out the window parameters, then adds the window, which is
     * on screen when the constructor returns.
     */
    public FWMain(Context context, Handler handler) {
        super(context, handler);
        this.preferences = new PreferenceHelper();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.rootView = LayoutInflater.from(context).inflate(R.layout.float_main, null);
        this.panelView = rootView.findViewById(R.id.float_panel);
        this.speedView = rootView.findViewById(R.id.float_speed);
        this.speedPanelView = rootView.findViewById(R.id.float_speed_panel);
        this.speedNumView = (TextView) rootView.findViewById(R.id.float_speed_num);
        this.speedSwitchView = (TextView) rootView.findViewById(R.id.float_speed_switch);
        this.recordView = (TextView) rootView.findViewById(R.id.float_record);
        this.timeView = (TextView) rootView.findViewById(R.id.float_record_time);
        View button = rootView.findViewById(R.id.float_button);
        // Only the button takes touches here; onTouch consumes them, so its tap reaches onClick
        // only through performClick.
        button.setOnTouchListener(this);
        // Every view in this list, the button included, is handled by onClick.
        int[] clickIds = {R.id.float_button, R.id.float_home, R.id.float_clean, R.id.float_speed,
                R.id.float_speed_sub, R.id.float_speed_num, R.id.float_speed_add, R.id.float_speed_switch,
                R.id.float_record, R.id.float_pic};
        for (int id : clickIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // An overlay window stays when the app's screens close; TYPE_PHONE before 8.0.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath; WRAP_CONTENT
        // sizes the window to the button plus any open panel.
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With left-top gravity, x and y are offsets from the screen's top-left corner, the same
        // values that are saved after a drag.
        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Kept as "x,y"; until the button is first moved it sits at the left edge.
        String[] position = preferences.getString(Constants.TOOL_POSITION, "").split(",");
        if (position.length == 2) {
            layoutParams.x = Integer.parseInt(position[0]);
            layoutParams.y = Integer.parseInt(position[1]);
        } else {
            // At density 2.0, 120 dp gives 240 px down from the top; x stays 0.
            layoutParams.y = DensityUtil.dip2px(context, 120.0F);
        }
        windowManager.addView(rootView, layoutParams);
        // Registered so a Home press folds the panel; closeTools removes it.
        HomeButtonPressReceiver.addListener(this);
    }

    // The floating tool posts no notification of its own for a notice_flag.
    @Override
    public Notification updateFlag(Intent intent) {
        return null;
    }

    /**
     * Other messages are ignored, and once recording has stopped no tick is resent, so the chain
     * ends by itself.
     */
    @Override
    public void handleMessage(Message msg) {
        // Counter tick: one second more while recording.
        if (msg.what == MSG_COUNTER && recorder != null && recorder.isRecordingNow()) {
            recorder.incrementElapsed();
            updateTimeText();
            // Each tick schedules the next, giving one step per second for as long as the check
            // above holds.
            HandlerUtils.sendEmptyMessageDelayed(handler, MSG_COUNTER, 1000L);
        }
    }

    /**
     * Undoes the constructor and any lazy set-up; the Home listener and pending ticks go first so
     * neither can reach the views while they are torn down.
     */
    @Override
    public void closeTools() {
        HomeButtonPressReceiver.removeListener(this);
        HandlerUtils.removeMessages(handler, MSG_COUNTER);
        if (recorder != null) {
            // Detached before stopping, so whatever the stop reports has no listener here to
            // refresh views that are about to be removed.
            recorder.setListener(null);
            if (recorder.isRecordingNow()) {
                recorder.stopRecord();
            }
            recorder = null;
        }
        if (speedController != null) {
            speedController.setListener(null);
            // Speed-up is switched off so it does not outlast the tool.
            speedController.setSpeedUpEnabled(false);
            speedController = null;
        }
        // The null check lets a second closeTools call skip removeView; rootView being null also
        // makes onHomePressed do nothing.
        if (rootView != null) {
            windowManager.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Returns true for every event so the button's own click handling never runs; a tap is
     * reported by hand on ACTION_UP. With a slop of 16 px, a 10 px wobble ends in performClick,
     * while a 20 px move starts a drag that puts the window 20 px over from where it was pressed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // Once dragging, the slop is no longer checked.
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    layoutParams.x = downX + dx;
                    layoutParams.y = downY + dy;
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The position is saved only when a drag ends, as "x,y" in the format the
                    // constructor parses; putString writes it asynchronously.
                    preferences.putString(Constants.TOOL_POSITION, layoutParams.x + "," + layoutParams.y);
                } else {
                    v.performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.float_button) {
            // The button toggles the panel by its current visibility.
            setPanelShown(panelView.getVisibility() != View.VISIBLE);
        } else if (id == R.id.float_home) {
            setPanelShown(false);
            startToolsActivity();
        } else if (id == R.id.float_clean) {
            setPanelShown(false);
            clearMemory();
        } else if (id == R.id.float_speed) {
            toggleSpeedPanel();
        } else if (id == R.id.float_speed_sub) {
            // Each step is followed by applyCurrentSpeed so the new value takes effect straight
            // away.
            speedController.slowDown();
            speedController.applyCurrentSpeed();
        } else if (id == R.id.float_speed_add) {
            speedController.speedUp();
            speedController.applyCurrentSpeed();
        } else if (id == R.id.float_speed_num) {
            // Same colours as the speed notice: blue in gradual mode.
            speedNumView.setTextColor(speedController.toggleGradualMode() ? Color.rgb(6, 157, 213) : Color.rgb(231, 231, 231));
            // The mode change is applied at once as well.
            speedController.applyCurrentSpeed();
        } else if (id == R.id.float_speed_switch) {
            // The switch's selected state mirrors onSpeedUpChanged, so a click asks for the
            // opposite state.
            speedController.setSpeedUpEnabled(!speedSwitchView.isSelected());
        } else if (id == R.id.float_record) {
            toggleRecord();
        } else if (id == R.id.float_pic) {
            setPanelShown(false);
            takePic();
        }
    }

    /**
     * Unfolding decides again whether the speed entry shows; folding hides the speed sub-panel
     * too, so it starts closed next time.
     */
    private void setPanelShown(boolean shown) {
        if (shown) {
            // The speed entry is root-only, as in the notification menu.
            speedView.setVisibility(isRoot() ? View.VISIBLE : View.GONE);
            panelView.setVisibility(View.VISIBLE);
        } else {
            panelView.setVisibility(View.GONE);
            speedPanelView.setVisibility(View.GONE);
        }
    }

    /**
     * The controller is made on first open with speed 0.0 and the switch drawn as off; later calls
     * only toggle the sub-panel, calling noticeCanSlowSpeed each time it opens.
     */
    private void toggleSpeedPanel() {
        if (speedController == null) {
            speedController = new SpeedController(context);
            speedController.setListener(this);
            speedController.setCurrentSpeed(0.0f);
            onSpeedUpChanged(false);
        }
        if (speedPanelView.getVisibility() == View.VISIBLE) {
            speedPanelView.setVisibility(View.GONE);
        } else {
            speedPanelView.setVisibility(View.VISIBLE);
            ActivityDataUtils.noticeCanSlowSpeed(context);
        }
    }

    /**
     * Without canRecord a toast says the function needs root; otherwise one recorder is created
     * and initialised once, then each tap starts or stops it by isRecordingNow, with results
     * arriving through startRecordResult and stopRecordResult.
     */
    private void toggleRecord() {
        if (!canRecord()) {
            ToastUtils.show(context, R.string.toast_only_root_function);
            return;
        }
        if (recorder == null) {
            recorder = new ScreenRecorder(context, handler);
            recorder.setListener(this);
            recorder.initRecorder();
        }
        if (recorder.isRecordingNow()) {
            recorder.stopRecord();
        } else {
            recorder.startRecord();
        }
    }

    /**
     * All record views follow isRecordingNow, a missing recorder counting as not recording; the
     * time line shows only while recording.
     */
    private void updateRecordViews() {
        boolean recording = recorder != null && recorder.isRecordingNow();
        recordView.setSelected(recording);
        recordView.setText(recording ? R.string.float_record_stop : R.string.float_record_start);
        timeView.setVisibility(recording ? View.VISIBLE : View.GONE);
        updateTimeText();
    }

    private void updateTimeText() {
        long seconds = recorder != null ? recorder.getElapsedSeconds() : 0;
        // 125 seconds show as 02:05; minutes are not capped, so 3600 seconds show as 60:00, and no
        // recorder shows 00:00.
        timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onPreStartRecord() {
        // The panel is folded so it stays out of the video.
        setPanelShown(false);
    }

    @Override
    public void startRecordResult(boolean isSuccess) {
        updateRecordViews();
        // The first tick comes one second after a successful start; a failed start clears any tick
        // still queued.
        if (isSuccess) {
            HandlerUtils.sendEmptyMessageDelayed(handler, MSG_COUNTER, 1000L);
        } else {
            HandlerUtils.removeMessages(handler, MSG_COUNTER);
        }
    }

    @Override
    public void stopRecordResult(boolean isSuccess) {
        // The counter stops whether or not the stop succeeded.
        HandlerUtils.removeMessages(handler, MSG_COUNTER);
        updateRecordViews();
    }

    @Override
    public void onSpeedValueChanged(String value) {
        speedNumView.setText(value);
    }

    @Override
    public void onSpeedUpChanged(boolean isSpeedUp) {
        speedSwitchView.setSelected(isSpeedUp);
        speedSwitchView.setText(isSpeedUp ? R.string.float_speed_stop : R.string.float_speed_start);
    }

    @Override
    public void onHomePressed() {
        if (rootView != null) {
            setPanelShown(false);
        }
    }
}
