/*
 * Shows a message with confirm and cancel buttons in the MyDialog style and reports which button
 * was pressed to the ClickListenerInterface passed to the constructor.
 */
package com.ixtavio.vehiclemanager.view.actor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {

    private ClickListenerInterface mClickListener;

    public ConfirmDialog(Context context, String message, ClickListenerInterface clickListener) {
        super(context, R.style.MyDialog);
        // The listener must not be null, because both click handlers call it without a check.
        mClickListener = clickListener;
        // The layout must be set before findViewById, which looks up views in the dialog's
        // content.
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);

        // Both buttons close the dialog before calling back, so a callback may open another dialog.
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mClickListener.doConfirm();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mClickListener.doCancel();
            }
        });
    }

    /**
     * Closing the dialog with the back button calls neither method, since no cancel listener is
     * set.
     */
    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }
}
