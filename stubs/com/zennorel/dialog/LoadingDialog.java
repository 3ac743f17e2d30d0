/*
 * Stand-in for the dialog library's progress popup (not served): an AlertDialog holding a
 * spinning ProgressBar in the circle colour, built in code.
 */
package com.zennorel.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

public class LoadingDialog {

    private final AlertDialog.Builder builder;

    private final ProgressBar progress;

    public LoadingDialog(Context context) {
        progress = new ProgressBar(context);
        builder = new AlertDialog.Builder(context).setView(progress).setCancelable(false);
    }

    public LoadingDialog setCircleColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public LoadingDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public Dialog show() {
        return builder.show();
    }
}
