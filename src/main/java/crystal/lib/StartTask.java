package crystal.lib;

/**
 * Runs Crystal.showResults with ResonancePlot.labelText read at run time, not at construction.
 */
class StartTask implements Runnable
{
	final ResonancePlot crystal;
	StartTask(ResonancePlot crystal)
	{
		this.crystal = crystal;
	}

	@Override
	public void run()
	{
		Crystal.showResults(ResonancePlot.labelText) ;
	}
}
