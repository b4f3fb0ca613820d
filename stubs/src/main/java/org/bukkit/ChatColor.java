// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), DARK_RED('4'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** The colour code as chat text carries it: the section sign and one character. */
	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
