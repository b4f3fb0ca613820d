/*
 * Punishes players who quit while still tagged from a fight. Damage events tag both sides through
 * the plugin, which stores a deadline and a cause. When a player without ale.override quits before
 * that deadline, the configured action for the cause runs: the player's inventory and armor drop,
 * their experience drops as orbs, or both. Any other action value only logs to the console.
 */
package com.garnofen.antilogoutescape;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ALEEvents implements Listener {
	public ALEPlugin Plugin;
	
	public ALEEvents(ALEPlugin plug) {
		this.Plugin = plug;
	}
	/**
	 * HIGHEST priority makes this run after lower-priority quit handlers, while the player's
	 * inventory and location are still available.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onLogout(PlayerQuitEvent event) {
		if (!event.getPlayer().hasPermission("ale.override")) {
			if (Plugin.playerTriedEscape(event.getPlayer())) {
				String action = "nothing";
				// The cause is "mob" or "player", and anything but "mob" picks the pvp action.
				String cause =  this.Plugin.playerGetCause(event.getPlayer());
				if (cause == "mob")
					action = this.Plugin.settings.get("action-pvm");
				else
					action = this.Plugin.settings.get("action-pvp");
				Plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ALE] " + event.getPlayer().getName() + " tried to escape from cause " + cause + "!" + "Action:" + action);				
				// The value "nothing", or any unrecognised value, skips both drop blocks and
				// leaves only the console message above.
				if (action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-inv")) {
					// The array copies keep references to the items, so the drop loops still have
					// them after clear() and the armor slots are emptied.
					ItemStack[] stacks = event.getPlayer().getInventory().getContents().clone();
					ItemStack[] armorstacks = event.getPlayer().getInventory().getArmorContents().clone();
					// clear() does not reach the armor slots, so they are emptied one by one
					// below.
					event.getPlayer().getInventory().clear();
					event.getPlayer().getInventory().setBoots(null);
					event.getPlayer().getInventory().setChestplate(null);
					event.getPlayer().getInventory().setHelmet(null);
					event.getPlayer().getInventory().setLeggings(null);
					 
					 for (ItemStack stack: stacks) {
						 if (stack != null)
							 if (stack.getType() != Material.AIR)
								 event.getPlayer().getLocation().getWorld().dropItemNaturally(event.getPlayer().getLocation(), stack);
					 }
					 for (ItemStack stack: armorstacks) {
						 if (stack != null)
							 if (stack.getType() != Material.AIR)
								 event.getPlayer().getLocation().getWorld().dropItemNaturally(event.getPlayer().getLocation(), stack);						
					 }
					Plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping inventory.");
				}	
				// drop-all runs both blocks: items first, then experience.
				if (action.equalsIgnoreCase("drop-all") || action.equalsIgnoreCase("drop-exp")) {
					event.getPlayer().setExp(0);
					int level = event.getPlayer().getLevel();
					// Orb i carries 2i+1 points, so the orbs add up to the level squared. For
					// example, level 3 gives orbs of 1, 3 and 5, for 9 in total. Progress inside
					// the current level was already zeroed by setExp(0) and is not dropped.
					for (int i = 0; i < event.getPlayer().getLevel(); i++) {
						ExperienceOrb orb = event.getPlayer().getLocation().getWorld().spawn(event.getPlayer().getLocation(), ExperienceOrb.class);
						orb.setExperience((2*i)+1);
					}
					// The level is reset only after the loop, because the loop condition reads
					// getLevel() on each pass.
					event.getPlayer().setLevel(0);
					Plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping " + level + " experience.");
				}
			}		
		}
	}
	/**
	 * Both sides of a hit are tagged, so a fight between two players tags each of them with cause
	 * "player". A player's projectile hits for the player who shot it.
	 */
	@EventHandler
	public void injectorFight (EntityDamageByEntityEvent event) {	
		Entity damager = event.getDamager();
		// An arrow or other projectile counts as the player who shot it. A projectile with any
		// other shooter stays a non-player damager.
		if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player)
			damager = (Player) ((Projectile) damager).getShooter();
		// A player who hits a mob is tagged too, with cause "mob".
		if (damager instanceof Player)
			this.Plugin.playerInject((Player) damager, event.getEntity());
		// A player hit by a mob, or by a mob's projectile, is tagged with cause "mob".
		if (event.getEntity() instanceof Player)
			this.Plugin.playerInject((Player) event.getEntity(), damager);
	}
}
