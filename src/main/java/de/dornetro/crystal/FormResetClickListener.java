/*
 * Restores the original hints on the given fields, then clears every field in the activity's field
 * map. It also re-enables sending, focuses the salutation field and resets the status text to
 * black.
 */
package de.dornetro.crystal;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

class FormResetClickListener implements View.OnClickListener {

	final FormActivity f;
	final EditText[] fields;
	final String[] hints;
	
	FormResetClickListener(FormActivity fA, EditText [] e, String[] s) {
		 f = fA;
		 fields = e;
		 hints = s;
	 }
	
	@Override
	public void onClick(View v) {
		
		for ( int i=0; i<fields.length; i++ ) {
			EditText e = fields[i];
			e.setHint(hints[i]);
		}

		// The status reset sits inside this loop, so it runs only when fieldMap has at least one
		// entry.
		for (Map.Entry<String, EditText> entry : f.fieldMap.entrySet()) {
			EditText e = entry.getValue();
			e.setText("");
			f.sendButton.setEnabled(true);
			f.salutationEdit.requestFocus();
			f.statusView.setTextColor(0xff000000);
			f.statusView.setText(R.string.y_bitte);
			
		}
	} 
}
