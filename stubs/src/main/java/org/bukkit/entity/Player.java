// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.entity;

import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final boolean op;
	private final Set<String> permissions;
	private final Location location;
	private final Consumer<String> messages;
	private final PlayerInventory inventory = new PlayerInventory();
	private float exp;
	private int level;
	private Player killer;

	public Player(String name, boolean op, Set<String> permissions, Location location, Consumer<String> messages) {
		this.name = name;
		this.op = op;
		this.permissions = permissions;
		this.location = location;
		this.messages = messages;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean isOp() {
		return op;
	}

	/** Only the permissions given when the player joined. */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		messages.accept(message);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Location getLocation() {
		return location;
	}

	/** Progress toward the next level, from 0 to 1. */
	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** The points it takes to go from the current level to the next one. */
	public int getExpToLevel() {
		if (level <= 15)
			return 2 * level + 7;
		if (level <= 30)
			return 5 * level - 38;
		return 9 * level - 158;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
