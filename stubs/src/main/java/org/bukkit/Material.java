// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, DIAMOND_SWORD, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS
}
