// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.event;

public interface Listener {
}
