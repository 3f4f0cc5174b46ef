/*
 * Sets a TextView's text, then calls the view itself, which must implement RangeListener, with a
 * from/to range. For spanned text, a set that throws IndexOutOfBoundsException is retried after
 * padding one more span at a time with spaces. Once a set succeeds, each added space is removed
 * again and stays out only if the set still succeeds. Plain text, and spanned text that no padding
 * rescues, is set as a string without spans.
 */
package com.dorrefen.bk.ui.view.basic;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpanSpacer {

    private TextView textView;
    private RangeListener callback;

    /**
     * Padding accumulates: spaces added for earlier spans stay in the builder when the next span
     * is tried. The first successful set returns the padded spans; running out of spans returns
     * the empty result.
     */
    private SpanResult findSplitSpans(SpannableStringBuilder builder, int from, int to) {

        Object[] spans = builder.getSpans(0, builder.length(), Object.class);

        List<Object> startSpans = new ArrayList<>(spans.length);
        List<Object> endSpans = new ArrayList<>(spans.length);

        for (Object span : spans) {
            int start = builder.getSpanStart(span);
            // A span starting at index 0 has no character before it and gets no space.
            if (isNotSpace(builder, start - 1)) {
                builder.insert(start, " ");
                startSpans.add(span);
            }

            int end = builder.getSpanEnd(span);
            // A span ending at the text's end has no character after it and gets no space.
            if (isNotSpace(builder, end)) {
                builder.insert(end, " ");
                endSpans.add(span);
            }

            try {
                applyText(builder, from, to);
                return SpanResult.of(startSpans, endSpans);
            } catch (IndexOutOfBoundsException ignore) {
                // try again with the next span separated as well
            }
        }
        return SpanResult.empty();
    }

    private void renderPlain(int from, int to) {
        // toString drops every span, so this path shows unstyled text.
        applyText(textView.getText().toString(), from, to);
    }

    private void renderSpanned(SpannableStringBuilder builder, int from, int to) {
        SpanResult result = findSplitSpans(builder, from, to);
        if (result.found) {
            restoreSpaces(from, to, builder, result);
        } else {
            renderPlain(from, to);
        }
    }

    /**
     * Out-of-range indexes count as not needing a space: index -1, or index equal to the length,
     * gives false.
     */
    private boolean isNotSpace(CharSequence charSequence, int index) {
        return index >= 0 && index < charSequence.length() && charSequence.charAt(index) != ' ';
    }

    /**
     * Each removal is tested by a real set, and a set that throws is undone by reinserting the
     * space at the same index.
     */
    private void restoreSpaces(int from, int to, SpannableStringBuilder builder, SpanResult result) {
        for (Object span : result.endSpans) {

            int end = builder.getSpanEnd(span);
            builder.delete(end, end + 1);

            try {
                applyText(builder, from, to);
            } catch (IndexOutOfBoundsException ignore) {
                builder.insert(end, " ");
            }
        }

        // The text is set once more unless the last removal was applied successfully
        boolean needsApply = true;
        for (Object span : result.startSpans) {
            // The space sits just before the span start: for a span starting at 5, the character
            // at 4 is deleted.
            int start = builder.getSpanStart(span);
            int before = start - 1;
            builder.delete(before, start);

            try {
                applyText(builder, from, to);
                needsApply = false;
            } catch (IndexOutOfBoundsException ignore) {
                builder.insert(before, " ");
                needsApply = true;
            }
        }

        if (needsApply) {
            textView.setText(builder);
            callback.onTextSet(from, to);
        }
    }

    /**
     * An IndexOutOfBoundsException from setText or the listener reaches the callers, which take it
     * as the signal to try another spacing.
     */
    private void applyText(CharSequence text, int from, int to) {
        textView.setText(text);
        callback.onTextSet(from, to);
    }

    public void applyTo(TextView textView, int from, int to) {
        this.textView = textView;
        // This cast throws ClassCastException if the view does not implement RangeListener.
        this.callback = ((RangeListener) textView);

        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            renderSpanned(builder, from, to);
        } else {
            renderPlain(from, to);
        }
    }

    public interface RangeListener {

        void onTextSet(int from, int to);
    }

    /**
     * The span lists are null when found is false, so they are read only after checking found.
     */
    private static class SpanResult {

        public final boolean found;
        public final List<Object> startSpans;
        public final List<Object> endSpans;

        private SpanResult(boolean found, List<Object> startSpans, List<Object> endSpans) {
            this.found = found;
            this.startSpans = startSpans;
            this.endSpans = endSpans;
        }

        public static SpanResult of(List<Object> startSpans, List<Object> endSpans) {
            return new SpanResult(true, startSpans, endSpans);
        }

        public static SpanResult empty() {
            return new SpanResult(false, null, null);
        }
    }
}
