/*
 * Sets up zone and friend storage when the plugin is enabled, saves it when disabled, and handles
 * chat commands. onEnable builds the ZonesManager, FriendsManager and config manager, loads saved
 * data, and records whether WorldGuard is present; onDisable writes both managers back. onCommand
 * serves the pot1 to pot3 item commands and the prot/p command, whose subcommands act on the zone
 * the player stands in or on a number they type. A zone is identified by its position in
 * zonesManager.zones, and that index also reaches its owner, friends and WorldGuard region name.
 */
package norratia.potionprotect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class PotionProtection extends JavaPlugin {
	public HashMap<String, Integer> toggles;
	public ZonesManager zonesManager;
	public FriendsManager friendsManager;
	/**
	 * Static so ZonesManager.removeZone can read the wall settings without a plugin reference; it
	 * is null until onEnable assigns it.
	 */
	public static PotionProtectConfigManager potionProtectConfigManager;
	/**
	 * Set once in onEnable; when true, friend and zone changes are mirrored with WorldGuard region
	 * commands.
	 */
	public static boolean hasWorldGuard;
	private Logger logger;

	public void onEnable() {
		logger = Logger.getLogger("Minecraft");
		getServer().getPluginManager().registerEvents(new PlayerListener(this),this);
		toggles = new HashMap<String, Integer>();
		zonesManager = new ZonesManager();
		friendsManager = new FriendsManager();
		hasWorldGuard = false;

		// Created before data loads so that removeZone, which reads its wall flags through the
		// static field, finds it set.
		potionProtectConfigManager = new PotionProtectConfigManager(this);
		// Each manager loads only when FileIO.checkFileCreate returns true for its file;
		// ZonesManager.loadData also reads owners.bin, which this check does not cover.
		if(FileIO.checkFileCreate("/PotionProtect/", "zones.bin"))
			zonesManager.loadData();
		if(FileIO.checkFileCreate("/PotionProtect/", "friends.bin"))
			friendsManager.loadData();
		potionProtectConfigManager.loadConfigs();


		logger.info("Checking for WorldGuard plugin...");
		// getPlugin returns null when no plugin by that name is loaded, so the flag stays false
		// and no region commands are sent.
		if( getServer().getPluginManager().getPlugin("WorldGuard") == null) {
			logger.info("[PotionProtect] Cant find WorldGuard");
		}
		else
		{
			logger.info("[PotionProtect] Found WorldGuard. Enabling WorldGuard Compatibility");
			hasWorldGuard = true;
		}
	}
	public void onDisable() {
		zonesManager.saveData();
		friendsManager.saveData();
	}
	/**
	 * Returns false only for missing arguments to prot, add or del, which makes Bukkit show the
	 * command's usage; every other path, including unknown subcommands, returns true.
	 */
	public boolean onCommand(CommandSender commandSender, Command command, final String label, final String[] args){
		// Uses contains, not equals, so any command whose name includes "pot" enters here;
		// afterwards control falls through to the prot/p checks, which these names do not match.
		if(command.getName().contains("pot"))
		{
			if(commandSender instanceof Player){
				if (commandSender.isOp() || commandSender.hasPermission("potionprotect.spawnpotions") || commandSender.hasPermission("potionprotect.admin")){
					if(command.getName().equalsIgnoreCase("pot1"))
					{
						Player senderPlayer = (Player)commandSender;
						// Each branch gives a stack of 64 potions whose variant is set by the
						// durability value.
						ItemStack potions = new ItemStack(Material.POTION, 64);
						potions.setDurability((short)18000);
						senderPlayer.getInventory().addItem(potions);
					}
					else if(command.getName().equalsIgnoreCase("pot2"))
					{
						Player senderPlayer = (Player)commandSender;
						ItemStack potions = new ItemStack(Material.POTION, 64);
						potions.setDurability((short)16384);
						senderPlayer.getInventory().addItem(potions);
					}
					else if(command.getName().equalsIgnoreCase("pot3"))
					{
						Player senderPlayer = (Player)commandSender;
						ItemStack potions = new ItemStack(Material.POTION, 64);
						potions.setDurability((short)20000);
						senderPlayer.getInventory().addItem(potions);
					}
				}
				else
				{
					commandSender.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" You do not have the correct Permissions");
				}
			}
			else
			{
				commandSender.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Need Player");
			}
		}

		if(commandSender instanceof Player)
		{
			Player senderPlayer = (Player)commandSender;
			if(command.getName().equalsIgnoreCase("prot") || command.getName().equalsIgnoreCase("p"))
			{
				if(args.length <= 0)
				{
					senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+"Too Few Arguments");
					return false;
				}

				// Subcommands are tested with separate ifs; a name matches at most one test, so
				// only one branch runs.
				String subCommand = args[0];
				if(subCommand.equalsIgnoreCase("addfriend") || subCommand.equalsIgnoreCase("add"))
				{
					if(args.length <= 1)
					{
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Too Few Arguments");
						return false;
					}

					// -1 means the player's block lies inside no zone.
					int currentZoneIndex = zonesManager.getZoneIndexPlayerIsStandingOn(senderPlayer);
					if(currentZoneIndex != -1)
					{
						// Ownership is checked by stored name, so it works while the owner is
						// offline, unlike remove, which compares against the online Player.
						if(zonesManager.getZoneOwnerName(currentZoneIndex).equals(senderPlayer.getName()) || senderPlayer.hasPermission("potionprotect.admin"))
						{
							String friendName = args[1];
							friendsManager.addFriendToZoneIndex(currentZoneIndex, friendName);

							senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" You Added"+friendName+" As a Friend");
							Player friend = this.getServer().getPlayer(friendName);

							if(hasWorldGuard)
							{
								String regionName = zonesManager.zones.get(currentZoneIndex).regionName;

								// Runs the region command as the sender, so WorldGuard applies the
								// sender's own permissions.
								Bukkit.getServer().dispatchCommand(senderPlayer, "region addmember "+regionName+" "+friendName);
							}


							// getPlayer returns null for anyone not online, so only a connected
							// friend is notified.
							if ((friend != null) && (friend.isOnline())) {
								friend.sendMessage(ChatColor.BLUE+"[PotionProtect] "+ChatColor.WHITE+senderPlayer.getName()+" Has been added as a friend");
							}

						}
						else
							senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Need to be Zone Owner");
					}
					else{
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Not standing in zone!");
					}
				}
				if(subCommand.equalsIgnoreCase("deletefriend") || subCommand.equalsIgnoreCase("del"))
				{
					if(args.length <=1)
					{
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" TOO_FEW_ARGUMENTS");
						return false;
					}
					int currentZoneIndex = zonesManager.getZoneIndexPlayerIsStandingOn(senderPlayer);
					if(currentZoneIndex != -1)
					{
						if(zonesManager.getZoneOwnerName(currentZoneIndex).equals(senderPlayer.getName()) || senderPlayer.hasPermission("potionprotect.admin"))
						{
							String friendName = args[1];
							friendsManager.removeFriendFromZoneIndex(currentZoneIndex, friendName);


							senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" You Removed"+friendName+" From Friends List in zone");
							Player friend = this.getServer().getPlayer(friendName);

							if(hasWorldGuard)
							{
								String regionName = zonesManager.zones.get(currentZoneIndex).regionName;

								Bukkit.getServer().dispatchCommand(senderPlayer, "region removemember "+regionName+" "+friendName);
							}

							if ((friend != null) && (friend.isOnline())) {
								friend.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+senderPlayer.getName()+" Been removed from Friends List");
							}
						}
						else
						{
							senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Need Zone Ownership For Friends");
						}
					}
					else {
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Not standing in Zone");
					}
				}

				if(subCommand.equalsIgnoreCase("remove"))
				{
					int currentZoneIndex = zonesManager.getZoneIndexPlayerIsStandingOn(senderPlayer);

					// With exactly two arguments the typed number replaces the standing index; it
					// indexes all zones, and a non-number becomes -1.
					if(args.length == 2)
					{
						currentZoneIndex = parseIndex(args[1]);
					}

					// Also rejects -1 from standing outside every zone; with 3 zones, "remove 3"
					// and "remove x" both get the standing message.
					if(currentZoneIndex >= 0 && currentZoneIndex < zonesManager.zones.size())
					{
						// getZoneOwner resolves the stored name to an online Player, so the owner
						// passes only while online; ops and admins pass regardless.
						if(senderPlayer.equals(zonesManager.getZoneOwner(currentZoneIndex)) || (senderPlayer.isOp() || senderPlayer.hasPermission("potionprotect.admin")))
						{
							// Read before removeZone, because removal shifts later zones down and
							// the index would then name another zone or run past the end.
							String regionName = zonesManager.zones.get(currentZoneIndex).regionName;
							zonesManager.removeZone(currentZoneIndex);
							friendsManager.removeZoneIndex(currentZoneIndex);


							if(hasWorldGuard)
							{
								Bukkit.getServer().dispatchCommand(senderPlayer, "region remove "+regionName);
							}

							senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Removed Zone Protection "+currentZoneIndex+" Removed Zone Protection 2");
						}
						else
						{
							// A null owner means the stored name matched no online player, hence
							// the offline message.
							if(zonesManager.getZoneOwner(currentZoneIndex) == null)
							{
								senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Could not remove protection. Owner could be Offline");
							}
							else
							{
								senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Need Zone Ownership");
							}
						}
					}
					else
					{
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Need to be standing in Zone");
					}
				}


				if(subCommand.equalsIgnoreCase("info")){
					int currentZoneIndex = zonesManager.getZoneIndexPlayerIsStandingOn(senderPlayer);

					if(currentZoneIndex != -1){
						String ownerName = zonesManager.getZoneOwnerName(currentZoneIndex);

						Location center = zonesManager.zones.get(currentZoneIndex).getCenter();

						int size = zonesManager.zones.get(currentZoneIndex).getSize();

						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Zone Location "+ "(§f" +center.getX() + "§a,§f " + center.getY() + "§a,§f " + center.getZ()+"§a)");
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Zone Size: " +size);
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Zone Owner :" +ownerName);

						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Friends: "+ friendsManager.getZoneIndexFriendsText(currentZoneIndex));
					}
					else
					{
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Not standing in zone");
					}
				}
				if(subCommand.equalsIgnoreCase("list")) {
					// Zones keep their order from the full list, and i is the position among the
					// player's own zones; tp takes this same number.
					ArrayList<Rectangle> playerZones = zonesManager.getPlayerZones(senderPlayer);

					if(!playerZones.isEmpty()) {
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" You currently have "+playerZones.size()+" Zones");
						for(int i =0;i<playerZones.size();i++)
						{
							Location center = playerZones.get(i).getCenter();
							senderPlayer.sendMessage("ZONE " + i +" AT" + center.getX() + "§a,§f " + center.getY() + "§a,§f " + center.getZ()+"§a)");
						}

						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Relative ID Notice");
					}
					else {
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Dont have protection in zone");
					}
				}
				// The permission test sits in the same condition as the name, so a player lacking
				// it gets no message and the command returns true.
				if(subCommand.equalsIgnoreCase("tp") && (senderPlayer.hasPermission("potionprotect.teleport") || senderPlayer.hasPermission("potionprotect.admin") || senderPlayer.isOp()))
				{
					if(args.length > 1){
						int zoneId = parseIndex(args[1]);

						// getNumberOfOwnedZones counts the same owner matches getPlayerZones
						// collects, so zoneId fits playerZones. Example: owning global zones 2 and
						// 5, "tp 1" goes to zone 5's center.
						if(zoneId >= 0 && zoneId < zonesManager.getNumberOfOwnedZones(senderPlayer)){
							ArrayList<Rectangle> playerZones = zonesManager.getPlayerZones(senderPlayer);

							Location targetLocation = playerZones.get(zoneId).getCenter();
							senderPlayer.teleport(targetLocation);
						}
						else
							senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+"Not enough zones");
					}
					else
						senderPlayer.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+"Too Few Arguments TP");

				}
			}

		}
		else
		{
			// Console senders reach here for every command, pot ones included.
			commandSender.sendMessage(ChatColor.BLUE+"[PotionProtect]"+ChatColor.WHITE+" Need Player");
			return true;
		}
		return true;
	}

	// The number the player typed, or -1 when it is not one.
	private static int parseIndex(String text) {
		try {
			return Integer.parseInt(text);
		}
		catch(NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Returns the manager's own list, not a copy.
	 */
	public ArrayList<Rectangle> getZones() {
		return zonesManager.getZones();
	}
}
