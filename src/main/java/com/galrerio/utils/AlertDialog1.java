/*
 * Wraps a Dialog built from R.layout.view_alertdialog behind a chained builder. builder() must run
 * first, since it creates the dialog and looks up every view. Each setter then fills one view and
 * makes it visible, and show() displays the result, as in new
 * AlertDialog1(ctx).builder().setMsg(m).setPositiveButton(t, l).show().
 */
package com.galrerio.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrerio.R;

/**
 * 提示对话框: title, message, an optional input field and two buttons. A button tap runs its
 * listener, then the dialog closes.
 */
public class AlertDialog1 {
    private Context context;
    /**
     * Null until builder() runs; every setter, show() and dismiss() go through it.
     */
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private EditText edt;
    private Button btn_neg;
    private Button btn_pos;

    public AlertDialog1(Context context) {
        this.context = context;
    }

    public AlertDialog1 builder() {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.view_alertdialog);
        txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
        edt = (EditText) dialog.findViewById(R.id.edt_msg);
        btn_neg = (Button) dialog.findViewById(R.id.btn_neg);
        btn_pos = (Button) dialog.findViewById(R.id.btn_pos);
        return this;
    }

    public AlertDialog1 setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog1 setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Reveals the input field with a hint; the typed text is read back with getEdt.
     */
    public AlertDialog1 setEdt(String hint) {
        edt.setHint(hint);
        edt.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns the current text, or an empty string when nothing was typed.
     */
    public String getEdt() {
        return edt.getText().toString();
    }

    public AlertDialog1 setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog1 setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * Both buttons share this logic: the caller's listener, which may be null, runs first and then
     * the dialog closes, so a listener never has to dismiss it.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs even without a listener, so a button given null simply closes the dialog.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
