/*
 * Asks for an email address, checks it lightly, and hands it to a listener. The listener is told
 * separately when the user cancels instead. The dialog stays open until the input passes or cancel
 * is pressed.
 */
package com.norvavo.pleasefix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norvavo.pleasefix.R;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {

    private Context _context;
    private ForgotDialogListener _listener;
    private EditText _emailView;
    private Button _resetButton, _cancelButton;

    public ForgotPasswordDialog(Context context,
                                ForgotDialogListener listener) {
        super(context);
        _context = context;
        _listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.forgot_dialog_layout);
        initializedView();
    }

    /**
     * The reset button's caption is replaced with the send-password string whatever the layout
     * says.
     */
    private void initializedView() {
        _emailView = (EditText) findViewById(R.id.email_edit_view);
        _resetButton = (Button) findViewById(R.id.reset_button);
        _cancelButton = (Button) findViewById(R.id.cancel_button);
        _emailView.setError(null);
        _resetButton.setText(R.string.send_password);
        _resetButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel reports true with an empty address before dismissing.
        if (v.getId() == R.id.cancel_button) {
            if (_listener != null) {
                _listener.dialogAction(true, "");
            }
            dismiss();
        } else if (v.getId() == R.id.reset_button) {
            actionReset();
        }
    }

    /**
     * Validation only checks for emptiness and an @ sign: "" gets the required-field error, "abc"
     * gets the invalid-email error, and "a@b" passes. On an error the field is focused and the
     * dialog stays open. On success the listener gets false with the raw text and the dialog
     * closes.
     */
    private void actionReset() {
        String emailId = _emailView.getText().toString();

        if (TextUtils.isEmpty(emailId)) {
            _emailView.setError(_context
                    .getString(R.string.error_field_required));
            _emailView.requestFocus();
        } else if (!emailId.contains("@")) {
            _emailView.setError(_context
                    .getString(R.string.error_invalid_email));
            _emailView.requestFocus();
        } else {
            if (_listener != null) {
                _listener.dialogAction(false, emailId);
            }
            dismiss();
        }

    }

    public interface ForgotDialogListener {
        public void dialogAction(boolean isCancelledByUser, String emailId);
    }
}
