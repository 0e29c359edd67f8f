// Stand-in for RuneLite's item manager: GE prices, names and High Alchemy prices from stubs/data/items.txt,
// a line per item: "id,gePrice,haPrice,name".
// As in the client, item definitions are read on the client thread only.
package net.runelite.client.game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.inject.Singleton;
import javax.swing.SwingUtilities;
import net.runelite.api.ItemComposition;

@Singleton
public class ItemManager
{
	private String[] item(int itemId)
	{
		try
		{
			for (String line : Files.readAllLines(Paths.get("stubs/data/items.txt")))
			{
				String[] parts = line.split(",", 4);
				if (Integer.parseInt(parts[0]) == itemId)
				{
					return parts;
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return new String[]{String.valueOf(itemId), "0", "0", "null"};
	}

	public int getItemPrice(int itemId)
	{
		return Integer.parseInt(item(itemId)[1]);
	}

	public ItemComposition getItemComposition(int itemId)
	{
		assert SwingUtilities.isEventDispatchThread() : "getItemComposition must be called on the client thread";
		String[] item = item(itemId);
		return new ItemComposition(item[3], Integer.parseInt(item[2]));
	}
}
