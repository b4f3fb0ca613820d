// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.entity;

/** An arrow or the like; its hit is an entity's hit on behalf of the shooter. */
public class Projectile extends Entity {
	private final Entity shooter;

	public Projectile(Entity shooter) {
		this.shooter = shooter;
	}

	public Entity getShooter() {
		return shooter;
	}
}
