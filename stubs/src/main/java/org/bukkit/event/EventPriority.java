// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.event;

/** Handlers run in this order, LOWEST first. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
