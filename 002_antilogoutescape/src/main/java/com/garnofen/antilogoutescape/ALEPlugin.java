/*
 * Keeps fight tags per player name and loads the plugin's settings. Each tag is a deadline
 * together with a cause, "player" or "mob", and playerInject writes both at once. ALEEvents calls
 * playerInject on damage, then asks playerTriedEscape and playerGetCause when a player quits. The
 * settings start from the constructor's defaults. loadSettings runs at enable and on an op's
 * command, and either writes a default Settings.ini or reads the existing file.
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

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ALEPlugin extends JavaPlugin {
	public static Logger log = Logger.getLogger("minecraft.ale");
	/**
	 * Maps a player name to the time until which quitting counts as an escape. Each new hit
	 * replaces the entry, so the timeout restarts.
	 */
	public HashMap<String, Calendar> playerdb = new HashMap<String, Calendar>();
	/**
	 * Holds the cause of the most recent tag for each player name.
	 */
	public HashMap<String, String> playerdamagerid = new HashMap<String, String>();
	public SettingsManager settings = new SettingsManager();
	
	public ALEPlugin() {
		this.settings.set("enable", "true");
		this.settings.set("timeout", "5");
		this.settings.set("action-pvp", "drop-all");
		this.settings.set("action-pvm", "drop-exp");
		
	}
	@Override
	public void onDisable() {

	}
	@Override
	public void onEnable() {
		log.log(Level.INFO, "Loading ALE ...");
		getServer().getPluginManager().registerEvents(new ALEEvents(this), this);
		loadSettings();
	}	
	   public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	    	// A non-op gets no reply. Returning true in every case keeps Bukkit from sending the
	    	// usage text.
	    	if(sender.isOp())
	    	{
	    		this.loadSettings();
	    		sender.sendMessage("[ALE] Reloaded.");
	    	}	    	
			return true;	    	
	    }
	
	public void loadSettings() {
		if (!this.getDataFolder().exists())
			this.getDataFolder().mkdir();
		File settingsfile = new File(this.getDataFolder(), "Settings.ini");
		// When the file is missing, the default text is written and the in-memory values stay the
		// constructor defaults, which match it.
		if (!settingsfile.exists()) {
			StringBuilder settingsText = new StringBuilder();
			settingsText.append("#Enabled  true/false\n");
			settingsText.append("enable=true\n");
			settingsText.append("#Timeout, the player have to be online after pvp/pvm\n");
			settingsText.append("timeout=5\n");
			settingsText.append("#What happens, if a player escapes pvp (nothing ,drop-all, drop-exp, drop-inv)\n");
			settingsText.append("action-pvp=drop-all\n");
			settingsText.append("#What happens, if a player escapes fighting against monsters (nothing, drop-all, drop-exp, drop-inv)\n");
			settingsText.append("action-pvm=drop-exp\n");			
			try {
				settingsfile.createNewFile();
				BufferedWriter writer = new BufferedWriter(new FileWriter(settingsfile));
				writer.write(settingsText.toString());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		} else
		{
			try {
				FileReader fileReader = new FileReader(settingsfile);
				BufferedReader reader = new BufferedReader(fileReader);
				String input;
				String output = "";
				// The lines are joined back with "\n" so readINI gets the whole file as one
				// string.
				while ((input = reader.readLine()) != null)
					output += input + "\n";
				fileReader.close();
				settings.readINI(output);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
	}	
	
	public String playerGetCause (Player player) {
		 String damagerId = playerdamagerid.get(player.getName());
		 if (damagerId == null)
			 return "player";
		 return damagerId;
	 }	
	
	public boolean playerTriedEscape(Player player) {
		Calendar c = this.playerdb.get(player.getName());
		if (c == null)
			return false;
		// This is true only while the current time is strictly before the deadline. With timeout 5
		// and a hit at second 0, a quit at second 4 is an escape, while a quit at second 5 is not.
		return Calendar.getInstance().before(c);		

	}
	
	public void playerInject (Player player, Entity cause) {
		 // Only the value "false", in any case, turns tagging off. Tags that already exist still
		 // count when the player quits.
		 if (this.settings.get("enable").equalsIgnoreCase("false"))
			 return;		 
		 Calendar c = Calendar.getInstance();
		 // A timeout that is not an integer makes parseInt throw NumberFormatException before
		 // anything is stored.
		 c.add(Calendar.SECOND, Integer.parseInt(this.settings.get("timeout")));
		 this.playerdb.put(player.getName(), c);
		 // Any entity that is not a player counts as "mob".
		 if (cause instanceof Player)
			 playerdamagerid.put(player.getName(), "player");
		 else
			 playerdamagerid.put(player.getName(), "mob");
	 }		
	
}
