// Stand-in for RuneLite's item definition: name and High Alchemy price.
package net.runelite.api;

public class ItemComposition
{
	private final String name;
	private final int haPrice;

	public ItemComposition(String name, int haPrice)
	{
		this.name = name;
		this.haPrice = haPrice;
	}

	public String getName()
	{
		return name;
	}

	public int getHaPrice()
	{
		return haPrice;
	}
}
