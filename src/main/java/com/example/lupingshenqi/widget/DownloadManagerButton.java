/*
 * Shows a download icon that summarizes the download records left in five unfinished states,
 * either as an image or as a count drawn over it. The counts are reread from DownloadGameDao when
 * the view is inflated, and again whenever a database-change callback sends a message to the
 * handler. The handler is built in the constructor, so every recount runs on the thread that
 * created the view rather than on the thread making the callback. updateButton turns the total
 * into one of three view states and swaps the image only when that state changes, but it tells the
 * optional listener after every recount. When the owning activity is destroyed, the view stops
 * listening to the database and drops its handler.
 */
package com.example.lupingshenqi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.application.LuPingShenQiApplication;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.download.DownloadManager;
import com.example.lupingshenqi.observer.ActivityObserverHub;
import com.example.lupingshenqi.observer.ShuoWanSqliteObserver;
import com.example.lupingshenqi.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadManagerButton extends ImageView implements ShuoWanSqliteObserver.DbChangeListener, ActivityObserverHub.ActivityDestroyListener {
    /**
     * View states kept in viewState and passed to the listener. They are separate from the
     * DownloadManager state codes that downloadState holds.
     */
    public static final int STATE_DOWNLOADING = 0;
        /** 空闲状态 */
    public static final int STATE_IDLE = 1;

        /** 暂停状态*/
    public static final int STATE_PAUSE = 2;

    /**
     * Last state applied by updateButton. It starts at -1 (set in the constructor), which matches
     * none of the three states, so the first update always sets both the image and the text.
     */
    private int viewState;
    /**
     * DownloadManager state of the bean from the latest database callback. onUpdate compares
     * against it to drop repeated DOWNLOADING updates.
     */
    private int downloadState;

    private Rect textBounds;
    private Paint paint;
    /**
     * Drawn over the image in onDraw. An empty string means nothing is drawn.
     */
    private String text = "";
    private float textSize;
    private int textColor;

    private ButtonHandler handler;

    /**
     * Per-state counts cached by updateButton. The -1 values last only until the first update,
     * which overwrites all five.
     */
    private int waitingCount = -1;
    private int errorCount = -1;
    private int downloadingCount = -1;
    private int pauseCount = -1;
    private int outOfMemoryCount = -1;

    /**
     * Holds the view through a weak reference, so queued messages do not keep it reachable. Any
     * message, whatever its what value, triggers a full recount.
     */
    private static class ButtonHandler extends Handler{
        private WeakReference<DownloadManagerButton> ownerRef;
        public ButtonHandler(DownloadManagerButton view){
            this.ownerRef = new WeakReference<DownloadManagerButton>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(ownerRef != null && ownerRef.get() != null){
                DownloadManagerButton owner = ownerRef.get();
                owner.refreshState(msg);
            }
        }
    }

    public DownloadManagerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers with the inflating context so that destroying its activity later calls
        // onActivityDestory for cleanup.
        ActivityObserverHub.getInstance().register(context, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadManagerButton);
        // Defaults to the xuebai colour and to 12dp converted to pixels when the layout gives no
        // badge attributes.
        textColor = typedArray.getColor(R.styleable.DownloadManagerButton_badgeTextColor, getResources().getColor(R.color.xuebai));
        textSize = typedArray.getDimension(R.styleable.DownloadManagerButton_badgeTextSize, DensityUtil.dip2px(context, 12.0F));
        handler = new ButtonHandler(this);
        paint = new Paint();
        viewState = -1;
        // The TypedArray is recycled only after both attributes have been read, and it must not be
        // used after this.
        typedArray.recycle();
        textBounds = new Rect();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Records are counted and the database listener registered only when the application
        // context exists. Otherwise viewState stays -1 and the view never updates itself.
        if(LuPingShenQiApplication.getContext() != null){
            init();
        }
    }

    private void init(){
        updateButton();
        ShuoWanSqliteObserver.getInstance().registerLitePalChangeListener(this);
    }

    private void refreshState(Message msg){
        updateButton();
    }

    /**
     * Example: 2 waiting and 1 paused with none downloading gives count 3, so the pause image is
     * shown with "3" drawn over it. Any nonzero downloadingCount instead clears the image and
     * shows only the number, and a total of 0 shows the arrow with no text.
     */
    private void updateButton(){
        waitingCount = getDownloadWait();
        errorCount = getErrorCount();
        downloadingCount = getDownloadingCount();
        pauseCount = getPauseCount();
        outOfMemoryCount = getOutOfMemoryCount();
        int count = getCount();
        if (count == 0) {
            if(viewState != STATE_IDLE){
                this.setImageResource(R.mipmap.download_arrow);
                setText("");
            }
            viewState = STATE_IDLE;
        } else if (downloadingCount > 0) {
            if(viewState != STATE_DOWNLOADING){
                // Resource 0 removes the image, so only the drawn count remains visible while
                // downloading.
                this.setImageResource(0);
            }
                setText(String.valueOf(count));
            viewState = STATE_DOWNLOADING;
        } else {
            if(viewState != STATE_PAUSE){
                this.setImageResource(R.mipmap.download_pause);
            }
                setText(String.valueOf(count));
            viewState = STATE_PAUSE;
        }
        // The listener is called after every recount, even when viewState did not change.
        if(mOnDownloadManagerButtonChangeListener != null){
            mOnDownloadManagerButtonChangeListener.onStateChanged(viewState);
        }
    }

    /**
     * Adds the five cached fields, so it is only correct after updateButton has refreshed all of
     * them.
     */
    private int getCount() {
        return waitingCount + downloadingCount + errorCount+ outOfMemoryCount + pauseCount;
    }

    /**
     * Finished downloads (DownloadManager.DOWNLOADED) are never counted.
     */
    private int getDownloadWait(){
        // A null result counts as zero. The four count helpers below follow the same pattern, each
        // with a different state.
        List<DownloadGameInfoBean> records = DownloadGameDao.queryByState(DownloadManager.TO_DOWNLOAD);
        return records != null?records.size():0;
    }

    private int getDownloadingCount(){
        List<DownloadGameInfoBean> records = DownloadGameDao.queryByState(DownloadManager.DOWNLOADING);
        return records != null?records.size():0;
    }

    private int getErrorCount(){
        List<DownloadGameInfoBean> records = DownloadGameDao.queryByState(DownloadManager.DOWNLOAD_ERROR);
        return records != null?records.size():0;
    }

    private int getOutOfMemoryCount(){
        List<DownloadGameInfoBean> records = DownloadGameDao.queryByState(DownloadManager.DOWNLOAD_MEMORY_OUT);
        return records != null?records.size():0;
    }

    private int getPauseCount(){
        List<DownloadGameInfoBean> records = DownloadGameDao.queryByState(DownloadManager.DOWNLOAD_PAUSE);
        return records != null?records.size():0;
    }

    private void setText(String text) {
        this.text = text;
        // postInvalidate asks for a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!TextUtils.isEmpty(text)){
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            // Adds half a pixel to the measured width, then centers horizontally with x = width/2
            // - strLen/2.
            float strLen = paint.measureText(text) + 0.5f;
            // Only the first character is measured for height, so a multi-digit count is centered
            // vertically by its first digit.
            paint.getTextBounds(text,0,1,textBounds);
            float height = textBounds.height();
            // Example: a 48×48 view, strLen 14.5 and text height 10 give x = 24 - 7.25 = 16.75 and
            // baseline y = 5 + 24 = 29. getWidth()/2 and getHeight()/2 use integer division.
            canvas.drawText(text, getWidth() / 2 - strLen / 2.0f, height / 2.0f + getHeight() / 2, paint);
        }

    }

    public interface OnViewStateChangeListener {
        void onStateChanged(int state);
    }
    /**
     * Holds a single listener. A later call to setOnDownloadManagerButtonChangeListener replaces
     * the earlier one.
     */
    public OnViewStateChangeListener mOnDownloadManagerButtonChangeListener;

    public void setOnDownloadManagerButtonChangeListener(OnViewStateChangeListener onDownloadManagerButtonChangeListener){
        this.mOnDownloadManagerButtonChangeListener = onDownloadManagerButtonChangeListener;
    }

    public int getViewState(){
        return viewState;
    }

    @Override
    public void onActivityDestory() {
        // Stops database callbacks and discards any queued recount messages, so none run after the
        // activity is gone.
        ShuoWanSqliteObserver.getInstance().unregisterLitePalChangeListener(this);
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onAdd(DownloadGameInfoBean bean) {
        // Records the new row's state, then queues a recount on the handler instead of counting on
        // the callback's thread.
        downloadState = bean.getState();
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onUpdate(DownloadGameInfoBean bean) {
        // skip repeated updates while a download keeps running
        if(!(bean.getState() == DownloadManager.DOWNLOADING && downloadState == DownloadManager.DOWNLOADING)){
            // Every other transition, including moving into DOWNLOADING from a different state,
            // updates downloadState and recounts.
            downloadState = bean.getState();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDelete(String gameDownloadUrl, int gameState) {
        // After a deletion the stored state becomes the deleted row's state, and the badge is
        // recounted.
        downloadState = gameState;
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean contains(String url) {
        // Claims interest in every URL, unlike DownloadProgressButton, whose contains matches only
        // its own game's URL.
        return true;
    }
}
