// Stand-in for RuneLite's client thread. This client's game thread is the Swing event thread: a task
// runs at once when called there, and is queued there otherwise.
package net.runelite.client.callback;

import javax.inject.Singleton;
import javax.swing.SwingUtilities;

@Singleton
public class ClientThread
{
	public void invoke(Runnable task)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
		}
		else
		{
			SwingUtilities.invokeLater(task);
		}
	}
}
