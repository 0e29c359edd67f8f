// Stand-in for RuneLite's hiscore skills.
package net.runelite.client.hiscore;

/**
 * Skills only; RuneLite's enum also lists bosses and activities.
 */
public enum HiscoreSkill
{
	OVERALL, ATTACK, DEFENCE, STRENGTH, HITPOINTS, RANGED, PRAYER, MAGIC, COOKING, WOODCUTTING, FLETCHING,
	FISHING, FIREMAKING, CRAFTING, SMITHING, MINING, HERBLORE, AGILITY, THIEVING, SLAYER, FARMING, RUNECRAFT,
	HUNTER, CONSTRUCTION;

	public String getName()
	{
		return name().charAt(0) + name().substring(1).toLowerCase();
	}
}
