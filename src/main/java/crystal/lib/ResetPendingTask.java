/*
 * Clears the pending flag that the editor listeners set before calling InputBinder.delayedUpdate.
 */
package crystal.lib;

final class ResetPendingTask implements Runnable
{
	@Override
	public void run()
	{
		AnalyzerView.dirty = false;
	}
}
