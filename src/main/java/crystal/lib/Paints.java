/*
 * Keeps one shared set of static Paint objects for strokes and text. initPaints must run before
 * drawing, because until then each paint is a default Paint with none of the colors, widths or
 * sizes set below. Text sizes scale with the factor given to initPaints, while stroke widths stay
 * fixed.
 */
package crystal.lib;

import android.graphics.Color;
import android.graphics.Paint;

public class Paints {
	static Paint blueStroke = new Paint();
	static Paint blueThinStroke = new Paint();
	static Paint redStroke = new Paint();
	static Paint redThinStroke = new Paint();
	static Paint magentaHairline = new Paint();
	static Paint magentaStroke = new Paint();
	static Paint gridPaint = new Paint();
	static Paint grayThinStroke = new Paint();
	static Paint lightGrayPaint = new Paint();
	static Paint grayStroke = new Paint();
	static Paint grayTextPaint = new Paint();
	static Paint redTextPaint = new Paint();
	static Paint blueTextPaint = new Paint();
	static Paint magentaTextPaint = new Paint();
	static Paint redLargeTextPaint = new Paint();
	
	/**
	 * x multiplies every text size, so a factor of 2 turns grayTextPaint's 15 into 30 and
	 * redLargeTextPaint's 30 into 60. Because the paints are static and changed in place, a later
	 * call changes them for every user.
	 */
	static void initPaints(float x) {
		blueStroke.setColor(Color.BLUE);
		blueStroke.setAntiAlias(true);
		blueStroke.setStrokeWidth(2.5f);
		blueStroke.setStyle(Paint.Style.STROKE);
		redStroke.setColor(Color.RED);
		redStroke.setAntiAlias(true);
		redStroke.setStrokeWidth(2.5f);
		redStroke.setStyle(Paint.Style.STROKE);
		redThinStroke.setColor(Color.RED);
		redThinStroke.setAntiAlias(true);
		redThinStroke.setStrokeWidth(1.5f);
		redThinStroke.setStyle(Paint.Style.STROKE);
		blueThinStroke.setColor(Color.BLUE);
		blueThinStroke.setAntiAlias(true);
		blueThinStroke.setStrokeWidth(1.5f);
		blueThinStroke.setStyle(Paint.Style.STROKE);
		magentaHairline.setColor(Color.MAGENTA);
		magentaHairline.setAntiAlias(true);
		magentaHairline.setStrokeWidth(.5f);
		magentaHairline.setStyle(Paint.Style.STROKE);
		magentaStroke.setColor(Color.MAGENTA);
		magentaStroke.setAntiAlias(true);
		magentaStroke.setStrokeWidth(2f);
		magentaStroke.setStyle(Paint.Style.STROKE);
		// The gray paints and lightGrayPaint keep Paint's default fill style, and grayStroke has
		// no antialiasing set.
		grayThinStroke.setColor(Color.DKGRAY);
		grayThinStroke.setStrokeWidth(1);
		grayThinStroke.setAntiAlias(true);
		grayStroke.setColor(Color.DKGRAY);
		grayStroke.setStrokeWidth(2f);
		lightGrayPaint.setColor(Color.LTGRAY);
		grayTextPaint.setTextSize(15.f * x);
		grayTextPaint.setColor(Color.DKGRAY);
		redTextPaint.setTextSize(14.f * x);
		redTextPaint.setColor(Color.RED);
		blueTextPaint.setTextSize(14.f * x);
		blueTextPaint.setColor(Color.BLUE);
		magentaTextPaint.setTextSize(15.f * x);
		// The text paint uses a darker custom purple, rgb(159, 0, 159), rather than the
		// Color.MAGENTA of the stroke paints.
		magentaTextPaint.setColor(Color.rgb(159, 0, 159));
		redLargeTextPaint.setTextSize(30.f * x);
		redLargeTextPaint.setColor(Color.RED);

	}
}
