// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.command;

/** A command that a plug-in declares in its plugin.yml. */
public class Command {
	private final String usage;

	public Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}
}
