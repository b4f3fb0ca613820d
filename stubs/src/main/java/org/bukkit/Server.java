// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	CommandSender getConsoleSender();

	/** Sends the message to everyone and returns how many players got it. */
	int broadcastMessage(String message);
}
