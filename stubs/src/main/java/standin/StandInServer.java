// Stand-in for the game server, not the real one: loads the plug-in jars in plugins/ through their
// plugin.yml, calls onEnable, and hands the commands typed on standard input to onCommand.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	/** The online players, keyed by lower-case name. */
	public static final Map<String, Player> online = new LinkedHashMap<>();

	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, JavaPlugin> owners = new HashMap<>();

	/** A new server has nobody online. */
	public StandInServer() {
		online.clear();
	}

	/** Creates the main class named in the loader's plugin.yml, with the data folder folder/name, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader, File folder) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File(folder, (String) description.get("name")));
		((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, entry) -> {
			commands.put(name, new Command(name, entry == null ? null : (String) entry.get("usage")));
			owners.put(name, plugin);
		});
		plugin.onEnable();
		return plugin;
	}

	/** A player with exactly these permissions comes online, in place of one of the same name. */
	public Sender join(String name, String... permissions) {
		OnlinePlayer player = new OnlinePlayer(name, Set.copyOf(Arrays.asList(permissions)));
		online.put(name.toLowerCase(), player);
		return player;
	}

	/** Hands "/label args" to the plug-in that declares the command; false from it sends the usage. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.substring(1).split(" ");
		String label = words[0];
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!owners.get(command.getName()).onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))
				&& command.getUsage() != null) {
			for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
				sender.sendMessage(usage);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		File folder = new File("plugins");
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()), folder);
		}
		Sender console = new Sender("CONSOLE", null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" ");
			if (words[0].equals("join") && words.length > 1) {
				server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
			} else if (line.startsWith("/")) {
				server.dispatch(console, line);
			} else if (online.containsKey(words[0].toLowerCase()) && words.length > 1 && words[1].startsWith("/")) {
				server.dispatch(online.get(words[0].toLowerCase()), line.trim().substring(words[0].length() + 1));
			}
		}
	}

	/** A sender that prints and keeps each message it receives; null permissions means every one. */
	public static class Sender implements CommandSender {
		private final String name;
		private final Set<String> permissions;
		public final List<String> received = new ArrayList<>();

		Sender(String name, Set<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String permission) {
			return permissions == null || permissions.contains(permission);
		}

		public void sendMessage(String message) {
			received.add(message);
			System.out.println("[" + name + "] " + message);
		}
	}

	static class OnlinePlayer extends Sender implements Player {
		OnlinePlayer(String name, Set<String> permissions) {
			super(name, permissions);
		}
	}
}
