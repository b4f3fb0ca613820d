/*
 * Holds the plugin's settings and the per-player combat windows, and carries out the drops that
 * punish leaving a window early. Two maps keyed by player name share that state: playerdb holds
 * the time a window ends, and playerdamagerid holds whether it was opened against a player or a
 * mob. The listener registered in onEnable writes both maps through playerInject and reads them
 * through playerTriedEscape and playerGetCause, then calls punishDropInventory or punishDropExp.
 * Settings start with the constructor's values and are loaded from Settings.ini on enable and on
 * any op command.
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
	public static Logger log = Logger.getLogger("minecraft.ale");
	
	/**
	 * Player name to the moment that player's combat window ends, filled by playerInject.
	 */
	public HashMap<String,Calendar> playerdb = new HashMap<String,Calendar>();
	/**
	 * Player name to the cause of the window, player or mob, updated together with playerdb.
	 */
	public HashMap<String,String> playerdamagerid = new HashMap<String,String>();
	
	public SettingsManager settings = new SettingsManager();
	
	/**
	 * Gives every key that the listener and the punish methods read a value before Settings.ini is
	 * parsed.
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

	public void onDisable() {
		
	}

	public void onEnable() {
		log.log(Level.INFO,"Loading ALE ...");
		getServer()
		.getPluginManager()
		.registerEvents(new ALEEvents(this), this);
		
		loadSettings();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// Only ops trigger a reload. Returning true keeps Bukkit from showing the command's usage text.
		if (sender.isOp()) {
			loadSettings();
			sender.sendMessage("[ALE] Reloaded.");
		}
		
		return true;
	}
	
	public void loadSettings() {
		if (!getDataFolder().exists()) { getDataFolder().mkdir(); }
		
		File settingsfile = new File(getDataFolder(),"Settings.ini");
		
		// On a first run the default file is written but not parsed, so the constructor's values
		// stay active until the next reload.
		if (!settingsfile.exists()) {
        	StringBuilder content = new StringBuilder();
        	content.append("#Enabled  true/false\n");
        	content.append("enable=true\n");
        	content.append("#Enable global announcement if a player escapes (PVP)\n");
        	content.append("global-message-pvp=true\n");
        	content.append("#Enable global announcement if a player escapes (PVM)\n");
        	content.append("global-message-pvm=true\n");
        	content.append("#Enable global announcement if a player escapes by command (Without action-command=inherit)\n");
        	content.append("global-message-command=true\n");
        	content.append("#Timeout, the player have to be online after pvp/pvm\n");
        	content.append("timeout=5\n");
        	content.append("#Timeout, the player have to be online after killing another player\n");
        	content.append("timeout-kill=60\n");
        	content.append("#What happens, if a player escapes pvp (nothing ,drop-all, drop-exp, drop-inv)\n");
        	content.append("action-pvp=drop-all\n");
        	content.append("#What happens, if a player escapes fighting against monsters (nothing, drop-all, drop-exp, drop-inv)\n");
        	content.append("action-pvm=drop-exp\n");
        	content.append("#Choose if drop-exp will drop all experience points or only (max) half\n");
        	content.append("drop-all-exp=true\n");
        	content.append("#List all blocked commands here: for example /spawn,/home,/tp\n");
        	content.append("blocked-commands=/spawn,/home,/tp\n");
        	content.append("#What happens, if a player tries to run a blocked command (deny, inherit, nothing, drop-all, drop-exp, drop-inv)\n");
        	content.append("#Inherit will use the PVP/PVM actions.\n");
        	content.append("action-command=inherit\n");
        	try {
        		settingsfile.createNewFile();
        		BufferedWriter out = new BufferedWriter(new FileWriter(settingsfile));
        		
    			out.write(content.toString());
    			out.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        } else {
        	try {
        		FileReader fileReader = new FileReader(settingsfile);
        		BufferedReader reader = new BufferedReader(fileReader);
        		// The whole file is joined back into one string with newline line ends and handed
        		// to readINI in a single call.
        		String output="";
        		String line;
        		while ((line = reader.readLine()) != null) {
        			output += line + "\n";
        		}
        		fileReader.close();
        		
        		settings.readINI(output);
        	} catch (IOException e) {
        		// On a read error the previous settings are kept.
        		e.printStackTrace();
        		return;
        	}
        }
	}
	
	/**
	 * A player with no recorded cause is treated as fighting a player.
	 */
	public String playerGetCause(Player player) {
		String damagerId = playerdamagerid.get(player.getName());
		if (damagerId == null)
			return "player";
		return damagerId;
	}
	
	public boolean playerTriedEscape(Player player) {
		Calendar until = playerdb.get(player.getName());
		if (until == null)
			return false;
		// True only while the current time is before the stored end; an expired entry reads as no
		// window.
		return (Calendar.getInstance().before(until));
	}
	
	public void playerInject(Player player, Entity cause, int timeout) {
		// Only the word false, in any case, stops new windows from opening; windows already stored
		// still count.
		if (settings.get("enable").equalsIgnoreCase("false"))
			return;
		
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.SECOND, timeout);
		
		Calendar existing = playerdb.get(player.getName());
		
		// Windows only lengthen: a hit at t with timeout 5, after a kill window ending at t+60,
		// computes t+5, which is not after t+60, so neither the end nor the cause changes.
		if (existing == null || expiry.after(existing)) {
			playerdb.put(player.getName(), expiry);
			
			// Any non-player cause, including a projectile, is stored as mob.
			if (cause instanceof Player)
				playerdamagerid.put(player.getName(), "player");
			else
				playerdamagerid.put(player.getName(), "mob");
		}
	}
	
	public void punishDropInventory(Player player) {
		// Both arrays are copied before clear() and the armor slots are emptied, so the items can
		// still be dropped afterwards.
		ItemStack[] stacks = player.getInventory().getContents().clone(); 
		ItemStack[] armorstacks = player.getInventory().getArmorContents().clone();
		player.getInventory().clear();
		player.getInventory().setBoots(null);
		player.getInventory().setChestplate(null);
		player.getInventory().setHelmet(null);
		player.getInventory().setLeggings(null);
		
		// Empty slots come back as null or AIR and are skipped; each remaining stack drops at the
		// player's position.
		for (ItemStack stack : stacks)
		{
			if (stack != null && stack.getType() != Material.AIR) {
				player.getLocation().getWorld().dropItemNaturally(player.getLocation(), stack);
			}
		}
		
		for (ItemStack stack : armorstacks)
		{
			if (stack != null && stack.getType() != Material.AIR) {
				player.getLocation().getWorld().dropItemNaturally(player.getLocation(), stack);
			}
		}
		
		getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping inventory.");
	}
	
	public void punishDropExp(Player player) {
		// With drop-all-exp false, progress within the current level is cleared without an orb.
		// One orb is spawned per level with 2i+1 points, for the level squared in total, so level
		// 3 drops 1, 3 and 5, nine points.
		if (settings.get("drop-all-exp").equalsIgnoreCase("false")) {
			player.setExp(0.0f);
			int level = player.getLevel();
			for (int i =0; i < player.getLevel(); i++) {
				ExperienceOrb orb = player.getLocation().getWorld().spawn(player.getLocation(),ExperienceOrb.class);
				orb.setExperience(2 * i + 1);
			}
			player.setLevel(0);
			// level was read before setLevel(0), so the log shows the old level, not the points
			// dropped.
			getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping " + level + " experience. (drop-all-exp: false)");
			return;
		}
		
		int dropinfo=0;
		
		ExperienceOrb orb = player.getLocation().getWorld().spawn(player.getLocation(),ExperienceOrb.class);
		// getExp is the fraction of the current level reached, so multiplying it by the points
		// needed for the next level gives the points earned inside it; half way with 10 needed
		// gives 5.
		orb.setExperience((int)(player.getExp() * player.getExpToLevel()));
		dropinfo+=(int)(player.getExp() * player.getExpToLevel());
		player.setExp(0.0f);
		
		// Stepping down one level at a time and reading getExpToLevel at each lower level drops
		// the points for every level passed; level 2 drops the cost of going from 1 to 2, then
		// from 0 to 1.
		while (player.getLevel() != 0) {
			player.setLevel(player.getLevel()-1);
			int todrop = player.getExpToLevel();
			orb = player.getLocation().getWorld().spawn(player.getLocation(),ExperienceOrb.class);
			orb.setExperience(todrop);
			dropinfo+=todrop;
		}
		
		// dropinfo is the sum of every orb spawned above.
		getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[ALE] Dropping " + dropinfo + " experience. (drop-all-exp: true)");
	}
}
