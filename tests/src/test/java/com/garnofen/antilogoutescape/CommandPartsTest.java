package com.garnofen.antilogoutescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** The jobs that 001 and 003 offer beyond 002: announcements, kills and blocked commands. */
@RunWith(Parameterized.class)
public class CommandPartsTest extends PartTest {
	@Parameters(name = "{0}")
	public static List<String> parts() {
		return Arrays.asList("001", "003");
	}

	@Test
	public void anEscapeIsBroadcastWhenItsCauseIsAnnounced() throws Exception {
		Game game = start("global-message-pvp=true\nglobal-message-pvm=false\n");
		String out = game.run("join alice", "join bob", "hit alice bob", "quit bob");
		// Both broadcast lines must appear back to back, the notice before the drop report.
		assertTrue(out, out.contains("to everyone: [ALE] bob tried to escape from a PVP fight by logging out!\n"
				+ "to everyone: bob's inventory and experience have been dropped on the ground!\n"));

		// carol's mob escape is not broadcast, yet her experience still drops: the announce keys
		// leave the action alone.
		out = game.run("join carol", "level carol 2", "hit zombie carol", "quit carol");
		assertFalse(out, out.contains("to everyone"));
		assertTrue(out, out.contains("orb: "));
	}

	@Test
	public void aKillTagsTheKillerForTimeoutKill() throws Exception {
		Game game = start("timeout=0\ntimeout-kill=60\n");
		String out = game.run("join alice", "join bob", "join carol", "kill alice bob", "kill zombie carol", "quit alice", "quit bob", "quit carol");
		assertTrue(out, out.contains("Inject extended timeout for alice\n"));
		assertTrue(out, out.contains("alice tried to escape from cause player!"));
		assertFalse(out, out.contains("bob") || out.contains("carol"));
	}

	@Test
	public void aBlockedCommandIsDeniedAndOthersPass() throws Exception {
		Game game = start("action-command=deny\n");
		String out = game.run("join alice", "join bob", "give bob STONE", "hit alice bob", "chat bob /spawn here", "chat bob /list");
		// The notice holds the full command line with its argument; deny cancels the command, so
		// dispatch never answers it, and nothing drops.
		assertTrue(out, out.contains("bob tried to escape by command /spawn here from cause player!Action:deny"));
		assertTrue(out, out.contains("to everyone: The command have been canceled."));
		assertFalse(out, out.contains("Unknown command: spawn") || out.contains("dropped: "));
		// /list is not in the default blocked list, so it reaches dispatch, which knows no such
		// command.
		assertTrue(out, out.contains("to bob: Unknown command: list"));
	}

	@Test
	public void inheritTakesTheActionOfTheCause() throws Exception {
		Game game = start("action-command=inherit\n");
		String out = game.run("join alice", "give alice STONE", "level alice 2", "hit zombie alice", "chat alice /home");
		// inherit takes the action of alice's mob cause, drop-exp by default: orbs drop, items
		// stay, and the command still runs.
		assertTrue(out, out.contains("alice tried to escape by command /home from cause mob!Action:drop-exp"));
		assertFalse(out, out.contains("dropped: "));
		assertTrue(out, out.contains("orb: ") && out.contains("to alice: Unknown command: home"));
	}

	/**
	 * Entries are prefixes in any letter case: one entry needs no comma, spaces around an entry are
	 * ignored, blank entries match nothing, an empty list blocks nothing.
	 */
	@Test
	public void blockedCommandsList() throws Exception {
		Game game = start("action-command=deny\nblocked-commands=/spawn\n");
		// One entry, no comma: /spawnpoint matches as a prefix and /SPAWN in other case, while /tp
		// passes.
		String out = game.run("join alice", "hit zombie alice", "chat alice /spawnpoint", "chat alice /SPAWN", "chat alice /tp");
		assertTrue(out, out.contains("by command /spawnpoint") && out.contains("by command /SPAWN"));
		assertTrue(out, out.contains("Unknown command: tp"));

		// Leading, trailing and double commas give blank entries, and /home carries a leading
		// space; /Home still matches and /list passes.
		game.write("blocked-commands=,/tp, /home,,\n");
		out = game.run("ale", "chat alice /Home", "chat alice /list");
		assertTrue(out, out.contains("by command /Home"));
		assertTrue(out, out.contains("Unknown command: list"));

		game.write("blocked-commands=\n");
		// With an empty list, /spawn reaches dispatch unchanged.
		out = game.run("ale", "chat alice /spawn");
		assertFalse(out, out.contains("tried to escape"));
		assertTrue(out, out.contains("Unknown command: spawn"));
	}

	/** drop-all-exp=true drops the points of every level: 7, 9, 11 and 13 from level 4. */
	@Test
	public void dropAllExpDropsThePointsOfEveryLevel() throws Exception {
		Game game = start("drop-all-exp=true\n");
		String out = game.run("join alice", "level alice 4", "hit zombie alice", "quit alice");
		assertTrue(out, out.contains("orb: 13 points\norb: 11 points\norb: 9 points\norb: 7 points\n"));
		assertEquals(out, 40, Game.orbPoints(out));
	}
}
