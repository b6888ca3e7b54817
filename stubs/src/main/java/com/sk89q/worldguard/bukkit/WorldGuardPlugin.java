// Stand-in for the WorldGuard plug-in, which no registry here serves. It keeps the regions made
// with the commands //pos1 and //pos2 (the sender's block position) and /region define, flag,
// addmember, removemember and remove; canBuild is false on a block inside a region of which the
// player is neither owner nor member.
package com.sk89q.worldguard.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<String, int[]> positions = new HashMap<>();
	private final Map<String, Region> regions = new HashMap<>();

	private static class Region {
		final int[] min = new int[3], max = new int[3];
		final Set<String> players = new HashSet<>();
		final Map<String, String> flags = new HashMap<>();

		boolean contains(int[] at) {
			for (int i = 0; i < 3; i++)
				if (at[i] < min[i] || at[i] > max[i])
					return false;
			return true;
		}
	}

	private static int[] position(Location location) {
		return new int[] { location.getBlockX(), location.getBlockY(), location.getBlockZ() };
	}

	/**
	 * Only membership decides here: flags such as build, bypass permissions and the block's world
	 * play no part, unlike in WorldGuard.
	 */
	public boolean canBuild(Player player, Block block) {
		for (Region region : regions.values())
			if (region.contains(position(block.getLocation())) && !region.players.contains(player.getName()))
				return false;
		return true;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// On a real server //pos1 and //pos2 are WorldEdit commands; here this plug-in takes them.
		if (command.getName().startsWith("/pos")) {
			int[] position = position(((Player) sender).getLocation());
			positions.put(sender.getName() + command.getName(), position);
			sender.sendMessage("Position " + command.getName().charAt(4) + " set to " + Arrays.toString(position));
			return true;
		}
		if (args.length < 2) {
			sender.sendMessage("Usage: /region define|flag|addmember|removemember|remove <name> ...");
			return false;
		}
		String name = args[1];
		Region region = regions.get(name);
		if (args[0].equals("define")) {
			int[] first = positions.get(sender.getName() + "/pos1"), second = positions.get(sender.getName() + "/pos2");
			if (first == null || second == null) {
				sender.sendMessage("Select two positions first");
				return true;
			}
			region = new Region();
			for (int i = 0; i < 3; i++) {
				region.min[i] = Math.min(first[i], second[i]);
				region.max[i] = Math.max(first[i], second[i]);
			}
			region.players.add(sender.getName());
			regions.put(name, region);
			sender.sendMessage("Region " + name + " defined from " + Arrays.toString(region.min) + " to " + Arrays.toString(region.max));
		} else if (region == null)
			sender.sendMessage("No region " + name);
		else if (args[0].equals("flag") && args.length > 3) {
			// Flags are only stored and change nothing, unlike in WorldGuard.
			region.flags.put(args[2], args[3]);
			sender.sendMessage("Region " + name + ": flag " + args[2] + " set to " + args[3]);
		} else if (args[0].equals("addmember") && args.length > 2) {
			region.players.add(args[2]);
			sender.sendMessage("Region " + name + ": added member " + args[2]);
		} else if (args[0].equals("removemember") && args.length > 2) {
			region.players.remove(args[2]);
			sender.sendMessage("Region " + name + ": removed member " + args[2]);
		} else if (args[0].equals("remove")) {
			regions.remove(name);
			sender.sendMessage("Region " + name + " removed");
		} else
			sender.sendMessage("Unknown region command " + args[0]);
		return true;
	}
}
