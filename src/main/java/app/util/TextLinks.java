package app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import kotlin.Pair;

/**
 * Turns phrases of a TextView's text into links.
 */
public final class TextLinks {

    private TextLinks() {
    }

    /**
     * Each pair names a phrase of the text and what a click on it does; a phrase that the text
     * lacks is skipped.
     */
    @SafeVarargs
    public static void linkify(TextView textView, Pair<String, View.OnClickListener>... links) {
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(text);
        for (Pair<String, View.OnClickListener> link : links) {
            int start = text.indexOf(link.getFirst());
            if (start < 0) continue;
            View.OnClickListener listener = link.getSecond();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            }, start, start + link.getFirst().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
