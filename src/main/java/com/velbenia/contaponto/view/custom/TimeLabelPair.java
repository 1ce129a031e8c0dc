/*
 * Shows a time value and a label as two text views inflated from R.layout.time_label_pair into
 * this RelativeLayout. The one- and two-argument constructors fill in missing arguments through
 * the mask constructor, and every path ends in init, which binds both views and then applies the
 * optional text and label XML attributes through the setters. Each setter throws if init has not
 * yet bound its view, and the two text setters also reject a null argument.
 */
package com.velbenia.contaponto.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbenia.contaponto.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimeLabelPair extends RelativeLayout {
    private TextView textView;
    private TextView labelView;

    public TimeLabelPair(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public TimeLabelPair(Context context, AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr to 0 and keeps the given attrs.
        this(context, attrs, 0, 4, null);
    }

    public TimeLabelPair(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TimeLabelPair(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    // Default-argument constructor: bits in mask mark which arguments take their defaults
    public TimeLabelPair(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is never tested, so the context always passes through unchanged.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.time_label_pair, this);

        View foundText = this.findViewById(R.id.text);
        // Fails at once if the layout has no text id, instead of leaving a null field to break a
        // later setter.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(foundText, "findViewById(R.id.text)");
        textView = (TextView)foundText;
        View foundLabel = this.findViewById(R.id.label);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(foundLabel, "findViewById(R.id.label)");
        labelView = (TextView)foundLabel;

        // Without attrs there is nothing to read, so both views keep the layout's own text.
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimeLabelPair, 0, 0);

            try {
                String text = typedArray.getString(R.styleable.TimeLabelPair_text);
                // getString yields null for an attribute not set in XML, and setText rejects null,
                // hence the check.
                if (text != null) {
                    setText(text);
                }

                String label = typedArray.getString(R.styleable.TimeLabelPair_label);
                if (label != null) {
                    setLabel(label);
                }
            } finally {
                // Recycling in finally returns the array even if a setter throws.
                typedArray.recycle();
            }
        }
    }

    public final void setLabel(String label) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(label, "label");
        TextView view = this.labelView;
        // The field is null only if init has not run yet.
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("labelView");
        }

        view.setText(label);
    }

    public final void setText(String text) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(text, "text");
        TextView view = this.textView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("textView");
        }

        view.setText(text);
    }

    /**
     * Only the time text is recoloured; the label keeps its own color.
     */
    public final void setTextColor(int color) {
        TextView view = this.textView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("textView");
        }

        view.setTextColor(color);
    }

}
