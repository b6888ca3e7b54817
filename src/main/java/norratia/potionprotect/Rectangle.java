package norratia.potionprotect;

import java.io.Serializable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Rectangle implements Serializable {
	private static final long serialVersionUID = 1L;
	// X from Left to Right and Z from Top to Bottom, bounds included
	public int Left, Top, Right, Bottom;
	// A world and a location can't be saved, so the world's name and the center's numbers are kept.
	private String worldName;
	private double centerX, centerY, centerZ;
	private int size;
	// The WorldGuard region made for the zone; none without WorldGuard.
	public String regionName;

	public Rectangle(World world, Location point1, Location point2, Location center, int size) {
		Left = Math.min(point1.getBlockX(), point2.getBlockX());
		Right = Math.max(point1.getBlockX(), point2.getBlockX());
		Top = Math.min(point1.getBlockZ(), point2.getBlockZ());
		Bottom = Math.max(point1.getBlockZ(), point2.getBlockZ());
		worldName = world.getName();
		centerX = center.getX();
		centerY = center.getY();
		centerZ = center.getZ();
		this.size = size;
	}

	public boolean collides(Rectangle other) {
		return Left <= other.Right && other.Left <= Right && Top <= other.Bottom && other.Top <= Bottom;
	}

	public Location getCenter() {
		return new Location(Bukkit.getServer().getWorld(worldName), centerX, centerY, centerZ);
	}

	public int getSize() {
		return size;
	}
}
