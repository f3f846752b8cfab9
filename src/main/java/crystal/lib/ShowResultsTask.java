/*
 * Wraps one Crystal.showResults call in a Runnable, so anything that runs Runnables can perform it
 * later.
 */
package crystal.lib;

/**
 * Runs Crystal.showResults with ResonancePlot.labelText read at run time, not at construction.
 */
class ShowResultsTask implements Runnable
{
	final ResonancePlot plot;
	ShowResultsTask(ResonancePlot plot)
	{
		this.plot = plot;
	}

	@Override
	public void run()
	{
		Crystal.showResults(ResonancePlot.labelText) ;
	}
}
