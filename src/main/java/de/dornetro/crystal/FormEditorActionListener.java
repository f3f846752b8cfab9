/*
 * Reacts to the keyboard's done or next action, or to an Enter or Tab key, in a form field. It
 * moves focus to the save view, scrolls the form's scroll view up one page and toggles the soft
 * keyboard.
 */
package de.dornetro.crystal;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

class FormEditorActionListener implements TextView.OnEditorActionListener {
	 // schließt die Tastatur und bringt die Seite nach oben zum Absenden
	
	final FormActivity f;
	final View save;
	
	FormEditorActionListener(FormActivity fA, View v) {
		 f=fA;
		 save = v;
	 }
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// For pure IME actions the key event can be null, so the key code is read only after the
		// null check.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_TAB)
				) 
		{
			save.requestFocus();
			((ScrollView) f.findViewById(R.id.scrollViewFormular)).pageScroll(View.FOCUS_UP);
			
			
			InputMethodManager imm = (InputMethodManager) f.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			
			
			save.requestFocus();

			// Both branches return false, so the event is not consumed and the editor's default
			// handling still runs.
			return false;
		}
		else { return false; }
	} 

}
