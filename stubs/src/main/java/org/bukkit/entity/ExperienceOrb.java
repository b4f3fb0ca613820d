// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.entity;

import java.util.function.Consumer;

public class ExperienceOrb extends Entity {
	private final Consumer<String> seen;

	public ExperienceOrb(Consumer<String> seen) {
		this.seen = seen;
	}

	/** Gives the orb its points; the world then shows it. */
	public void setExperience(int points) {
		seen.accept("orb: " + points + " points");
	}
}
