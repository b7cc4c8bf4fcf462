/*
 * Reuses the forgot-password layout as a general single-field input dialog. The caller supplies
 * the title, button captions, initial text and hint. Non-empty input is passed to the listener,
 * and cancel is reported through a separate flag.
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
import android.widget.TextView;

import com.norvavo.pleasefix.R;

public class PleaseFixDialog extends Dialog implements View.OnClickListener {

    private Context _context;
    private PleaseFixDialogListener _listener;
    private EditText _emailView;
    private Button _resetButton, _cancelButton;
    private String _positiveButtonName;
    private String _negativeButtonName;
    private String _title;
    private String _editBoxText;
    private String _editBoxHintText;
    private TextView _titleView;

    public PleaseFixDialog(Context context,
                           PleaseFixDialogListener listener) {
        super(context);
        _context = context;
        _listener = listener;
    }

    /**
     * All five strings are copied into fields and applied later in onCreate.
     */
    public PleaseFixDialog(Context context,
                           PleaseFixDialogListener listener, String positiveButtonName, String negativeButtonName, String title, String editBoxText, String editBoxHintText) {
        super(context);
        _context = context;
        _listener = listener;
        _positiveButtonName = positiveButtonName;
        _negativeButtonName = negativeButtonName;
        _title = title;
        _editBoxText = editBoxText;
        _editBoxHintText = editBoxHintText;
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
     * Every caption is set unconditionally. With the two-argument constructor these fields are
     * null, and a TextView shows null text as empty, so the title and buttons appear blank.
     */
    private void initializedView() {
        _titleView = (TextView) findViewById(R.id.title);
        _emailView = (EditText) findViewById(R.id.email_edit_view);
        _resetButton = (Button) findViewById(R.id.reset_button);
        _cancelButton = (Button) findViewById(R.id.cancel_button);
        _resetButton.setText(_positiveButtonName);
        _cancelButton.setText(_negativeButtonName);
        _titleView.setText(_title);
        _emailView.setText(_editBoxText);
        _emailView.setHint(_editBoxHintText);
        _emailView.setError(null);
        _resetButton.setOnClickListener(this);
        _cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (_listener != null) {
                _listener.pleaseFixDialogAction(true, "");
            }
            dismiss();
        } else if (v.getId() == R.id.reset_button) {
            actionReset();
        }
    }

    /**
     * Only an empty string is rejected, so whitespace such as " " is passed on unchanged. A
     * rejected entry shows the required-field error, takes focus and keeps the dialog open.
     */
    private void actionReset() {
        String editBoxTextValue = _emailView.getText().toString();

        if (TextUtils.isEmpty(editBoxTextValue)) {
            _emailView.setError(_context
                    .getString(R.string.error_field_required));
            _emailView.requestFocus();
        } else {
            if (_listener != null) {
                _listener.pleaseFixDialogAction(false, editBoxTextValue);
            }
            dismiss();
        }

    }

    /**
     * _emailView is only assigned in onCreate, so this must be called after the dialog has been
     * created, for instance after show().
     */
    public void setEditBoxText(String text) {
        _emailView.setText(text);
    }

    /**
     * On cancel, isCancelledByUser is true and the value is empty. On submit, it is false and the
     * value is the entered text.
     */
    public interface PleaseFixDialogListener {
        public void pleaseFixDialogAction(boolean isCancelledByUser, String value);
    }
}
