/*
 * Long is the only way in: it makes a long-duration Snackbar. confirm, warning and danger then
 * paint its view's background and return the same object, so show() can be chained, as in
 * SnackbarUtils.Long(view, msg).danger().show().
 */
package com.galrerio.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * A long Snackbar coloured by kind: confirm green, warning orange, danger red.
 */
public class SnackbarUtils {
    private static final int COLOR_CONFIRM = 0xff4caf50;
    private static final int COLOR_WARNING = 0xffff9800;
    private static final int COLOR_DANGER = 0xfff44336;
    private Snackbar snackbar;

    private SnackbarUtils(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static SnackbarUtils Long(View view, String message) {
        // A null message becomes an empty text.
        return new SnackbarUtils(Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG));
    }

    public SnackbarUtils confirm() {
        return backColor(COLOR_CONFIRM);
    }

    public SnackbarUtils warning() {
        return backColor(COLOR_WARNING);
    }

    public SnackbarUtils danger() {
        return backColor(COLOR_DANGER);
    }

    private SnackbarUtils backColor(int color) {
        // If a colour method is called more than once, the last colour wins.
        snackbar.getView().setBackgroundColor(color);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
