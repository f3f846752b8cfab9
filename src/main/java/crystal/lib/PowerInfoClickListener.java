/*
 * Opens a cancelable power-info dialog. When the resonance type is "crystal" it adds power figures
 * for the marked point; otherwise it shows fixed oscillator text.
 */
package crystal.lib;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

// Listener for dialog invoking OnClick() listener
class PowerInfoClickListener implements View.OnClickListener
{
	final Crystal crystal;
	PowerInfoClickListener(Crystal crystal)
	{
		this.crystal = crystal;
	}

	@Override
	public void onClick(View v)
	{
		final Dialog dialog = new Dialog(Crystal.context);
		dialog.setContentView(LayoutIds.modal_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// resonanceType must be non-null and markerIndex must be within powers.
		if (Crystal.resonanceType.equals("crystal"))
		{
			dialog.setTitle("Crystal Power Info");
			String str = crystal.getResources().getString(ResourceIds.power_info_crystal);
			str += "\n\n";
			// Power grows with the square of the voltage, so the value for 1 Vrms is scaled by 1,
			// 0.25 and 0.0625 for 1, 0.5 and 0.25 Vrms; each Vpp figure is 2√2 times the rms
			// value, rounded.
			str += ValueFormat.formatWithPrefix(ResonancePlot.powers[ResonancePlot.markerIndex] * 1, 1, 1, "W");
			str += "   @   2.8 Vpp, 1.0 Vrms\n";
			str += ValueFormat.formatWithPrefix(ResonancePlot.powers[ResonancePlot.markerIndex] * 0.25, 1, 1, "W");
			str += "   @   1.4 Vpp, 0.5 Vrms\n";
			str += ValueFormat.formatWithPrefix(ResonancePlot.powers[ResonancePlot.markerIndex] * 0.0625, 1, 1, "W");
			str += "   @   0.7 Vpp, 0.25 Vrms\n";
			((TextView) dialog.findViewById(ViewIds.textViewDialogText)).setText(str);
		}
		else
		{
			// This branch shows only the resource text, with no figures that depend on the marker.
			dialog.setTitle("Oscillator Power Info");
			String str = crystal.getResources().getString(ResourceIds.power_info_pierce);
			((TextView) dialog.findViewById(ViewIds.textViewDialogText)).setText(str);
		}
		dialog.show();
	}
}
