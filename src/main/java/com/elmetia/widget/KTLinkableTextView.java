package com.elmetia.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose link text, found inside the full text, is clickable and reported to the
 * listener. Set the link text before the full text.
 */
public class KTLinkableTextView extends TextView {

    public interface OnLinkClickListener {
        void onLinkClick(View view, String which);
    }

    private String linkText;
    private OnLinkClickListener linkClickListener;

    public KTLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.linkClickListener = listener;
    }

    /**
     * Shows the text with the first occurrence of the link text marked as a link.
     */
    public void setFullText(String fullText) {
        // Plain text is shown when the full text is null, the link text is null or empty, or the
        // link text is not found. The empty case must be excluded because indexOf("") returns 0.
        // Only the first occurrence becomes a link.
        int start = (fullText != null && linkText != null && linkText.length() > 0) ? fullText.indexOf(linkText) : -1;
        if (start < 0) {
            setText(fullText);
            return;
        }
        // Captured now, so a later setLinkText changes neither what this span reports nor its
        // length.
        final String which = linkText;
        SpannableString text = new SpannableString(fullText);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (linkClickListener != null) {
                    linkClickListener.onLinkClick(KTLinkableTextView.this, which);
                }
            }
        }, start, start + which.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        // Without this movement method, taps never reach the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
