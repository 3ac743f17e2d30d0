/*
 * Stand-in for the dialog library behind the app's confirmation, status and warning popups
 * (not served): an AlertDialog with the icon on a coloured circle, built in code.
 * A button click closes the dialog, then runs its listener.
 */
package com.zennorel.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MessageDialog {

    private final AlertDialog.Builder builder;

    private final ImageView icon;

    public MessageDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        icon = new ImageView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        icon.setPadding(padding, padding, padding, padding);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        builder.setView(frame);
    }

    public MessageDialog setCircleColor(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        icon.setBackground(circle);
        return this;
    }

    public MessageDialog setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return this;
    }

    public MessageDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public MessageDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        builder.setPositiveButton(text, closeThen(listener));
        return this;
    }

    public MessageDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        builder.setNegativeButton(text, closeThen(listener));
        return this;
    }

    public Dialog show() {
        return builder.show();
    }

    private static DialogInterface.OnClickListener closeThen(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
