package com.garnofen.antilogoutescape;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * One part's built jar in plugins/ of a folder of its own, started on the stand-in server as a
 * server starts it, with Settings.ini written first when the test gives one.
 */
class Game {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final StandInServer server;
	final Path settings;

	Game(File folder, String part, String settingsText) throws Exception {
		String name = part + "_antilogoutescape";
		Path plugins = Files.createDirectories(folder.toPath().resolve("plugins"));
		Files.copy(Paths.get(System.getProperty("parts.root"), name, "target", name + ".jar"), plugins.resolve(name + ".jar"));
		settings = plugins.resolve("AntiLogoutEscape").resolve("Settings.ini");
		if (settingsText != null)
			write(settingsText);
		server = new StandInServer(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
		server.start();
	}

	void write(String settingsText) throws IOException {
		Files.createDirectories(settings.getParent());
		Files.writeString(settings, settingsText);
	}

	/** Runs the input lines and returns what they printed. */
	String run(String... lines) {
		printed.reset();
		for (String line : lines)
			server.handle(line);
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** The points of all experience orbs in what was printed. */
	static int orbPoints(String printed) {
		int points = 0;
		for (String line : printed.split("\n"))
			if (line.startsWith("orb: "))
				points += Integer.parseInt(line.split(" ")[1]);
		return points;
	}
}
