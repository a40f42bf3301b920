/*
 * Shows a styled confirmation dialog with a title, a message and one or two buttons, and reports
 * the user's choice to a ConfirmCallback. The constructor only stores its arguments; the views are
 * looked up and filled in onCreate, which the Dialog runs when it is first shown. A click on
 * either button calls the callback once, with true for the positive button or false for the
 * negative one, and then dismisses the dialog.
 */
package com.sydedex.dongying.infrastructuredevops.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydedex.dongying.infrastructuredevops.R;
import com.sydedex.dongying.infrastructuredevops.util.StringUtils;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmCallback listener;
    private Context context;
    private String title,
            message,
            positiveText,
            negativeText;
    private Button positiveButton, negativeButton;
    private boolean showNegative = true;
    private int result;
    private TextView titleView, messageView;

    public ConfirmDialog(Context context, String title, String message, boolean showNegative,
                         ConfirmCallback listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.title = title;
        this.message = message;
        this.showNegative = showNegative;
        this.result = 0;
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // Touching outside cancels the dialog without going through onClick, so the callback is
        // not called in that case.
        setCanceledOnTouchOutside(true);
        titleView = findViewById(R.id.tvAlertDialogTitle);
        messageView = findViewById(R.id.tvAlertDialogMessage);
        positiveButton = findViewById(R.id.btnAlertDialogPositive);
        negativeButton = findViewById(R.id.btnAlertDialogNegative);
        // The text set on each view is StringUtils.getLastValue(), called directly after the
        // isNotBlank check it belongs to, so keep each such pair adjacent; a blank title hides the
        // title view.
        titleView.setVisibility(StringUtils.isNotBlank(title, true) ? View.VISIBLE : View.GONE);
        titleView.setText(StringUtils.getLastValue());

        if (StringUtils.isNotBlank(positiveText, true))
            positiveButton.setText(StringUtils.getLastValue());
        positiveButton.setOnClickListener(this);

        // When showNegative is false the negative button is hidden and gets no listener, so the
        // positive button is then the only way to report a result.
        if (showNegative) {
            if (StringUtils.isNotBlank(negativeText, true))
                negativeButton.setText(StringUtils.getLastValue());
            negativeButton.setOnClickListener(this);
        } else
            negativeButton.setVisibility(View.GONE);
        messageView.setText(StringUtils.sanitize(message));
    }

    @Override
    public final void onClick(View v) {
        // The listener is called without a null check, so a ConfirmCallback must be passed
        // whenever a button can be clicked; dismiss runs after the callback for either button.
        if (v.getId() == R.id.btnAlertDialogPositive)
            listener.onResult(true);
        else if (v.getId() == R.id.btnAlertDialogNegative)
            listener.onResult(false);
        dismiss();
    }

    public interface ConfirmCallback {
        void onResult(boolean result);
    }

}
