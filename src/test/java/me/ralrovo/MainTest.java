package me.ralrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.Sender;

/** Runs the plug-in as the stand-in server loads it, through plugin.yml, and hands it typed commands. */
class MainTest {
	/**
	 * Expected refusal for a sender lacking the command's permission; the § pairs are colour
	 * codes.
	 */
	static final String NOT_PERMITTED = "§cYou are not permitted to use this command.";

	/**
	 * JUnit gives each test its own empty folder, so config.yml and spydata.yml never carry over
	 * between tests.
	 */
	@TempDir
	File plugins;
	StandInServer server;

	@BeforeEach
	void start() throws Exception {
		// A new server clears the static online-player map, so players joined by an earlier test
		// are gone.
		server = new StandInServer();
		server.load(getClass().getClassLoader(), plugins);
	}

	File data(String name) {
		return new File(plugins, "RalroVo/" + name);
	}

	/**
	 * A key never written gives false, because the stub's getBoolean is true only for a stored
	 * Boolean true.
	 */
	boolean spyFlag(String player) {
		return YamlConfiguration.loadConfiguration(data("spydata.yml")).getBoolean(player);
	}

	/**
	 * Clearing first leaves only the replies to this one line in the returned list.
	 */
	List<String> type(Sender sender, String line) {
		sender.received.clear();
		server.dispatch(sender, line);
		return sender.received;
	}

	@Test
	void startPrintsBannerAndWritesConfigAndSpyData() throws Exception {
		// The plug-in is loaded a second time here because only this load's output is captured;
		// the finally restores standard output even if loading throws.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			server.load(getClass().getClassLoader(), plugins);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("RalroVo v2.2 started!"));
		assertTrue(data("config.yml").isFile());
		assertTrue(data("spydata.yml").isFile());
	}

	@Test
	void jcspySetsOwnFlag() {
		Sender alice = server.join("alice", "jc.admin");
		assertEquals(List.of("§7[JC]§4Spy§a enabled"), type(alice, "/jcspy on"));
		assertTrue(spyFlag("alice"));
		assertEquals(List.of("§7[JC]§4Spy§c disabled"), type(alice, "/jcspy off"));
		assertFalse(spyFlag("alice"));
		assertEquals(List.of("§7Usage: §e/jcspy <on/off>"), type(alice, "/jcspy maybe"));
		assertEquals(List.of(NOT_PERMITTED), type(server.join("bob", "jc.chat"), "/jcspy on"));
		assertFalse(spyFlag("bob"));
	}

	@Test
	void jcspySetsAnotherPlayersFlag() {
		Sender alice = server.join("alice", "jc.admin");
		// Carol joins capitalised and is typed as carol; the lookup ignores case, yet the flag is
		// stored under her own name, Carol.
		server.join("Carol");
		assertEquals(List.of("§7[JC]§4Spy§a enabled§7 -> §4Carol"), type(alice, "/jcspy on carol"));
		assertTrue(spyFlag("Carol"));
		// The second line is the plugin.yml usage, which dispatch adds when onCommand returns
		// false.
		assertEquals(List.of("§cThis player is not online§4 'zed'", "/jcspy <on/off>, /jcspy <on/off> <name>"),
				type(alice, "/jcspy on zed"));
		assertEquals(List.of("§7Usage: §e/jcspy <on/off>, /jcspy <on/off> <name>"), type(alice, "/jcspy on carol x"));
	}

	@Test
	void jmReachesTargetSenderAndSpiesWithAdmin() {
		Sender alice = server.join("alice", "jc.admin");
		Sender dave = server.join("dave");
		type(alice, "/jcspy on");
		type(alice, "/jcspy on dave");
		// Drops the replies to the two /jcspy lines so that only the /jm output is compared.
		alice.received.clear();
		Sender bob = server.join("bob", "jc.chat");
		Sender carol = server.join("carol");
		Sender erin = server.join("erin", "jc.admin");
		List<String> plain = List.of("§b§l[JC]§7 - §3bob§c -> §4carol§7 > hi there");
		assertEquals(plain, type(bob, "/jm carol hi there"));
		assertEquals(plain, carol.received);
		// Alice holds jc.admin and has her flag on, so she gets the spy copy; erin holds jc.admin
		// with no flag and gets nothing.
		assertEquals(List.of("§7[JC]§4Spy§7 - §abob§6 -> §4carol§7 >§f hi there"), alice.received);
		assertEquals(List.of(), erin.received);
		assertEquals(List.of(), dave.received);
		assertFalse(spyFlag("dave"));
		assertEquals(List.of("§cThis player is not online§4 'zed'", "/jm <target> <message>"), type(bob, "/jm zed hi"));
		// A single line means onCommand returned true, so dispatch added no plugin.yml usage.
		assertEquals(List.of("§7Usage: §e/jm <target> <message>"), type(bob, "/jm carol"));
		assertEquals(List.of(NOT_PERMITTED), type(carol, "/jm bob hi"));
	}

