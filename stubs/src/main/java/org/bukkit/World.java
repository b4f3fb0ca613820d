// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.inventory.ItemStack;

/** The world reports what appears on the ground to the given sink, one line each. */
public class World {
	private final Consumer<String> seen;

	public World(Consumer<String> seen) {
		this.seen = seen;
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		seen.accept("dropped: " + item.getType() + " x" + item.getAmount());
	}

	/** Only experience orbs are ever spawned by the parts. */
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		if (type != ExperienceOrb.class)
			throw new IllegalArgumentException("cannot spawn " + type.getSimpleName());
		return type.cast(new ExperienceOrb(seen));
	}
}
