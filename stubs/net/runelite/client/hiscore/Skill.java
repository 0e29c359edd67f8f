// Stand-in for RuneLite's hiscore entry of one skill.
package net.runelite.client.hiscore;

public class Skill
{
	private final int level;
	private final long experience;

	public Skill(int level, long experience)
	{
		this.level = level;
		this.experience = experience;
	}

	public int getLevel()
	{
		return level;
	}

	public long getExperience()
	{
		return experience;
	}
}
