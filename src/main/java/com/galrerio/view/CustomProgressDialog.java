/*
 * A Dialog in the CustomProgressDialog style whose layout is set in the constructor, so setMessage
 * can find the text view straight away. createDialog is a plain factory.
 */
package com.galrerio.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galrerio.R;

/**
 * A small spinner dialog with a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.custom_progress_dialog);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public CustomProgressDialog setMessage(String message) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // If the layout lacks this view the message is skipped and the dialog is still returned
        // for chaining.
        if (tvMsg != null) {
            tvMsg.setText(message);
        }
        return this;
    }
}
