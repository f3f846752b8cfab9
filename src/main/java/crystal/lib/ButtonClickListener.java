package crystal.lib;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		// Any click marks input as active.
		Crystal.inputActive = true;
	}
}
