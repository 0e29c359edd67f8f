// Stand-in for RuneLite's hiscore client: reads stubs/data/hiscores/NAME.txt (lower case), a line per skill:
// "Attack 99 13034431". An unknown name gives no result, as the hiscores do.
package net.runelite.client.hiscore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import javax.inject.Singleton;

@Singleton
public class HiscoreClient
{
	public HiscoreResult lookup(String username) throws IOException
	{
		Path file = Paths.get("stubs/data/hiscores", username.toLowerCase(Locale.ROOT) + ".txt");
		if (!Files.isRegularFile(file))
		{
			return null;
		}
		Map<HiscoreSkill, Skill> skills = new EnumMap<>(HiscoreSkill.class);
		for (String line : Files.readAllLines(file))
		{
			String[] parts = line.trim().split("\\s+");
			skills.put(HiscoreSkill.valueOf(parts[0].toUpperCase(Locale.ROOT)),
				new Skill(Integer.parseInt(parts[1]), Long.parseLong(parts[2])));
		}
		return new HiscoreResult(username, skills);
	}
}
