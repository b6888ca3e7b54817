// Stand-in for a Bukkit server, which no registry here serves. Its main, run in the server's root
// folder, loads each jar in plugins/ as a server does (plugin.yml's name, main, commands and their
// aliases), and the WorldGuard stand-in when given --worldguard; enables them, runs one action a
// line from standard input until "stop" or the end of input (the README lists them), then
// disables them. Every message is printed with whom it went to.
package org.bukkit;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public PrintStream out = System.out;
	private final World world = new World("world");
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, JavaPlugin> commandOwners = new HashMap<>();
	private final Map<String, String> commandNames = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}

		public boolean isOp() {
			return true;
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public void sendMessage(String message) {
			print("to console", message);
		}
	};

	public Server() {
		// Each new Server replaces the one Bukkit returns; Bukkit's own setter throws once a
		// server is already set.
		Bukkit.server = this;
		Logger logger = Logger.getLogger("Minecraft");
		for (Handler handler : logger.getHandlers())
			logger.removeHandler(handler);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("log", record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		if (Arrays.asList(args).contains("--worldguard"))
			server.addWorldGuard();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			if (!line.isBlank())
				server.run(line.trim());
		server.stop();
	}

	public void addWorldGuard() {
		register(new WorldGuardPlugin(), "WorldGuard", Map.of("/pos1", "", "/pos2", "", "region", ""));
	}

	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		register(plugin, (String) description.get("name"), (Map<String, Object>) description.getOrDefault("commands", Map.of()));
	}

	private void register(JavaPlugin plugin, String name, Map<String, Object> commands) {
		plugin.init(name);
		pluginManager.addPlugin(plugin);
		commands.forEach((command, options) -> {
			commandOwners.put(command, plugin);
			commandNames.put(command, command);
			if (options instanceof Map<?, ?> map && map.get("aliases") instanceof List<?> aliases)
				for (Object alias : aliases) {
					commandOwners.put(alias.toString(), plugin);
					commandNames.put(alias.toString(), command);
				}
		});
	}

	public void enable() {
		pluginManager.getPlugins().forEach(JavaPlugin::onEnable);
	}

	public void stop() {
		pluginManager.getPlugins().forEach(JavaPlugin::onDisable);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Only an exact name matches here; Bukkit's getPlayer also accepts the start of an online
	 * player's name, ignoring case.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public void print(String to, String message) {
		out.println("[" + to + "] " + message.replaceAll("\u00a7.", ""));
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		String label = words[0].toLowerCase();
		if (!commandOwners.containsKey(label)) {
			sender.sendMessage("Unknown command");
			return false;
		}
		Command command = new Command(commandNames.get(label));
		// The result of onCommand is dropped and no plugin.yml permission is checked; Bukkit
		// checks a command's permission first and sends its usage text when onCommand returns
		// false.
		return commandOwners.get(label).onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
	}

	// One action as the README lists it; what it throws is printed, and the server goes on.
	public void run(String line) {
		String[] words = line.split(" +");
		try {
			switch (words[0]) {
			case "join" -> players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(world, 0, 64, 0)));
			case "quit" -> players.remove(words[1]);
			case "perm" -> players.get(words[1]).addPermission(words[2]);
			case "at" -> players.get(words[1]).teleport(location(words));
			case "give" -> players.get(words[1]).getInventory().addItem(new ItemStack(Material.POTION, words.length > 3 ? Integer.parseInt(words[3]) : 1, Short.parseShort(words[2])));
			case "block" -> print("block " + words[1] + " " + words[2] + " " + words[3], "type " + world.getBlockAt(location(words)).getTypeId());
			case "inventory" -> {
				ItemStack[] slots = players.get(words[1]).getInventory().getContents();
				for (int i = 0; i < slots.length; i++)
					if (slots[i] != null)
						print(words[1] + "'s slot " + i + (i == 0 ? " (hand)" : ""), slots[i].toString());
			}
			default -> {
				CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
				if (sender == null)
					print("error", "No player " + words[0] + " online");
				else if (words[1].startsWith("/"))
					dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
				else if (words[1].equals("throw"))
					throwPotion((Player) sender, location(words));
				else if (words[1].equals("click"))
					interact((Player) sender, world.getBlockAt(location(words)), BlockFace.valueOf(words[5].toUpperCase()));
				else
					print("error", "Unknown action " + words[1]);
			}
			}
		} catch (RuntimeException e) {
			print("error", e.toString());
		}
	}

	// The three numbers after the first two words of an action.
	private Location location(String[] words) {
		int i = words[0].equals("block") ? 1 : 2;
		return new Location(world, Double.parseDouble(words[i]), Double.parseDouble(words[i + 1]), Double.parseDouble(words[i + 2]));
	}

	private boolean interact(Player player, Block block, BlockFace face) {
		PlayerInteractEvent event = new PlayerInteractEvent(player, block, face);
		pluginManager.callEvent(event);
		if (event.isCancelled())
			print("event", player.getName() + "'s interaction was cancelled");
		return !event.isCancelled();
	}

	// A right-click in the air; unless it was cancelled, a held splash potion leaves the hand and
	// lands at the target.
	private void throwPotion(Player player, Location target) {
		ItemStack held = player.getItemInHand();
		if (interact(player, null, null) && held.getType() == Material.POTION && (held.getDurability() & 16384) != 0) {
			held.setAmount(held.getAmount() - 1);
			if (held.getAmount() == 0)
				player.getInventory().setItemInHand(null);
			print("world", player.getName() + "'s potion lands at " + target.getBlockX() + " " + target.getBlockY() + " " + target.getBlockZ());
			// The hit event fires at once at the given target, with no flight and no block or
			// entity struck.
			pluginManager.callEvent(new ProjectileHitEvent(new Projectile(EntityType.SPLASH_POTION, target, player)));
		}
	}
}
