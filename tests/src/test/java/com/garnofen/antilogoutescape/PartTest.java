package com.garnofen.antilogoutescape;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.Parameterized.Parameter;

/** A test run against each part's jar in turn (the subclass names the parts), in a new folder. */
public abstract class PartTest {
	@Parameter
	public String part;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Game start(String settingsText) throws Exception {
		return new Game(folder.getRoot(), part, settingsText);
	}
}
