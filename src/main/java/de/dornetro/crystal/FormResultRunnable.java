/*
 * Shows the submit result on the form's views. Status 200 gives blue sent text and disables the
 * send button; any other code gives red not-sent text. The progress bar is hidden either way.
 */
package de.dornetro.crystal;

import android.view.View;

/**
 * Zeigt nach dem Versand des Formulars das Ergebnis an.
 */
class FormResultRunnable implements Runnable {
	
	final FormActivity.FormSubmitTask t;
	
	FormResultRunnable(FormActivity.FormSubmitTask fST) {
		t = fST;
	}

	@Override
	public void run() {
		if (t.formActivity.statusCode==200) {
			t.formActivity.statusView.setTextColor(0xff0000ff);
			t.formActivity.statusView.setText(R.string.y_gesendet);
			t.formActivity.sendButton.setEnabled(false);
		} else {
			t.formActivity.statusView.setTextColor(0xffff0000);
			t.formActivity.statusView.setText(R.string.y_nicht_gesendet);
		}
		t.formActivity.progressBar.setVisibility(View.GONE);
		
	}

}
