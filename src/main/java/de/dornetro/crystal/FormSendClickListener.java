/*
 * Checks each field against its minimum length and starts a FormSubmitTask only when no field is
 * left empty. Otherwise it adds a question mark to each empty field's hint and shows a red
 * reminder.
 */
package de.dornetro.crystal;

import android.view.View;
import android.widget.EditText;

class FormSendClickListener implements View.OnClickListener {
	private boolean clicked;
	final FormActivity f;
	final int [] minLengths; 
	final EditText[] fields;
	final String[] hints;
	
	FormSendClickListener(FormActivity fA, int [] i, EditText[] e, String[] s) {
		 f=fA;
		 minLengths = i;
		 fields = e;
		 hints = s;
	 }
	
		@Override
		public void onClick (View V) {
			clicked = true;
			boolean isEmpty = false;
			// zu kurze Eingaben werden geleert und als fehlend markiert
			for ( int i=0; i<minLengths.length; i++ ) {
				EditText e = fields[i];
				// Text must be strictly longer than its minimum: with minimum 2, "ab" is cleared
				// and "abc" is kept.
				e.setText( e.getText().toString().length()>minLengths[i] ? e.getText().toString() : ""  );
				if ( e.getText().toString().equals("") ) { 
					e.setHint(hints[i]+" ?");
					isEmpty = true;
				}		
			}

			// clicked was just set to true, so only isEmpty decides this branch.
			if ( !( clicked && !isEmpty ) ) {
				f.statusView.setTextColor(0xffff0000);
				f.statusView.setText(R.string.y_erinnerung);
			} else {
				f.new FormSubmitTask().execute();
			}
		}

}
