/*
 * Tab label that, while selected, paints a colored bar of lineHeight along its bottom edge, either
 * centered under the text or across the whole view. Color, height and width mode come from
 * constructor arguments or XML attributes. setTabSelected stores the state and queues a redraw,
 * and onDraw paints the bar after the normal text. The text field mirrors the shown label because
 * the centered bar is sized from it.
 */
package com.example.lupingshenqi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.DensityUtil;

/**
 * @Description 自定义的标签文字，选中时在文字下方绘制分隔条
 */
public class CustomTextView extends TextView {

    // 分隔条的画笔
    private Paint mPaint;
    // 是否是选中状态
    private boolean mSelect;
    /**
     * Copy of the label used to measure the bar width; change the label through setTextString so
     * this copy stays in step.
     */
    private String text;
    // false - 自动适应文字宽度， true - 宽度占满控件
    private boolean isFullWidth;
    private int lineColor;
    private float lineHeight;

    public CustomTextView(Context context) {
        super(context);
    }
    
    public CustomTextView(Context context, String text) {
        super(context);
        mPaint = new Paint();
        this.text = text;
        mPaint.setColor(getResources().getColor(R.color.white));
        setText(this.text);
    }
    
    public CustomTextView(Context context, String text, int lineColor) {
        super(context);
        mPaint = new Paint();
        this.text = text;
        // Default bar height of 1.5 dp, converted to pixels.
        lineHeight = DensityUtil.dip2px(context, 1.5f);
        mPaint.setColor(lineColor);
        setText(this.text);
    }

    public CustomTextView(Context context, String text, int lineColor, int lineHeight) {
        super(context);
        mPaint = new Paint();
        this.text = text;
        this.lineHeight = lineHeight;
        mPaint.setColor(lineColor);
        setText(this.text);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomTextView);
            isFullWidth = typedArray.getBoolean(R.styleable.CustomTextView_isFullWidth, false);
            // Attribute defaults are full width off, the common_tools_btn color and 1.5 dp height;
            // without attrs these fields keep their Java defaults.
            lineColor = typedArray.getColor(R.styleable.CustomTextView_lineColor, getResources().getColor(R.color.common_tools_btn));
            lineHeight = typedArray.getDimension(R.styleable.CustomTextView_lineHeight, DensityUtil.dip2px(context, 1.5f));
            typedArray.recycle();
        }
        mPaint = new Paint();
        // Read after super has applied the XML attributes, so text set in the layout is captured.
        text = (String)getText();
        mPaint.setColor(lineColor);
    }
    
    /**获取文字宽度*/
    private float measureTextWidth() {
        TextPaint paint = getPaint();
        // Uses the view's own TextPaint, so the width matches the drawn text size and typeface.
        return paint.measureText(text);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mSelect) {
            // 绘制分隔条
            if (!isFullWidth) {
                // Centers the bar under the text: a 200 px wide view with 120 px of text gives
                // padding 40 and a bar from 40 to 160.
                int padding = (int) ((this.getMeasuredWidth() - measureTextWidth()) / 2);
                canvas.drawRect(padding, this.getMeasuredHeight() - lineHeight,
                        this.getMeasuredWidth() - padding, this.getMeasuredHeight(), this.mPaint);
            } else {
                canvas.drawRect(0, this.getMeasuredHeight() - lineHeight,
                        this.getMeasuredWidth(), this.getMeasuredHeight(), this.mPaint);
            }
        }
    }

    public void setTabSelected(boolean selected) {
        // postInvalidate queues the redraw, so this can also be called from a non-UI thread.
        this.mSelect = selected;
        //后重绘
        this.postInvalidate();
    }
    
    /**设置文案*/
    public void setTextString(String string) {
        text = string;
        // Updates both the measured copy and the shown text.
        setText(text);
    }
}
