/*
 * Shows a message with OK and No buttons and calls the listener when OK is pressed; No only
 * dismisses the dialog.
 */
package com.telratra.culturemap.culturemap.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telratra.culturemap.R;

/**
 * 确认对话框：点确定时调用 ConfirmListener
 */
public class ConfirmDialog extends DialogFragment {
	private ConfirmListener listener;

	/**
	 * The message goes into the arguments Bundle, which the fragment keeps when the system
	 * re-creates it. The listener is only a field set here, so the dialog should always be built
	 * through this method.
	 */
	public static ConfirmDialog newInstance(String message, ConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
					}
				})
				.setNegativeButton(R.string.btn_no, null)
				.create();
	}

	public interface ConfirmListener {
		void onConfirm();
	}
}
