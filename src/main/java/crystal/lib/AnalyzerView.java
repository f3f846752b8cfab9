/*
 * Draws the resonance plot from a background thread and turns touches into a marker position.
 * surfaceCreated starts one static RenderThread that locks the canvas, sleeps frameDelay ms,
 * clears the canvas and calls ResonancePlot.onDraw; surfaceDestroyed stops and joins it. Input
 * resets frameDelay to minDelay and each frame adds 1 up to maxDelay, so redraws run fast after
 * input and slow down when idle.
 */
package crystal.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Graphics view class
public class AnalyzerView extends SurfaceView implements SurfaceHolder.Callback
{
	static double[]niceSteps = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1e3, 2e3, 5e3, 1e4, 2e4, 5e4, 1e5, 2e5, 5e5, 1e6, 2e6, 5e6, 1e7, 2e7, 5e7, 1e8, 2e8, 5e8};
	static double nominalFrequency;
	static double centerFrequency;
	static int spanIndex;
	private ResonancePlot renderer = null;
	static RenderThread renderThread;
	static int minDelay = 10, maxDelay = 200;
	static int frameDelay;
	static Context appContext;

	// Shared preferences system
	static SharedPreferences getSettings(Context context)
	{
		return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	}

	// AnalyzerView constructor
	public AnalyzerView(Context context, AttributeSet at)
	{
		super(context, at);
		appContext = getContext();
		// Create spectrum renderer
		renderer = new ResonancePlot();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	// User input handling
	boolean touching = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		super.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE)
		{
			touching = true;
			// Record the marker's frequency before the finger moves the marker.
			if (e.getAction() == MotionEvent.ACTION_DOWN) ResonancePlot.markerX = ResonancePlot.frequencies[ResonancePlot.markerIndex];
			frameDelay = minDelay; // Display interactive
			// Map x to the nearest point: with canvasWidth 1080 and pointCount 200, x=540 gives
			// 100.5, truncated to 100; x=1080 gives 200, which the clamp lowers to 199.
			ResonancePlot.markerIndex = (int) (e.getX() / ResonancePlot.canvasWidth * ResonancePlot.pointCount + 0.5);
			// Move marker
			ResonancePlot.markerIndex = Math.min(ResonancePlot.pointCount - 1, ResonancePlot.markerIndex);
			ResonancePlot.markerIndex = Math.max(0, ResonancePlot.markerIndex);
		}
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			touching = false;
			performClick();
			ResonancePlot.markerIndex = ResonancePlot.markerIndexForFrequency();
		}
		else
		{
			// Other actions, such as cancel, are reported as not handled and leave the marker as
			// it is.
			return false;
		}
		return true;
	}

	@Override
	public boolean performClick()
	{
		super.performClick();
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// renderThread is static, so a thread is started only when none exists yet.
		if (renderThread == null)
		{
			renderThread = new RenderThread(this);
			renderThread.startRendering();
			dirty = false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (renderThread != null)
		{
			renderThread.stopRendering();
			boolean retry = true;
			// Keep joining until it succeeds, so drawing has ended before the surface goes away;
			// clearing the field lets surfaceCreated start a new thread, since a finished Thread
			// cannot be restarted.
			while (retry)
			{
				try
				{
					renderThread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
				}
			}
			renderThread = null;
		}
	}
	
	// Thread performing rendering
	public class RenderThread extends Thread
	{
		private volatile boolean running = false;
		private SurfaceHolder holder = null;

		public RenderThread(AnalyzerView spectrumView)
		{
			super();
			holder = spectrumView.getHolder();
			frameDelay = minDelay;
		}

		public void startRendering()
		{
			running = true;
			super.start();
		}

		public void stopRendering()
		{
			running = false;
		}

		@Override
		public void run()
		{
			Canvas c;
			while (running)
			{
				c = null;
				try
				{
					// lockCanvas can return null while the surface is unavailable; the loop then
					// repeats without drawing until running is cleared.
					c = holder.lockCanvas();
					synchronized (holder)
					{
						if (c != null)
						{
							try
							{
								// The sleep runs while the canvas is locked, so frameDelay sets
								// the frame interval; going from 10 to 200 takes 190 frames.
								Thread.sleep(frameDelay);
								// Clear background
								c.drawColor(0xffcccccc);
								// Render
								renderer.onDraw(c);
								// Update
								frameDelay++;
								frameDelay = Math.min(maxDelay, frameDelay);
							}
							catch (InterruptedException e)
							{
							}
						}
					}
				}
				finally
				{
					if (c != null) holder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	static boolean dirty;
	static boolean redraw = true;
}
