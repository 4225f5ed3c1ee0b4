/*
 * Builds a full-width dialog anchored at the bottom from a layout holding an item column and a
 * cancel button, then fills the column with tappable text rows. builder() creates the dialog and
 * finds both views, so it must be called before any other method. The setters return this for
 * chaining, and show() displays the result. Every row, and the cancel button, dismisses the dialog
 * before calling its listener.
 */
package com.daldario.takePhoto.Tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldario.R;

/**
 * A sheet of choices at the bottom of the screen with a cancel button. Tapping an item closes
 * the sheet and runs its listener.
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private TextView txt_cancel;

    /**
     * Each colour carries a hex string that addSheetItem passes to Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        // Installs the default cancel behaviour, so the button closes the sheet even if no
        // listener is ever set.
        setOnClickListener(null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Items are numbered from 1 in the order they are added, so the first row reports 1 and
        // the second reports 2.
        final int which = lLayout_content.getChildCount() + 1;
        TextView textView = new TextView(context);
        textView.setText(strItem);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        // A null colour falls back to Blue.
        textView.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).getName()));
        textView.setBackgroundColor(Color.WHITE);
        // Converts 48 dp to pixels, so at density 2.0 each row is 96 px tall.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Leaves a 1 px gap under each row.
        params.bottomMargin = 1;
        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        lLayout_content.addView(textView);
        return this;
    }

    /**
     * Listener for the cancel button; the sheet closes first.
     */
    public void setOnClickListener(final View.OnClickListener listener) {
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
