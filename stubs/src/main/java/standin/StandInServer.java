// Stand-in for the Bukkit server that loads a plug-in jar: it does the host's part and no more.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads every jar in plugins/ below its folder, then reads lines that stand for what happens in
 * the game (see the README). Everything that reaches someone is printed, one line each, without
 * colour codes.
 */
public class StandInServer implements Server {
	private record Declared(Command command, JavaPlugin plugin) {
	}

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final World world;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Declared> commands = new HashMap<String, Declared>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Player> saved = new HashMap<String, Player>();
	private final CommandSender console = new CommandSender() {
		@Override
		public boolean isOp() {
			return true;
		}

		@Override
		public void sendMessage(String message) {
			print("to console: " + message);
		}
	};

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.world = new World(this::print);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.handle(line)) {
		}
		server.stop();
	}

	/** Loads each jar in plugins/: its plugin.yml, its main class, its commands; then onEnable. */
	public void start() throws Exception {
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null)
			return;
		Arrays.sort(jars);
		for (File jar : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			Map<String, Object> description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new Yaml().load(in);
			}
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, new File(new File(folder, "plugins"), (String) description.get("name")));
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
			if (declared != null)
				declared.forEach((name, entry) -> commands.put(name, new Declared(new Command(String.valueOf(entry.get("usage"))), plugin)));
			plugins.add(plugin);
			plugin.onEnable();
		}
	}

	public void stop() {
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	/** Runs one line of input; false after stop. A line that fails is reported to the console. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "":
				break;
			case "stop":
				return false;
			case "join":
				boolean op = words.length > 2 && words[2].equals("op");
				String name = words[1];
				// The player's hasPermission checks only these words, so joining as op grants no
				// permission by itself; on a Bukkit server an op also holds every permission whose
				// default is op.
				HashSet<String> permissions = new HashSet<String>(Arrays.asList(words).subList(op ? 3 : 2, words.length));
				// A player who quit comes back as the same Player object, with its inventory,
				// level and killer, and the op flag and permissions of this join line are ignored;
				// Bukkit builds a new player object for each login.
				Player back = saved.remove(name);
				players.put(name, back != null ? back : new Player(name, op, permissions, new Location(world), message -> print("to " + name + ": " + message)));
				break;
			case "give":
				player(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
				break;
			case "wear":
				wear(player(words[1]).getInventory(), new ItemStack(Material.valueOf(words[2]), 1));
				break;
			case "level":
				player(words[1]).setLevel(Integer.parseInt(words[2]));
				break;
			case "hit":
				pluginManager.callEvent(new EntityDamageByEntityEvent(entity(words[1]), entity(words[2])));
				break;
			case "shoot":
				pluginManager.callEvent(new EntityDamageByEntityEvent(new Projectile(entity(words[1])), entity(words[2])));
				break;
			case "kill":
				player(words[2]).setKiller(players.get(words[1]));
				pluginManager.callEvent(new PlayerDeathEvent(player(words[2])));
				break;
			case "chat":
				String message = line.trim().split("\\s+", 3)[2];
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(words[1]), message);
				pluginManager.callEvent(event);
				if (!event.isCancelled())
					dispatch(event.getPlayer(), message.substring(1));
				break;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
				saved.put(words[1], players.remove(words[1]));
				break;
			default:
				dispatch(console, line.trim());
			}
		} catch (RuntimeException e) {
			// A handler's exception ends the rest of this line, including later handlers and the
			// command dispatch; Bukkit logs a failing handler and still calls the others.
			console.sendMessage("error: " + e);
		}
		return true;
	}

	/** A declared command goes to its plug-in's onCommand; false from it shows the usage line. */
	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split("\\s+");
		// When onCommand returns false the usage text is sent as declared, and a command with no
		// usage in plugin.yml gets the text null from start; Bukkit replaces <command> in the
		// usage with the label and sends nothing for an empty usage.
		Declared declared = commands.get(words[0].toLowerCase());
		if (declared == null)
			sender.sendMessage("Unknown command: " + words[0]);
		else if (!declared.plugin().onCommand(sender, declared.command(), words[0], Arrays.copyOfRange(words, 1, words.length)))
			sender.sendMessage(declared.command().getUsage());
	}

	private static void wear(PlayerInventory inventory, ItemStack item) {
		String name = item.getType().name();
		if (name.endsWith("_HELMET"))
			inventory.setHelmet(item);
		else if (name.endsWith("_CHESTPLATE"))
			inventory.setChestplate(item);
		else if (name.endsWith("_LEGGINGS"))
			inventory.setLeggings(item);
		else if (name.endsWith("_BOOTS"))
			inventory.setBoots(item);
		else
			throw new IllegalArgumentException(name + " is no armor piece");
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null)
			throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	/** An online player, or else a mob. */
	private Entity entity(String name) {
		return players.containsKey(name) ? players.get(name) : new Entity();
	}

	private void print(String line) {
		out.println(line.replaceAll("\u00A7.", ""));
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public int broadcastMessage(String message) {
		print("to everyone: " + message);
		return players.size();
	}
}
