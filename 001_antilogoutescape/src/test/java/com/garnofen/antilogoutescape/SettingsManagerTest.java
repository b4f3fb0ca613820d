/*
 * Checks how SettingsManager.readINI turns text into key-value pairs: a line starting with #
 * stores nothing, a trailing carriage return is cut from the value, an empty value stays the empty
 * string, and a text with no newline at all loads nothing.
 */
package com.garnofen.antilogoutescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** readINI, which all three parts read Settings.ini with. */
public class SettingsManagerTest {
	@Test
	public void readINISkipsCommentsStripsCRAndKeepsEmptyValues() {
		SettingsManager settings = new SettingsManager();
		settings.readINI("#timeout=9\ntimeout=3\r\naction-pvp=\n");
		assertNull(settings.get("#timeout"));
		assertEquals("3", settings.get("timeout"));
		assertEquals("", settings.get("action-pvp"));
	}

	@Test
	public void readINILoadsNothingFromATextWithoutNewline() {
		SettingsManager settings = new SettingsManager();
		settings.readINI("timeout=3");
		assertTrue(settings.settings.isEmpty());
	}
}
