/*
 * Shows a piece of text in an alert with a single OK button that only dismisses it. The text
 * travels in the arguments Bundle, so a re-created dialog still shows it.
 */
package com.telratra.culturemap.culturemap.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.telratra.culturemap.R;

/**
 * 显示音频的文稿
 */
public class DocumentDialog extends DialogFragment {

	public static DocumentDialog newInstance(String content) {
		DocumentDialog dialog = new DocumentDialog();
		Bundle args = new Bundle();
		args.putString("content", content);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("content"))
				.setPositiveButton(R.string.btn_ok, null)
				.create();
	}
}
