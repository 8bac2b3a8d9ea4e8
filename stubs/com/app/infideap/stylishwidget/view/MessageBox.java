/*
 * Only a TextView built from layout attributes.
 */
package com.app.infideap.stylishwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for StylishWidget's MessageBox (not served here): a plain box of text.
 */
public class MessageBox extends TextView {

    public MessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
