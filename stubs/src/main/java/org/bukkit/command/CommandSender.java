// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.command;

public interface CommandSender {
	boolean isOp();

	void sendMessage(String message);
}
