package crystal.lib;

import android.view.View;

final class TextFocusListener implements View.OnFocusChangeListener
{
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Any focus change, gained or lost, marks input as active.
		Crystal.inputActive = true;
	}
}
