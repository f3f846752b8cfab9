/*
 * Marks input as active whenever the attached view is clicked.
 */
package crystal.lib;

import android.view.View;

final class ClickFlagListener implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		Crystal.inputActive = true;
	}
}
