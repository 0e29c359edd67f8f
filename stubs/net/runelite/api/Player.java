// Stand-in for RuneLite's player in view.
package net.runelite.api;

/**
 * A class here; RuneLite's Player is an interface.
 */
public class Player
{
	private final String name;
	private final PlayerComposition composition;

	Player(String name, PlayerComposition composition)
	{
		this.name = name;
		this.composition = composition;
	}

	public String getName()
	{
		return name;
	}

	public PlayerComposition getPlayerComposition()
	{
		return composition;
	}
}
