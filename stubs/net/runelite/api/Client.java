// Stand-in for RuneLite's game client: the canvas, sound effects (printed, not played), the chat buffers
// and the players in view, read from stubs/data/players.txt ("Name|slot,slot,...", raw slot values).
package net.runelite.api;

import java.awt.Component;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

	public List<Player> getPlayers()
	{
		List<Player> players = new ArrayList<>();
		try
		{
			for (String line : Files.readAllLines(Paths.get("stubs/data/players.txt")))
			{
				String[] parts = line.split("\\|");
				int[] ids = Arrays.stream(parts[1].split(",")).mapToInt(id -> Integer.parseInt(id.trim())).toArray();
				players.add(new Player(parts[0].trim(), new PlayerComposition(ids)));
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return players;
	}
}
