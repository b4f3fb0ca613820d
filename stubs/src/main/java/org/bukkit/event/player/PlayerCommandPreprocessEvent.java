// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player's command line, with its leading slash, before the command runs. */
public class PlayerCommandPreprocessEvent {
	private final Player player;
	private final String message;
	private boolean cancelled;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
