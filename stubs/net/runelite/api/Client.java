// Stand-in for RuneLite's game client: the canvas, sound effects (printed, not played) and the chat buffers.
package net.runelite.api;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.inject.Singleton;

@Singleton
public class Client
{
	private final Map<Integer, ChatLineBuffer> chatLineMap = new ConcurrentHashMap<>();
	private Component canvas;

	public void setCanvas(Component canvas)
	{
		this.canvas = canvas;
	}

	public Component getCanvas()
	{
		return canvas;
	}

	public int getCanvasWidth()
	{
		return canvas == null ? 0 : canvas.getWidth();
	}

	public int getCanvasHeight()
	{
		return canvas == null ? 0 : canvas.getHeight();
	}

	public void playSoundEffect(int id, int volume)
	{
		System.out.println("Playing sound effect " + id + " at volume " + volume);
	}

	public Map<Integer, ChatLineBuffer> getChatLineMap()
	{
		return chatLineMap;
	}

	/** a line typed in the chat box, added to the public chat buffer */
	public void addChatMessage(String message)
	{
		chatLineMap.computeIfAbsent(0, k -> new ChatLineBuffer()).add(new MessageNode(message));
		refreshChat();
	}

	public void refreshChat()
	{
		if (canvas != null)
		{
			canvas.repaint();
		}
	}
}
