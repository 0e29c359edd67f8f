/*
 * Clears saved item charges from the plugin's config group, either every per-item charge key or
 * only the coal bag key.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusPlugin;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.client.config.ConfigManager;

/** Saved item charges: config keys "charges.<itemId>", and "coalBag" for the coal bag. */
@Singleton
public class ItemCharges
{
	private static final String PREFIX = EssentialsPlusPlugin.CONFIG_GROUP + ".";

	@Inject
	private ConfigManager configManager;

	public void resetAllTracked()
	{
		// getConfigurationKeys returns whole keys with the group in front, e.g.
		// "<group>.charges.<itemId>", while unsetConfiguration takes the group separately, so
		// PREFIX's length is cut off to leave "charges.<itemId>".
		for (String key : configManager.getConfigurationKeys(PREFIX + "charges."))
		{
			configManager.unsetConfiguration(EssentialsPlusPlugin.CONFIG_GROUP, key.substring(PREFIX.length()));
		}
	}

	public void resetCoalBag()
	{
		configManager.unsetConfiguration(EssentialsPlusPlugin.CONFIG_GROUP, "coalBag");
	}
}
