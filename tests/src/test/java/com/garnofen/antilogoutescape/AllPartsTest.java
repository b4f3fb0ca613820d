package com.garnofen.antilogoutescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** The jobs that every part offers, run against each part's jar in turn. */
@RunWith(Parameterized.class)
public class AllPartsTest extends PartTest {
	@Parameters(name = "{0}")
	public static List<String> parts() {
		return Arrays.asList("001", "002", "003");
	}

	@Test
	public void firstStartWritesSettings() throws Exception {
		Game game = start(null);
		String written = Files.readString(game.settings);
		// The newlines around each key and value keep longer keys or values from matching.
		assertTrue(written, written.contains("\ntimeout=5\n") && written.contains("\naction-pvp=drop-all\n"));
	}

	/** drop-inv drops the items and no experience; nothing drops neither. */
	@Test
	public void laterStartReadsTheKeysInSettings() throws Exception {
		// Settings text ends in a newline, as readINI loads nothing from a text without one.
		Game game = start("action-pvp=drop-inv\naction-pvm=nothing\n");
		// Level 2 would make dropped experience show as orb lines; none shows under drop-inv.
		String out = game.run("join alice", "join bob", "give bob STONE 3", "level bob 2", "hit alice bob", "quit bob");
		assertTrue(out, out.contains("Action:drop-inv\n"));
		assertTrue(out, out.contains("dropped: STONE x3"));
		assertFalse(out, out.contains("orb: "));

		out = game.run("join carol", "give carol STONE", "level carol 2", "hit zombie carol", "quit carol");
		assertTrue(out, out.contains("carol tried to escape from cause mob!Action:nothing"));
		assertFalse(out, out.contains("dropped: ") || out.contains("orb: "));
	}

	@Test
	public void aleReloadsSettingsForAnOpOnly() throws Exception {
		Game game = start(null);
		game.write("action-pvp=nothing\n");
		// bob is no op: /ale neither reloads nor answers him, so drop-all still holds.
		String out = game.run("join alice", "join bob", "chat bob /ale", "hit alice bob", "quit bob");
		assertFalse(out, out.contains("Reloaded") || out.contains("to bob: "));
		assertTrue(out, out.contains("Action:drop-all"));

		out = game.run("ale", "join carol", "hit alice carol", "quit carol");
		// The console, an op, reloads first; its next line is already carol's escape notice.
		assertTrue(out, out.startsWith("to console: [ALE] Reloaded.\nto console: [ALE] carol"));
		assertTrue(out, out.contains("carol tried to escape from cause player!Action:nothing"));
	}

	@Test
	public void aHitTagsBothSidesAsPlayerOrMob() throws Exception {
		Game game = start(null);
		String out = game.run("join alice", "join bob", "give bob STONE 3", "wear bob IRON_HELMET", "join carol", "give carol STONE",
				"level carol 3", "hit alice bob", "hit zombie carol", "quit alice", "quit bob", "quit carol");
		assertTrue(out, out.contains("alice tried to escape from cause player!Action:drop-all"));
		assertTrue(out, out.contains("bob tried to escape from cause player!Action:drop-all"));
		assertTrue(out, out.contains("dropped: STONE x3\ndropped: IRON_HELMET x1\n"));
		// No action-pvm is set, so drop-exp is the default for mobs, and carol's STONE stays.
		assertTrue(out, out.contains("carol tried to escape from cause mob!Action:drop-exp"));
		assertFalse(out, out.contains("dropped: STONE x1"));
		assertTrue(out, Game.orbPoints(out) > 0);

		// bob returns as the same Player object, so a helmet left in his armor would drop again;
		// shoot tags the shooter dave like a direct hitter.
		out = game.run("join bob", "hit alice bob", "quit bob", "join dave", "join erin", "shoot dave erin", "quit dave", "quit erin");
		assertFalse(out, out.contains("IRON_HELMET"));
		assertTrue(out, out.contains("dave tried to escape from cause player!") && out.contains("erin tried to escape from cause player!"));
	}

	@Test
	public void untaggedOverriddenOrExpiredPlayersGetNothing() throws Exception {
		Game game = start(null);
		// alice was never hit, bob holds ale.override, and carol is tagged though she only dealt
		// the hit.
		String out = game.run("join alice", "give alice STONE", "quit alice", "join bob ale.override", "give bob STONE",
				"hit zombie bob", "quit bob", "join carol", "give carol STONE", "hit carol zombie", "quit carol");
		assertFalse(out, out.contains("alice") || out.contains("bob") || out.contains("dropped: "));
		assertTrue(out, out.contains("carol tried to escape"));

		game.write("timeout=0\n");
		// ale runs first so timeout=0 holds when dave is hit.
		out = game.run("ale", "join dave", "give dave STONE", "hit zombie dave", "quit dave");
		assertFalse(out, out.contains("dave") || out.contains("dropped: "));
	}

	@Test
	public void enableFalseSetsNoNewTagButAnExistingTagCounts() throws Exception {
		Game game = start(null);
		game.run("join alice", "join bob", "hit zombie alice");
		game.write("enable=false\n");
		// alice's tag from before the reload still counts; bob's hit after it sets none.
		String out = game.run("ale", "hit zombie bob", "quit alice", "quit bob");
		assertTrue(out, out.contains("alice tried to escape"));
		assertFalse(out, out.contains("bob"));
	}

	/** 001 and 003 only ever extend a tag; in 002 each hit restarts it. */
	@Test
	public void aShortHitAfterALongTag() throws Exception {
		Game game = start("timeout=60\n");
		game.run("join alice", "hit zombie alice");
		game.write("timeout=0\n");
		String out = game.run("ale", "hit zombie alice", "quit alice");
		// The first tag runs 60 seconds; 001 and 003 keep it past the zero-length second hit,
		// while 002 replaces it, so only 002 reports nothing.
		assertEquals(out, !part.equals("002"), out.contains("alice tried to escape"));
	}

	/** drop-all-exp=false in 001 and 003, and 002's only rule: one orb of 2i+1 a level, level² in all. */
	@Test
	public void dropExpWithoutAllExpDropsTheLevelSquared() throws Exception {
		Game game = start("drop-all-exp=false\n");
		String out = game.run("join alice", "level alice 4", "hit zombie alice", "quit alice");
		// Rising order, i = 0 first: level 4 gives 1, 3, 5, 7, summing to 16.
		assertTrue(out, out.contains("orb: 1 points\norb: 3 points\norb: 5 points\norb: 7 points\n"));
		assertEquals(out, 16, Game.orbPoints(out));
	}
}
