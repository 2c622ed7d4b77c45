package com.gl9.browser.component;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Confirmation dialogs.
 */
public class CommonDialog {

    /**
     * Shows the message with a cancel and an OK button. Cancel only closes the dialog; OK closes
     * it and runs onOk with the OK button.
     */
    public static void showClearDialog(Context context, final View.OnClickListener onOk, int cancel, int ok, int message) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(cancel, null)
                .setPositiveButton(ok, null)
                .create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOk.onClick(v);
            }
        });
    }
}
