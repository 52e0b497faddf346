/*
 * A TextView that can show its text with the first case-insensitive match of a search keyword
 * drawn in the highlight colour and in bold. The two-argument setText cleans up the keyword first.
 * It then sets either a spanned copy of the text or the plain text.
 */
package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchedTextView extends TextView {

    public MatchedTextView(Context context) {
        super(context);
    }

    public MatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(CharSequence textSource, String keyword) {
        // A null source becomes empty text, so the lowercase search below never runs on null.
        if (textSource == null) {
            textSource = "";
        }

        if (keyword != null) {
            int i, length;
            // Each run of characters from this class becomes a single space. A single leading
            // space is then removed, so two spaces followed by "ab" end up as "ab".
            Pattern p = Pattern.compile("[  ]+");
            Matcher m = p.matcher(keyword);
            keyword = m.replaceAll(" ");

            if (keyword.length() > 0 && keyword.charAt(0) == ' ') {
                keyword = keyword.substring(1);
            }

            // Both sides are lowercased, so the keyword "be" matches "Beat" at index 0 and the
            // spans cover 0 to 2. An empty keyword matches at 0 and produces zero-length spans.
            i = textSource.toString().toLowerCase().indexOf(keyword.toLowerCase());
            if (i != -1) {
                int highlightColor = getResources().getColor(R.color.matched_text_color);
                length = keyword.length();
                SpannableString word = new SpannableString(textSource);
                word.setSpan(new ForegroundColorSpan(highlightColor), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new StyleSpan(Typeface.BOLD), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                super.setText(word);
                return;
            }
        }
        super.setText(textSource);
    }
}
