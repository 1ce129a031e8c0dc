/*
 * Builds a settings row of a title, a summary and a switch by inflating R.layout.switch_option
 * into this horizontal LinearLayout. Every constructor calls init, which finds the three child
 * views and then applies the so_title, so_summary and so_checked XML attributes through the public
 * setters, so those setters only work once init has filled the view fields. Callers learn about
 * toggles only through a listener passed straight to the inner Switch.
 */
package com.velbenia.contaponto.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velbenia.contaponto.R;

public class SwitchOption extends LinearLayout {

    private TextView titleView;
    private TextView summaryView;
    private Switch valueSwitch;

    public SwitchOption(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchOption(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.switch_option, this);
        this.setOrientation(LinearLayout.HORIZONTAL);

        titleView = (TextView) findViewById(R.id.title);
        summaryView = (TextView) findViewById(R.id.summary);
        valueSwitch = (Switch) findViewById(R.id.value);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwitchOption, 0, 0);
        try {
            // A missing title or summary leaves the layout's own text in place instead of clearing
            // it.
            if (typedArray.getString(R.styleable.SwitchOption_so_title) != null) {
                this.setTitle(typedArray.getString(R.styleable.SwitchOption_so_title));
            }

            if (typedArray.getString(R.styleable.SwitchOption_so_summary) != null) {
                this.setSummary(typedArray.getString(R.styleable.SwitchOption_so_summary));
            }

            // so_checked defaults to true, so a row declared without it starts switched on.
            this.setChecked(typedArray.getBoolean(R.styleable.SwitchOption_so_checked, true));
        } finally {
            // Recycling in finally returns the array even if a setter throws.
            typedArray.recycle();
        }
    }

    public void setChecked(boolean checked) {
        valueSwitch.setChecked(checked);
        // Redraw and re-measure, since a changed state or text can change the row's size.
        invalidate();
        requestLayout();
    }

    /**
     * The listener sits on the inner Switch, so it also fires when setChecked changes the state in
     * code; init's own call runs before any listener can be attached.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        valueSwitch.setOnCheckedChangeListener(listener);
    }

    public void setSummary(String summary) {
        summaryView.setText(summary);
        invalidate();
        requestLayout();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        invalidate();
        requestLayout();
    }

}
