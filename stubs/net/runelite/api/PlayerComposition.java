// Stand-in for RuneLite's player appearance: here only the raw equipment slot values, as the game keeps them:
// 0 for an empty slot, a body part's kit id + 256, or a worn item's id + 512.
package net.runelite.api;

public class PlayerComposition
{
	private final int[] equipmentIds;

	PlayerComposition(int[] equipmentIds)
	{
		this.equipmentIds = equipmentIds;
	}

	public int[] getEquipmentIds()
	{
		return equipmentIds;
	}
}
