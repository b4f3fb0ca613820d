/*
 * Keeps settings as string pairs. readINI overwrites entries from "key=value" lines, skips lines
 * starting with "#" and logs each pair it stores.
 */
package com.garnofen.antilogoutescape;

import java.util.HashMap;
import java.util.logging.Level;

public class SettingsManager {
	public HashMap<String, String> settings = new HashMap<String, String>();
	
	public void set(String key, String value) {
		settings.put(key, value);
	}
	
	public String get(String key) {
		return settings.get(key);
	}
	
	public void readINI(String ini) {
		if(ini != null && ini.contains("\n")) {
			for(String dat: ini.split("\\n")) {
				if(dat != null && dat.contains("=") && !dat.startsWith("#")) {
					// Splitting on every "=" keeps only the text up to the second "=". "key="
					// yields an empty value, and keys are not trimmed.
					String[] cell = dat.split("=");
					String key = cell[0];
					String value = "";
					if(cell.length >= 2)
						value = cell[1];
					ALEPlugin.log.log(Level.INFO, "[ALE] " + key + "=" + value);
					settings.put(key, value.replace("\r", ""));
				}
			}
			ALEPlugin.log.log(Level.INFO, "SettingsManager successfully loaded INI");
		}
		else {
			ALEPlugin.log.log(Level.INFO, "SettingsManager could not load INI");
		}
	}
}
