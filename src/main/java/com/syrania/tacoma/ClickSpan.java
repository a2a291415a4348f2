/*
 * A clickable text span that forwards taps to a no-argument callback and keeps its background
 * transparent, both when drawn and on the tapped widget.
 */
package com.syrania.tacoma;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan{

    private OnClickListener mListener = null;

    public interface OnClickListener{
        public void onClick();
    }

    public ClickSpan(OnClickListener listner) {
        mListener = listner;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick();
        }
        // Runs even without a listener, clearing the widget's background after every click.
        widget.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = Color.TRANSPARENT;
        super.updateDrawState(ds);
    }
}
