/*
 * Draws the outline of a square of blocks around a center point at the center's height, leaving a
 * one-block gap in the middle of each side.
 */
package norratia.potionprotect;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class Squarer {
	public static void createSquare(Location center, int blockTypeId, int size) {
		// Side length is 2*middle+1, so odd sizes keep their size and even ones grow by one: size
		// 9 spans -4..+4, size 10 spans -5..+5.
		int middle =  size/2;

		for(int i=0;i<=2*middle;i++)
		{
			Location currentBlockLocation = new Location(center.getWorld(), center.getX() - middle+i, center.getY(),center.getZ()-middle);
			Block currentBlock = currentBlockLocation.getWorld().getBlockAt(currentBlockLocation);
			// Skipping i == middle leaves the gap; each corner is set twice, by a row loop and a
			// column loop.
			if(i != middle) { currentBlock.setTypeId(blockTypeId); }
		}
		for(int i=0;i<=2*middle;i++)
		{
			Location currentBlockLocation = new Location(center.getWorld(), center.getX() - middle, center.getY(),center.getZ()-middle+i);
			Block currentBlock = currentBlockLocation.getWorld().getBlockAt(currentBlockLocation);
			if(i != middle) { currentBlock.setTypeId(blockTypeId); }
		}
		for(int i=0;i<=2*middle;i++)
		{
			Location currentBlockLocation = new Location(center.getWorld(), center.getX() + middle, center.getY(),center.getZ()-middle+i);
			Block currentBlock = currentBlockLocation.getWorld().getBlockAt(currentBlockLocation);
			if(i != middle) { currentBlock.setTypeId(blockTypeId); }
		}
		for(int i=0;i<=2*middle;i++)
		{
			Location currentBlockLocation = new Location(center.getWorld(), center.getX() - middle+i, center.getY(),center.getZ()+middle);
			Block currentBlock = currentBlockLocation.getWorld().getBlockAt(currentBlockLocation);
			if(i != middle) { currentBlock.setTypeId(blockTypeId); }
		}
	}
}
