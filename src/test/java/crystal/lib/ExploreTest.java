package crystal.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
	@Test
	public void explore() throws Exception {
		Intent i = new Intent().putExtra("urlString", "file");
		Crystal c = Robolectric.buildActivity(Crystal.class, i).setup().get();
		java.lang.reflect.Field f = AnalyzerView.class.getDeclaredField("renderer");
		f.setAccessible(true);
		ResonancePlot plot = (ResonancePlot) f.get(c.findViewById(R.id.analyzer));
		Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		for (int s = 0; s < 3; s++) {
			c.structureSpinner.setSelection(s);
			shadowOf(Looper.getMainLooper()).idle();
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(0xffcccccc);
			plot.onDraw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("struct " + Crystal.resonanceType + " mag=" + Crystal.magnitudeView.getText() + " ph=" + Crystal.phaseView.getText()
				+ " pw=" + Crystal.powerView.getText() + " c=" + Crystal.centerView.getText() + " s=" + Crystal.spanView.getText()
				+ " cur=" + Crystal.cursorView.getText() + " ref=" + Crystal.cursorRefView.getText() + " 3ot=" + Crystal.thirdOrderView.getText()
				+ " rv=" + Crystal.rvPowerView.getText() + " xs=" + Crystal.xsLabel.getText() + " ca=" + Crystal.caEdit.getText() + " pts=" + ResonancePlot.pointCount + " mi=" + ResonancePlot.markerIndex);
			try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/plot" + s + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, o); }
			if (s > 0) {
				c.oscOptButton.performClick();
				plot.onDraw(new Canvas(bmp));
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("opt: " + Crystal.oscOptResultsView.getText().toString().replace("\n", " | ") + " btn=" + Crystal.oscOptButton.getText());
			}
		}
	}
}
