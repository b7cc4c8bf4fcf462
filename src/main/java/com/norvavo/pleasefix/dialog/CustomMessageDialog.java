/*
 * Displays a borderless message dialog with an optional title, icon, message colour and button
 * captions. It then tells an optional listener whether the positive or negative button closed it.
 * Each constructor sets a different subset of fields. Unset fields keep sentinel or null values,
 * which onCreate reads to decide whether to override the layout's defaults.
 */
package com.norvavo.pleasefix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavo.pleasefix.R;

public class CustomMessageDialog extends Dialog implements android.view.View.OnClickListener {

    private String _message;
    private String _captionPositive;
    private String _captionNegative;
    private Button _okayButton, _cancelButton;
    private TextView _messageView;
    /**
     * Drawable resource id for the icon, or -1 to keep the layout's image.
     */
    private int _dialogIcon = -1;
    private ImageView _dialogIconView;
    private TextView _titleView;
    private String _title;
    private CustomDialogListener _dialogListener;
    private Context _context;
    private boolean _negativeButtonRequired;
    /**
     * Colour resource id, resolved through the context's resources in onCreate. The value -1
     * leaves the layout colour.
     */
    private int _messageViewTextColor = -1;


    public CustomMessageDialog(Context context, String message) {
        super(context);
        _context = context;
        _message = message;
        _dialogListener = null;
    }

    /**
     * No listener is given here, so both buttons only dismiss.
     */
    public CustomMessageDialog(Context context, String message, int dialogIcon, int messageViewTextColor) {
        super(context);
        _context = context;
        _message = message;
        _dialogIcon = dialogIcon;
        _messageViewTextColor = messageViewTextColor;
    }

    public CustomMessageDialog(Context context, String message, String title, String labelPostiveButton, String labelNegativeButton, boolean negativeBtnRequired, CustomDialogListener listener) {
        super(context);
        _context = context;
        _message = message;
        _title = title;
        _captionPositive = labelPostiveButton;
        _captionNegative = labelNegativeButton;
        _negativeButtonRequired = negativeBtnRequired;
        _dialogListener = listener;
    }

    /**
     * setCancelable controls whether the back key can close the dialog. Closing that way does not
     * reach the listener.
     */
    public CustomMessageDialog(Context context, String message, boolean cancelable, CustomDialogListener listener) {
        super(context);
        _context = context;
        _message = message;
        _dialogListener = listener;
        setCancelable(cancelable);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.custom_dialog_layout);

        _titleView = (TextView) findViewById(R.id.title);
        // The title and both captions are applied only when they are non-blank after trimming, so
        // null or "  " keeps the layout text.
        if (_title != null && _title.trim().length() > 0) {
            _titleView.setText(_title);
        }

        _dialogIconView = (ImageView) findViewById(R.id.alert_image);
        if (_dialogIcon != -1) {
            _dialogIconView.setImageResource(_dialogIcon);
        }

        _messageView = (TextView) findViewById(R.id.id_for_message_body);
        _messageView.setText(_message);
        if (_messageViewTextColor != -1) {
            _messageView.setTextColor(_context.getResources().getColor(_messageViewTextColor));
        }

        _okayButton = (Button) findViewById(R.id.id_btn_okay);
        if (_captionPositive != null && _captionPositive.trim().length() > 0) {
            _okayButton.setText(_captionPositive);
        }
        _okayButton.setOnClickListener(this);

        _cancelButton = (Button) findViewById(R.id.id_btn_cancel);
        if (_captionNegative != null && _captionNegative.trim().length() > 0) {
            _cancelButton.setText(_captionNegative);
        }
        _cancelButton.setOnClickListener(this);
        // The negative button is only ever made visible here, never hidden. Without the flag it
        // keeps whatever visibility the layout gives it.
        if (_negativeButtonRequired) {
            _cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The positive button reports true and the negative button reports false, each with an empty
     * value string. Both always dismiss.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_btn_okay) {
            if (_dialogListener != null) {
                _dialogListener.dialogResponse(true, "");
            }
            dismiss();
        } else if (v.getId() == R.id.id_btn_cancel) {
            if (_dialogListener != null) {
                _dialogListener.dialogResponse(false, "");
            }
            dismiss();
        }
    }

    /**
     * The value argument is always empty from this dialog.
     */
    public interface CustomDialogListener {
        public void dialogResponse(boolean okay, String value);
    }
}
