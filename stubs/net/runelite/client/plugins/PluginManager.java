// Stand-in for RuneLite's plugin manager: starts a plugin and puts it on the event bus, and undoes both.
package net.runelite.client.plugins;

import javax.inject.Inject;
import javax.inject.Singleton;
import net.runelite.client.eventbus.EventBus;

@Singleton
public class PluginManager
{
	@Inject
	private EventBus eventBus;

	public void startPlugin(Plugin plugin) throws Exception
	{
		// This stub runs startUp on the calling thread, unlike RuneLite, which runs it on the
		// Swing event thread.
		plugin.startUp();
		eventBus.register(plugin);
	}

	public void stopPlugin(Plugin plugin) throws Exception
	{
		eventBus.unregister(plugin);
		plugin.shutDown();
	}
}