	@Test
	void jcReachesChatHoldersOnly() {
		Sender alice = server.join("alice", "jc.chat");
		Sender bob = server.join("bob", "jc.chat");
		Sender dave = server.join("dave");
		assertEquals(List.of("§b§l[JC]§7 - §3alice§7 >§f hello all"), type(alice, "/jc hello all"));
		// The sender holds jc.chat too, so bob receives the very line alice does.
		assertEquals(alice.received, bob.received);
		assertEquals(List.of(), dave.received);
		assertEquals(List.of("§7Usage: §e/jc <message>"), type(alice, "/jc"));
		assertEquals(List.of(NOT_PERMITTED), type(dave, "/jc hi"));
	}

	@Test
	void gjcReachesGroupMembersOnly() {
		Sender bob = server.join("bob", "jc.chat", "jc.mods", "jc.admins");
		Sender erin = server.join("erin", "jc.chat", "jc.mods");
		Sender carol = server.join("carol", "jc.chat");
		Sender dave = server.join("dave", "jc.mods");
		// The group name is shown in lower case, and only bob and erin, holding both jc.chat and
		// jc.mods, receive it.
		assertEquals(List.of("§b§l[JC]§7 - §emods§7: §3bob§7 >§f meeting now"), type(bob, "/gjc Mods meeting now"));
		assertEquals(bob.received, erin.received);
		assertEquals(List.of(), carol.received);
		assertEquals(List.of(), dave.received);
		// Holding jc.admins does not make admins a group.
		assertEquals(List.of("§cThis group does not exist."), type(bob, "/gjc admins hi"));
		assertEquals(List.of("§cThis group does not exist."), type(carol, "/gjc mods hi"));
		assertEquals(List.of("§7Usage: §e/gjc <group> <message>"), type(bob, "/gjc mods"));
		assertEquals(List.of(NOT_PERMITTED), type(dave, "/gjc mods"));
	}

	@Test
	void ajcReloadReadsConfigAgain() throws Exception {
		Sender alice = server.join("alice", "jc.admin", "jc.chat");
		type(alice, "/jc before");
		File config = data("config.yml");
		// The & codes in the new prefix become § codes, as the expected reload reply shows.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("'[JC]'", "'&aRV'"));
		assertEquals(List.of("§b§aRV §areload completed!"), type(alice, "/ajc reload"));
		assertEquals(List.of("§b§l§aRV§7 - §3alice§7 >§f after"), type(alice, "/jc after"));
		// The short usage comes from the plug-in and the second line from plugin.yml, since
		// onCommand returned false.
		assertEquals(List.of("§7Usage: §e/ajc <reload>", "/ajc <reload>"), type(alice, "/ajc"));
		assertEquals(List.of(NOT_PERMITTED), type(server.join("bob", "jc.chat"), "/ajc reload"));
	}

	@Test
	void spyFlagSurvivesRestart() throws Exception {
		type(server.join("alice", "jc.admin"), "/jcspy on");
		// A new server and plug-in instance over the same folder stand in for a restart, so
		// alice's flag can only come from spydata.yml.
		server = new StandInServer();
		server.load(getClass().getClassLoader(), plugins);
		Sender alice = server.join("alice", "jc.admin");
		server.join("carol");
		type(server.join("bob", "jc.chat"), "/jm carol hi");
		assertEquals(List.of("§7[JC]§4Spy§7 - §abob§6 -> §4carol§7 >§f hi"), alice.received);
	}
}
