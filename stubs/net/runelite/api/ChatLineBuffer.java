// Stand-in for RuneLite's chat line buffer: the messages of one chat type.
package net.runelite.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatLineBuffer
{
	private final List<MessageNode> lines = new CopyOnWriteArrayList<>();

	void add(MessageNode node)
	{
		lines.add(node);
	}

	public MessageNode[] getLines()
	{
		return lines.toArray(new MessageNode[0]);
	}

	public void removeMessageNode(MessageNode node)
	{
		lines.remove(node);
	}
}
