/*
 * Marks players as in combat for a number of seconds and punishes them if they quit or run a
 * blocked command while still marked. Damage events mark both sides through Plugin.playerInject
 * with the "timeout" setting, and a player kill marks the killer with "timeout-kill". The quit and
 * command handlers ask Plugin.playerTriedEscape and choose an action from the settings by the
 * stored cause ("mob" or otherwise). They then log to the console, broadcast if enabled and call
 * the drop punishments. Players with ale.override skip both checks.
 */
package com.garnofen.antilogoutescape;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ALEEvents implements Listener
{
	/**
	 * Holds the settings and the per-player combat state that every handler here reads or updates.
	 */
	public ALEPlugin Plugin;
	
	public ALEEvents(ALEPlugin plug) {
		this.Plugin = plug;
	}
	
	/**
	 * Runs after lower-priority quit listeners, while the player still has their inventory and
	 * location, so drops land where they logged out.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
    public void onLogout(PlayerQuitEvent event) {
		if(!event.getPlayer().hasPermission("ale.override") && Plugin.playerTriedEscape(event.getPlayer())) {
			String action = "nothing";
			String cause = Plugin.playerGetCause(event.getPlayer());
			// Any cause other than "mob", including the "player" default from playerGetCause, uses
			// the PVP action.
			if(cause.equals("mob"))
					action = Plugin.settings.get("action-pvm");
			else
					action = Plugin.settings.get("action-pvp");
			Plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ALE] " + event.getPlayer().getName() + " tried to escape from cause " + cause + "!" + "Action:" + action);
			// The pun flag only decides whether the outcome is also announced. The action below
			// runs whether or not the broadcast is enabled.
			boolean pun = false;
			if(cause.equals("mob")) {
				if(Plugin.settings.get("global-message-pvm").equalsIgnoreCase("true")) {
					pun = true;
					Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " + ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVM fight by logging out!");
				}
			}
			else {
				if(Plugin.settings.get("global-message-pvp").equalsIgnoreCase("true")) {
					pun = true;
					Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " + ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVP fight by logging out!");
				}
			}
			if(pun) {
				if(action.equalsIgnoreCase("drop-all"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory and experience have been dropped on the ground!");
				else if(action.equalsIgnoreCase("drop-inv"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory have been dropped on the ground!");
				else if(action.equalsIgnoreCase("drop-exp"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s experience have been dropped on the ground!");
			}
			// "drop-all" passes both checks, so the inventory drops first and then experience.
			// "nothing" or any unknown value matches neither check and does nothing.
			if(action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-inv")) {
				Plugin.punishDropInventory(event.getPlayer());
			}
			if(action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-exp")) {
				Plugin.punishDropExp(event.getPlayer());
			}
		}
    }
	
	@EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
		// Uses the same gate as quitting: the player must lack ale.override and still be inside
		// their combat deadline.
		if(!event.getPlayer().hasPermission("ale.override") && Plugin.playerTriedEscape(event.getPlayer())) {
			// An empty list blocks no command, so the player may run anything.
			if (Plugin.settings.get("blocked-commands").isEmpty()) {
				return;
			}
			// The message keeps its leading slash and arguments, so entries need the slash. For
			// example, "/home bed" matches the entry "/home".
			String command = event.getMessage().trim();
			boolean command_found = false;
			// With commas, each entry is trimmed and blank ones are skipped. For example, "/spawn,
			// /tp," checks "/spawn" and "/tp".
			if (Plugin.settings.get("blocked-commands").contains(","))
			for (String cmd : Plugin.settings.get("blocked-commands").split(",")) {
				if (!cmd.trim().isEmpty() && command.toLowerCase().startsWith(cmd.trim().toLowerCase())) {
					command_found = true;
					break;
				}
			}
			else {
				// With a single entry, the whole setting is the prefix. Matching is by prefix, so
				// "/tp" also catches "/tpa". Letter case does not matter, as for the commands themselves.
				command_found = command.toLowerCase().startsWith(Plugin.settings.get("blocked-commands").toLowerCase());
			}
			if (!command_found) {
				return;
			}
			String action = "nothing";
			String cause = Plugin.playerGetCause(event.getPlayer());
			// "inherit" reuses the PVP or PVM action by cause. Any other value is used directly
			// and may also be "deny", which only this handler understands.
			if (Plugin.settings.get("action-command").equalsIgnoreCase("inherit")) {
				if(cause.equals("mob"))
						action = Plugin.settings.get("action-pvm");
				else
						action = Plugin.settings.get("action-pvp");
			}
			else {
				action = Plugin.settings.get("action-command");
			}
			Plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ALE] " + event.getPlayer().getName() + " tried to escape by command " + command + " from cause " + cause + "!" + "Action:" + action);
			boolean pun = false;
			// With "inherit", the PVP and PVM broadcast switches apply. Otherwise only
			// global-message-command decides.
			if (Plugin.settings.get("action-command").equalsIgnoreCase("inherit")) {
				if(cause.equals("mob")) {
					if(Plugin.settings.get("global-message-pvm").equalsIgnoreCase("true")) {
						pun = true;
						Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " + ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVM fight by running command: " + command);
					}
				}
				else {
					if(Plugin.settings.get("global-message-pvp").equalsIgnoreCase("true")) {
						pun = true;
						Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " + ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVP fight by running command: " + command);
					}
				}
			}
			else if(Plugin.settings.get("global-message-command").equalsIgnoreCase("true")) {
				pun = true;
				Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " + ChatColor.RED + event.getPlayer().getName() + " tried to escape from a fight by running command: " + command);
			}
			if(pun) {
				if(action.equalsIgnoreCase("drop-all"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory and experience have been dropped on the ground!");
				else if(action.equalsIgnoreCase("drop-inv"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory have been dropped on the ground!");
				else if(action.equalsIgnoreCase("drop-exp"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s experience have been dropped on the ground!");
				else if(action.equalsIgnoreCase("deny"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + "The command have been canceled.");
			}
			if(action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-inv")) {
				Plugin.punishDropInventory(event.getPlayer());
			}
			if(action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-exp")) {
				Plugin.punishDropExp(event.getPlayer());
			}
			// Only "deny" stops the command. With the drop actions the punishment happens and the
			// command still runs.
			if(action.equalsIgnoreCase("deny")) {
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void injectorFight(EntityDamageByEntityEvent event) {
		// Read on every hit. A non-numeric value makes parseInt throw a NumberFormatException.
		int timeout = Integer.parseInt(Plugin.settings.get("timeout"));
		// A player's arrow or other projectile hits for the player who shot it.
		Entity damager = event.getDamager();
		if(damager instanceof Projectile && ((Projectile)damager).getShooter() instanceof Player)
			damager = (Player)((Projectile)damager).getShooter();
        // The attacker is marked with the victim as cause, so hitting a mob gives cause "mob". The
        // victim is marked with the damager, which stays the projectile when a non-player shot it,
        // so that also counts as "mob". Player against player marks both as "player".
        if(damager instanceof Player)
        	Plugin.playerInject((Player)damager, event.getEntity(), timeout);
        if(event.getEntity() instanceof Player)
        	Plugin.playerInject((Player)event.getEntity(), damager, timeout);
	}
	@EventHandler
	public void injectorKill(PlayerDeathEvent event) {
		// getKiller is null unless another player made the kill, so only player kills extend the
		// deadline.
		Player killer = event.getEntity().getKiller();
		if(killer != null) {
			// The longer kill timeout (60 by default) replaces a shorter deadline, but
			// playerInject never shortens a later one already stored.
			int timeout = Integer.parseInt(Plugin.settings.get("timeout-kill"));
			Plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Inject extended timeout for " + killer.getName());
			Plugin.playerInject(killer, event.getEntity(), timeout);
		}
	}
}
