/*
 * Restores default settings on a long press; returning true consumes the press, so no ordinary
 * click follows.
 */
package crystal.lib;

import android.view.View;

class CrystalLongClickListener implements View.OnLongClickListener
{
	final Crystal crystal;
	CrystalLongClickListener(Crystal crystal)
	{
		this.crystal = crystal;
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Reset default values
		Crystal.resetDefaults();
		return true;
	}
}
