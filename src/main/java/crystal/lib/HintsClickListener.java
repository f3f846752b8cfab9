/*
 * On each click, builds and shows a new cancelable dialog from the modal_dialog layout, with the
 * hints title and text taken from crystal's resources. Crystal.context must be set before the
 * first click; tapping outside the dialog dismisses it.
 */
package crystal.lib;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class HintsClickListener implements View.OnClickListener
	{
		final Crystal crystal;
		HintsClickListener(Crystal crystal)
		{
			this.crystal = crystal;
		}

		@Override
		public void onClick(View v)
		{
			{
				final Dialog dialog = new Dialog(Crystal.context);
				dialog.setContentView(LayoutIds.modal_dialog);
				dialog.setTitle(crystal.getResources().getString(ResourceIds.optHintsTitle));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				TextView text = (TextView) dialog.findViewById(ViewIds.textViewDialogText);
				text.setText(crystal.getResources().getString(ResourceIds.optHintsText));
				dialog.show();
			}
		}
	}
