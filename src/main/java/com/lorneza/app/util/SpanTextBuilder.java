package com.lorneza.app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds a text from pieces, some of them with a span over them; it is itself the text.
 */
public class SpanTextBuilder extends SpannableStringBuilder {

    public SpanTextBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public SpanTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    public SpanTextBuilder append(String text) {
        super.append(text);
        return this;
    }

    /** Appends text with span laid over just that piece. */
    public SpanTextBuilder appendWithSpan(CharSequence text, Object span) {
        int start = length();
        super.append(text);
        setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
