/*
 * Shows a borderless dialog offering login or account creation, an optional anonymous-send choice,
 * and cancel. It reports the pressed button to a listener as one of three int codes before
 * closing. The constructors store the message resource and the button flag, and onCreate applies
 * them once the layout is inflated.
 */
package com.norvavo.pleasefix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.pleasefix.R;

public class AnonymousDialog extends Dialog implements View.OnClickListener {

    private AnonymousDialogListener _dialogListener;
    private Button _loginOrCreateButton, _cancelButton, _anonymousSendButton;
    private TextView _messageView;
    /**
     * String resource id for the message. The value -1 means the layout's own text is kept, which
     * the two-argument constructor relies on.
     */
    private int _messageBody = -1;
    private boolean _showAnonymousButton;


    public AnonymousDialog(Context context, int message, boolean showAnonymousButton,
                           AnonymousDialogListener dialogListener) {
        super(context);
        _dialogListener = dialogListener;
        _showAnonymousButton = showAnonymousButton;
        _messageBody = message;
    }

    public AnonymousDialog(Context context,
                           AnonymousDialogListener dialogListener) {
        super(context);
        _dialogListener = dialogListener;
        _showAnonymousButton = true;
    }

    /**
     * The no-title feature has to be requested before setContentView. The zero-colour drawable
     * makes the window background transparent, so only the layout is drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.anonymous_dialog_layout);

        _loginOrCreateButton = (Button) findViewById(R.id.id_btn_login);
        _loginOrCreateButton.setOnClickListener(this);

        _cancelButton = (Button) findViewById(R.id.id_btn_cancel);
        _cancelButton.setOnClickListener(this);

        _messageView = (TextView) findViewById(R.id.id_for_message_body);
        if (_messageBody != -1) {
            _messageView.setText(_messageBody);
        }

        _anonymousSendButton = (Button) findViewById(R.id.id_btn_anonymous);
        // Visibility is forced to visible first so that the flag alone decides it. The button is
        // shown when the flag is true and removed from the layout when it is false.
        _anonymousSendButton.setVisibility(View.VISIBLE);
        _anonymousSendButton.setOnClickListener(this);

        if (!_showAnonymousButton) {
            _anonymousSendButton.setVisibility(View.GONE);
        }

    }

    /**
     * Each button sends its code if a listener was given, and always dismisses the dialog. A click
     * on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_btn_login) {
            if (_dialogListener != null) {
                _dialogListener.dialogResponse(AnonymousDialogListener.LoginOrCreate);
            }
            dismiss();
        } else if (v.getId() == R.id.id_btn_anonymous) {
            if (_dialogListener != null) {
                _dialogListener.dialogResponse(AnonymousDialogListener.AnonymousSend);
            }
            dismiss();
        } else if (v.getId() == R.id.id_btn_cancel) {
            if (_dialogListener != null) {
                _dialogListener.dialogResponse(AnonymousDialogListener.Cancel);
            }
            dismiss();
        }
    }

    public interface AnonymousDialogListener {
        public static final int Cancel = 0;
        public static final int LoginOrCreate = 1;
        public static final int AnonymousSend = 2;

        public void dialogResponse(int execution);

    }


}
