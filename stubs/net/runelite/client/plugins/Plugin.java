// Stand-in for RuneLite's plugin base class: the life-cycle calls the plugin manager makes.
package net.runelite.client.plugins;

public abstract class Plugin
{
	protected void startUp() throws Exception
	{
	}

	protected void shutDown() throws Exception
	{
	}
}
