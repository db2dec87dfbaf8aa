/*
 * Shows one modal dialog with a tip text and closes it after a number of seconds. The resource
 * overloads look up the string, and the shortest defaults the duration to 2 seconds. The last
 * overload inflates the layout and replaces any dialog still showing. It then starts an AsyncTask:
 * onPreExecute shows the dialog, the background step waits out the time, and onPostExecute
 * dismisses it. dismiss closes the current dialog early.
 */
package com.aldaza.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.aldaza.R;

public class LoadingDialog {

    private static AlertDialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void show(Context context, int resid) {
        show(context, resid, 2);
    }

    public static void show(Context context, int resid, int duration) {
        show(context, context.getResources().getString(resid), duration);
    }

    public static void show(Context context, final String tips, final int delayedSeconds) {
        final View view = View.inflate(context, R.layout.ui_intercom_dialog, null);
        TextView tv_tips = (TextView) view.findViewById(R.id.dialogTips);
        tv_tips.setText(tips);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The static field now points at the new dialog, so dismiss and the task's onPostExecute
        // act on this one.
        dialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        new AsyncTask<Void, Void, Void>() {

            long startTime = -1;

            @Override
            protected void onPostExecute(Void result) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                dialog.show();
                dialog.setContentView(view);
                // The wait in doInBackground is measured from this moment. onPreExecute runs
                // before the background step starts, so the value is set by the time it is read.
                startTime = System.currentTimeMillis();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // keep the dialog visible for the given number of seconds
                while (System.currentTimeMillis() - startTime < delayedSeconds * 1000) {
                }
                return null;
            }
        }.execute();
    }

}
