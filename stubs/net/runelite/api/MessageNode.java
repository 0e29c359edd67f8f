// Stand-in for RuneLite's chat message.
package net.runelite.api;

public class MessageNode
{
	private final String value;

	MessageNode(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
