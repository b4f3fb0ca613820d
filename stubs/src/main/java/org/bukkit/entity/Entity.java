// Stand-in for the Bukkit API, which no registry here serves: only the members the parts call.
package org.bukkit.entity;

/** Any entity; one that is no Player stands for a mob. */
public class Entity {
}
