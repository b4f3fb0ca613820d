/*
 * Listens for combat, deaths, quits and commands, and turns them into a short combat window per
 * player, plus punishments for leaving that window early. Damage and kill events call playerInject
 * on the plugin to open or extend a player's window and to record whether the last foe was a
 * player or a mob. Quit and command events ask the plugin whether the window is still open and
 * which cause it holds. They then pick an action from the settings, log it to the console,
 * optionally broadcast it, and hand the drops to the plugin's punish methods. Players with the
 * ale.override permission skip both checks.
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

public class ALEEvents implements Listener {
	/**
	 * Shared plugin instance; every handler reads the settings and the per-player combat state
	 * through it.
	 */
	public ALEPlugin Plugin;
	
	public ALEEvents(ALEPlugin plugin)
	{
		this.Plugin = plugin;
	}
	
	/**
	 * Runs at HIGHEST priority among quit handlers. The action comes from action-pvp unless the
	 * recorded cause is mob, and a value such as nothing triggers no drop.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)	
	public void onLogout(PlayerQuitEvent event) {
		if (!event.getPlayer().hasPermission("ale.override") && Plugin.playerTriedEscape(event.getPlayer())) {
			String action = "nothing";
			String cause = Plugin.playerGetCause(event.getPlayer());
			
			if (cause == "mob")
				action = Plugin.settings.get("action-pvm");
			else
				action = Plugin.settings.get("action-pvp");
			
			Plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ALE] " + event.getPlayer().getName() + " tried to escape from cause " + cause + "!" + "Action:" + action);
			
			// pun only records that a fight announcement went out, so the follow-up drop message
			// is broadcast only alongside it; the drops below run either way.
			boolean pun=false;
			if (cause.equals("mob")) {
				if (Plugin.settings.get("global-message-pvm").equalsIgnoreCase("true")) {
					pun=true;
					Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " +
							ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVM fight by logging out!");
				}
			} else {
				if (Plugin.settings.get("global-message-pvp").equalsIgnoreCase("true")) {
					pun=true;
					Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " +
							ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVP fight by logging out!");
				}
			}
			if (pun) {
				if (action.equalsIgnoreCase("drop-all"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory and experience have been dropped on the ground!");
				else if (action.equalsIgnoreCase("drop-inv"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory have been dropped on the ground!");
				else if (action.equalsIgnoreCase("drop-exp"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s experience have been dropped on the ground!");
			}
			
			// drop-all runs both the inventory drop and the experience drop, while drop-inv and
			// drop-exp run one each.
			if (action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-inv"))
				Plugin.punishDropInventory(event.getPlayer());
			if (action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-exp"))
				Plugin.punishDropExp(event.getPlayer());
		}
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		if (!event.getPlayer().hasPermission("ale.override") && Plugin.playerTriedEscape(event.getPlayer())) {
			// An empty list blocks nothing, so a fighting player may run any command.
			if (Plugin.settings.get("blocked-commands").isEmpty())
				return;
			
			String command = event.getMessage().trim();
			
			boolean command_found=false;
			// Entries are matched as prefixes of the trimmed message in any letter case, so "/home"
			// also matches "/Homes". Spaces around an entry are ignored.
			if (Plugin.settings.get("blocked-commands").contains(",")) {
				// Example: with /spawn,/tp,/home a message of /tpa bob matches the /tp entry and
				// stops the loop.
				for (String cmd : Plugin.settings.get("blocked-commands").split(","))
				{
					if (cmd.trim().isEmpty())
						continue;
					
					if (command.toLowerCase().startsWith(cmd.trim().toLowerCase())) {
						command_found=true;
						break;
					}
				}
			} else {
				// With no comma the whole setting is one entry, compared in lower case without
				// trimming.
				command_found = command.toLowerCase().startsWith(Plugin.settings.get("blocked-commands").toLowerCase());
			}
			
			if (!command_found)
				return;
			
			String action = "nothing";
			String cause = Plugin.playerGetCause(event.getPlayer());
			
			// inherit reuses the quit actions by cause; any other value, including deny, applies
			// to every blocked command alike.
			if (Plugin.settings.get("action-command").equalsIgnoreCase("inherit")) {
				if (cause == "mob")
					action = Plugin.settings.get("action-pvm");
				else
					action = Plugin.settings.get("action-pvp");
			} else {
				action = Plugin.settings.get("action-command");
			}
			
			Plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ALE] " + event.getPlayer().getName() + " tried to escape by command " + command + " from cause " + cause + "!" + "Action:" + action);
			
			boolean pun=false;
			// Announcements follow the same split: inherit uses the pvp or pvm message flag, and
			// otherwise global-message-command decides.
			if (Plugin.settings.get("action-command").equalsIgnoreCase("inherit")) {
				if (cause.equals("mob")) {
					if (Plugin.settings.get("global-message-pvm").equalsIgnoreCase("true")) {
						pun=true;
						Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " +
								ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVM fight by running command: " + command);
					}
				} else {
					if (Plugin.settings.get("global-message-pvp").equalsIgnoreCase("true")) {
						pun=true;
						Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " +
								ChatColor.RED + event.getPlayer().getName() + " tried to escape from a PVP fight by running command: " + command);
					}
				}
			} else {
				if (Plugin.settings.get("global-message-command").equalsIgnoreCase("true")) {
					pun=true;
					Plugin.getServer().broadcastMessage(ChatColor.DARK_RED + "[ALE] " +
							ChatColor.RED + event.getPlayer().getName() + " tried to escape from a fight by running command: " + command);
				}
			}
			if (pun) {
				if (action.equalsIgnoreCase("drop-all"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory and experience have been dropped on the ground!");
				else if (action.equalsIgnoreCase("drop-inv"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s inventory have been dropped on the ground!");
				else if (action.equalsIgnoreCase("drop-exp"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + event.getPlayer().getName() + "'s experience have been dropped on the ground!");
				else if (action.equalsIgnoreCase("deny"))
					Plugin.getServer().broadcastMessage(ChatColor.DARK_AQUA + "The command have been canceled.");
			}
			
			if (action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-inv"))
				Plugin.punishDropInventory(event.getPlayer());
			if (action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-exp"))
				Plugin.punishDropExp(event.getPlayer());
			// Cancelling keeps the server from running the command; every other action lets it run
			// after the drops.
			if (action.equalsIgnoreCase("deny")) {
				event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Both sides of a hit get the window. A player hit by a player, or by a player's projectile,
	 * is marked "player", and a player hit by anything else is marked "mob". A non-numeric timeout
	 * setting makes parseInt throw here.
	 */
	@EventHandler
	public void injectorFight(EntityDamageByEntityEvent event) {
		int timeout = Integer.parseInt(Plugin.settings.get("timeout"));
		Entity damager = event.getDamager();
		// A projectile fired by a player counts as that player, so arrows open the same window as
		// melee hits.
		if (damager instanceof Projectile && ((Projectile)damager).getShooter() instanceof Player)
			damager = (Player)((Projectile)damager).getShooter();
		
		if (damager instanceof Player) {
			// The attacker's window records the victim as cause, so hitting a mob marks the
			// attacker with mob and hitting a player marks player.
			Plugin.playerInject((Player)damager,event.getEntity(), timeout);
		}
		if (event.getEntity() instanceof Player) {
			// The victim's cause is the resolved damager; a projectile without a player shooter
			// stays a projectile and is stored as mob.
			Plugin.playerInject((Player)event.getEntity(),damager, timeout);
		}
	}
	
	@EventHandler
	public void injectorKill(PlayerDeathEvent event) {
		Player killer = event.getEntity().getKiller();
		
		if (killer != null) {
			// Read only when there is a killer. Since playerInject keeps the later end time, 60
			// seconds after a kill outlasts the 5 left by the killing hit and replaces it.
			int timeout = Integer.parseInt(Plugin.settings.get("timeout-kill"));
			Plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Inject extended timeout for " + killer.getName());
			Plugin.playerInject(killer, event.getEntity(), timeout);
		}
	}
}
