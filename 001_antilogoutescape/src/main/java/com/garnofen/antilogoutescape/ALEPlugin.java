/*
 * Plugin entry point that owns the settings and the per-player combat deadlines. The constructor
 * seeds default settings. onEnable registers ALEEvents, then loadSettings overlays Settings.ini,
 * or writes a default file on first run. playerInject records a deadline and cause by player name,
 * which playerTriedEscape and playerGetCause later read. The punish methods drop items and
 * experience at the player's location.
 */
package com.garnofen.antilogoutescape;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ALEPlugin extends JavaPlugin {
	/**
	 * Static so SettingsManager can log through it too.
	 */
	public static Logger log = Logger.getLogger("minecraft.ale");
	/**
	 * Maps a player name to the time until which the player counts as in combat. Entries are only
	 * replaced here, never removed, and an expired one just compares as past.
	 */
	public HashMap<String, Calendar> playerdb = new HashMap<String, Calendar>();
	/**
	 * Maps a player name to "player" or "mob". It is only written together with playerdb.
	 */
	public HashMap<String, String> playerdamagerid = new HashMap<String, String>();
	
	public SettingsManager settings = new SettingsManager();
	
	/**
	 * These values apply whenever the file lacks a key. On first run the file is written but not
	 * read, so global-message-pvm stays false here even though the written file says true, until a
	 * reload or restart.
	 */
	public ALEPlugin() {
		settings.set("enable", "true");
		settings.set("global-message-pvp", "true");
		settings.set("global-message-pvm", "false");
		settings.set("global-message-command", "true");
		settings.set("timeout", "5");
		settings.set("timeout-kill", "60");
		settings.set("action-pvp", "drop-all");
		settings.set("action-pvm", "drop-exp");
		settings.set("drop-all-exp", "true");
		settings.set("blocked-commands", "/spawn,/tp,/home");
		settings.set("action-command", "inherit");
	}
	
	@Override
    public void onDisable() {
    }
	
	@Override
    public void onEnable() {
		log.log(Level.INFO, "Loading ALE ...");
		// Listeners are registered before the settings load, and both happen in this call.
		this.getServer().getPluginManager().registerEvents(new ALEEvents(this), this);
		loadSettings();
    }
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Only ops reload. Returning true keeps Bukkit from also showing the command's usage text.
		if(sender.isOp()) {
			// readINI only adds or overwrites keys, so a key deleted from the file keeps its
			// previous value.
			loadSettings();
			sender.sendMessage("[ALE] Reloaded.");
		}
		return true;
	}
	
	public void loadSettings() {
		if(!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		File settingsfile = new File(getDataFolder(), "Settings.ini");
		// First run writes the template and skips reading it, leaving the constructor defaults in
		// use.
		if(!settingsfile.exists()) {			
			StringBuilder text = new StringBuilder();
			text.append("#Enabled  true/false\n");
			text.append("enable=true\n");
			text.append("#Enable global announcement if a player escapes (PVP)\n");
			text.append("global-message-pvp=true\n");
			text.append("#Enable global announcement if a player escapes (PVM)\n");
			text.append("global-message-pvm=true\n");
			text.append("#Enable global announcement if a player escapes by command (Without action-command=inherit)\n");
			text.append("global-message-command=true\n");
			text.append("#Timeout, the player have to be online after pvp/pvm\n");
			text.append("timeout=5\n");
			text.append("#Timeout, the player have to be online after killing another player\n");
			text.append("timeout-kill=60\n");
			text.append("#What happens, if a player escapes pvp (nothing ,drop-all, drop-exp, drop-inv)\n");
			text.append("action-pvp=drop-all\n");
			text.append("#What happens, if a player escapes fighting against monsters (nothing, drop-all, drop-exp, drop-inv)\n");
			text.append("action-pvm=drop-exp\n");
			text.append("#Choose if drop-exp will drop all experience points or only (max) half\n");
			text.append("drop-all-exp=true\n");
			text.append("#List all blocked commands here: for example /spawn,/home,/tp\n");
			text.append("blocked-commands=/spawn,/home,/tp\n");
			text.append("#What happens, if a player tries to run a blocked command (deny, inherit, nothing, drop-all, drop-exp, drop-inv)\n");
			text.append("#Inherit will use the PVP/PVM actions.\n");
			text.append("action-command=inherit\n");
			
			try {
			  settingsfile.createNewFile();
			  BufferedWriter out = new BufferedWriter(new FileWriter(settingsfile));
			  out.write(text.toString());
			  out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {	
			try {
				FileReader reader = new FileReader(settingsfile);
				
				BufferedReader in = new BufferedReader(reader);
				
				// Lines are rejoined with "\n" because readINI splits on it. An empty file gives
				// "", which readINI rejects without changing any setting.
				String output = "";
				String input;
				while((input = in.readLine()) != null) {
					output += input + "\n";
				}
				
				reader.close();
				
				settings.readINI(output);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Falls back to "player" when nothing was recorded, so an unknown cause is treated as PVP.
	 */
	public String playerGetCause(Player player) {
		String id = playerdamagerid.get(player.getName());
		if(id == null)
			return "player";
		return id;
	}
	
	/**
	 * True only while the stored deadline is still ahead. For example, a hit at 12:00:00 with
	 * timeout 5 sets 12:00:05, so quitting at 12:00:03 counts and quitting at 12:00:06 does not.
	 */
	public boolean playerTriedEscape(Player player) {
		Calendar c = playerdb.get(player.getName());
		if(c == null)
			return false;
		return Calendar.getInstance().before(c);
	}
	
	public void playerInject(Player player, Entity cause, int timeout) {
		// With "enable" false nobody is ever marked, so the quit and command checks never fire.
		if(settings.get("enable").equalsIgnoreCase("false"))
			return;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, timeout);
		Calendar c_exists = playerdb.get(player.getName());
		// Keeps the later deadline, and the cause changes only when the deadline moves. For
		// example, with a kill deadline 60 s ahead, a mob hit with timeout 5 leaves both the
		// deadline and the cause "player" unchanged.
		if(c_exists == null || c.after(c_exists)) {
			playerdb.put(player.getName(), c);
			if(cause instanceof Player)
				playerdamagerid.put(player.getName(), "player");
			else
				playerdamagerid.put(player.getName(), "mob");				
		}
	}
	
	public void punishDropInventory(Player player) {
		punishDropInventory(player, true, true);
	}
	
	public void punishDropInventory(Player player, boolean inv, boolean armor) {
		// The contents are taken before clearing so the loops below still have the items to drop.
		ItemStack[] stacks = player.getInventory().getContents().clone();
		ItemStack[] armorstacks = player.getInventory().getArmorContents().clone();
		if(inv)
			player.getInventory().clear();
		
		if(armor) {
			player.getInventory().setBoots(null);
			player.getInventory().setChestplate(null);
			player.getInventory().setHelmet(null);
			player.getInventory().setLeggings(null);
		}
		if(inv)
		for(ItemStack stack: stacks)
			if(stack != null && stack.getType() != Material.AIR)
				player.getLocation().getWorld().dropItemNaturally(player.getLocation(), stack);
		if(inv)
		for(ItemStack stack: armorstacks)
			if(stack != null && stack.getType() != Material.AIR)
				player.getLocation().getWorld().dropItemNaturally(player.getLocation(), stack);
		getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping inventory.");
	}
	
	public void punishDropExp(Player player) {
		// The "false" branch drops one orb per level worth 2*i+1 points, so level 3 gives orbs of
		// 1, 3 and 5. Progress within the current level is discarded.
		if(settings.get("drop-all-exp").equalsIgnoreCase("false")) {
			player.setExp(0.0F);
			// The level is saved before resetting, for the log line.
			int lv = player.getLevel();
			for(int i=0;i<player.getLevel();i++) {
				player.getLocation().getWorld().spawn(player.getLocation(), ExperienceOrb.class).setExperience(2*i + 1);
			}
			player.setLevel(0);
			getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping " + lv + " experience. (drop-all-exp: false)");
		}
		else {
			int dropinfo = 0;
			
			player.getLocation().getWorld().spawn(player.getLocation(), ExperienceOrb.class).setExperience((int)(player.getExp() * player.getExpToLevel())); //throw the exp that does not belong to one of our levels
			// Must be read before setExp(0) below, which would make the product 0. The dropinfo
			// total is used only for the log message.
			dropinfo += (int)(player.getExp() * player.getExpToLevel());
			
			player.setExp(0.0F);
			while(player.getLevel() != 0) { //throw orbs each level from current to 0
				player.setLevel(player.getLevel() - 1); //we have to decrease level first, because we got exp reserved for the next level!
				int todrop = player.getExpToLevel(); //get the EXP needed to get the level the player is:
				
				player.getLocation().getWorld().spawn(player.getLocation(), ExperienceOrb.class).setExperience(todrop);
				dropinfo += todrop;
			}
			getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping " + dropinfo + " experience. (drop-all-exp: true)");
		}
	}
}
