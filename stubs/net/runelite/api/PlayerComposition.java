// Stand-in for RuneLite's player appearance: here only the item ids of the worn equipment.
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
