// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.inventory;

import java.util.Arrays;

/** 36 main slots and four armor slots; an empty slot is null. */
public class PlayerInventory {
	private final ItemStack[] contents = new ItemStack[36];
	private final ItemStack[] armor = new ItemStack[4];

	/** A copy of the main slots. */
	public ItemStack[] getContents() {
		return contents.clone();
	}

	/** A copy of the armor slots: helmet, chestplate, leggings, boots. */
	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	/** Puts the item into the first empty main slot; false when there is none. */
	public boolean addItem(ItemStack item) {
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] == null) {
				contents[i] = item;
				return true;
			}
		}
		return false;
	}

	/** Empties the main slots; the armor slots keep their items. */
	public void clear() {
		Arrays.fill(contents, null);
	}

	public void setHelmet(ItemStack item) {
		armor[0] = item;
	}

	public void setChestplate(ItemStack item) {
		armor[1] = item;
	}

	public void setLeggings(ItemStack item) {
		armor[2] = item;
	}

	public void setBoots(ItemStack item) {
		armor[3] = item;
	}
}
