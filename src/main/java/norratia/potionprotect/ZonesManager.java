/*
 * Holds protected zones as rectangles plus each zone's owner name, in two lists paired by index,
 * and saves them to two serialized files. addZone and removeZone change both lists together so
 * position i pairs a zone with its owner; lookups scan by position or by owner name.
 */
package norratia.potionprotect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ZonesManager {
	public ArrayList<Rectangle> zones = new ArrayList<Rectangle>();
	private ArrayList<String> owners = new ArrayList<String>();

	public void setZoneOwner(int zoneId, String ownerName){
		// The index must already exist, since set does not grow the list.
		owners.set(zoneId, ownerName);
	}

	public Player getZoneOwner(int zoneId){
		// Null when the named owner is not online.
		return Bukkit.getServer().getPlayer(owners.get(zoneId));
	}

	public String getZoneOwnerName(int zoneId){
		return owners.get(zoneId);
	}

	public int getZoneIndexPlayerIsStandingOn(Player player){
		int playerX = player.getLocation().getBlockX();
		int playerZ = player.getLocation().getBlockZ();

		int zoneIndex = -1;
		for(int i=0;i < zones.size(); i++){
			int Left = zones.get(i).Left;
			int Top = zones.get(i).Top;
			int Right = zones.get(i).Right;
			int Bottom = zones.get(i).Bottom;
			// Strict comparisons keep edge blocks out: with Left 0 and Right 10 only X 1 to 9
			// count; Top and Bottom bound Z the same way, and the first match wins.
			if(playerX > Left && playerX < Right && playerZ > Top && playerZ < Bottom){
				zoneIndex = i;
				break;
			}
		}
		return zoneIndex;
	}
	public int getNumberOfOwnedZones(Player player){
		int zonesNumber = 0;
		for(int i = 0; i < zones.size(); i++){
			if(owners.get(i).equals(player.getName())){
				zonesNumber++;
			}
		}
		return zonesNumber;
	}
	public boolean isRegionNameUsed(String regionName){
		for(int i = 0; i < zones.size(); i++){
			if(regionName.equals(zones.get(i).regionName)){
				return true;
			}
		}
		return false;
	}
	public ArrayList<Rectangle> getPlayerZones(Player player){
		String playerName = player.getName();
		ArrayList<Rectangle> playerZones = new ArrayList<Rectangle>();
		for(int i = 0; i < zones.size(); i++){
			if(owners.get(i).equals(playerName)){
				playerZones.add(zones.get(i));
			}
		}
		return playerZones;
	}
	public ArrayList<Rectangle> getZones(){
		return zones;
	}
	public void addZone(Rectangle zone, String ownerName){
        zones.add(zone);
		owners.add(ownerName);
	}
	public void removeZone(int indexOfZone)
	{
		// The outline is redrawn with block id 0 before the zone is dropped, because its center
		// and size are needed first.
		if(PotionProtection.potionProtectConfigManager.removeWall && PotionProtection.potionProtectConfigManager.useWall)
		{
			Location center = zones.get(indexOfZone).getCenter();
			int size = zones.get(indexOfZone).getSize();
			Squarer.createSquare(center, 0, size);
		}
        // Both lists lose the same index so the pairs stay aligned.
        owners.remove(indexOfZone);
	    zones.remove(indexOfZone);
	}

	@SuppressWarnings("unchecked")
	public void loadData()
	{
		try
		{
			// Each list is replaced only after its own read succeeds; on an exception the trace is
			// printed and any list not yet reached keeps its contents.
			zones = (ArrayList<Rectangle>) load("plugins/PotionProtect/zones.bin");
			owners = (ArrayList<String>) load("plugins/PotionProtect/owners.bin");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void saveData()
	{
		try
		{
			save(zones, "plugins/PotionProtect/zones.bin");
			save(owners, "plugins/PotionProtect/owners.bin");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void save(Object obj, String path) throws Exception
	{
		// try-with-resources closes both streams even when writing fails; the exception still
		// reaches saveData.
		try(FileOutputStream file = new FileOutputStream(path); ObjectOutputStream oos = new ObjectOutputStream(file))
		{
			oos.writeObject(obj);
			oos.flush();
		}
	}

	protected Object load(String path) throws Exception
	{
		try(FileInputStream file = new FileInputStream(path); ObjectInputStream ois = new ObjectInputStream(file))
		{
			return ois.readObject();
		}
	}
}
