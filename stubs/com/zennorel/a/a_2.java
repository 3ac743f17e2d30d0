/*
 * Stand-in for the toast library (not served): an error toast from the static a(...),
 * an info toast from a.b(...); withIcon puts an icon beside the text.
 */
package com.zennorel.a;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public final class a_2 {

    public static final a_2 a = new a_2();

    public static Toast a(Context context, CharSequence text, int duration, boolean withIcon) {
        return make(context, text, duration, withIcon ? android.R.drawable.ic_dialog_alert : 0);
    }

    public Toast b(Context context, CharSequence text, int duration, boolean withIcon) {
        return make(context, text, duration, withIcon ? android.R.drawable.ic_dialog_info : 0);
    }

    private static Toast make(Context context, CharSequence text, int duration, int icon) {
        Toast toast = Toast.makeText(context, text, duration);
        if (icon != 0) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            toast.setView(view);
        }
        return toast;
    }
}
