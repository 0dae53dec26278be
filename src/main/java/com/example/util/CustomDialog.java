/*
 * Collects a title, a message and up to two button texts with listeners in the Builder, then
 * create inflates the dialog layout and fills it in. A button whose text was never set is hidden,
 * and the divider between the buttons is hidden unless both are shown. A button click first runs
 * its listener, if one was given, with the matching DialogInterface button constant, and then
 * always dismisses the dialog.
 */
package com.example.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnonex.mengmengda.R;

/**
 * The app's confirm dialog: a title, a message and up to two buttons, built with Builder. A
 * button runs its listener, if any, and then closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Setters only store values and return this for chaining; nothing touches a view until create,
	 * so they can be called in any order.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The window feature must be requested before setContentView, because the platform
			// rejects feature requests once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customdialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			setButton(dialog, R.id.confirm_btn, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.cancel_btn, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// The divider only makes sense between two visible buttons, so it goes away when
			// either text is null.
			if (positiveButtonText == null || negativeButtonText == null) {
				dialog.findViewById(R.id.single_line).setVisibility(View.GONE);
			}
			return dialog;
		}

		private void setButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A null text hides the button and leaves it with no click listener; a non-null text
			// with a null listener still gives a button that just dismisses.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The dialog and the which constant are passed through, so one listener
						// can tell the positive button from the negative one.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
