// Stand-in for the Bukkit server API: a player's 36 slots, the first of them the hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public ItemStack getItemInHand() {
		return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0];
	}

	public void setItemInHand(ItemStack item) {
		slots[0] = item;
	}

	// Stacks of equal items are filled up to 64 first, then empty slots in order.
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int pass = 0; pass < 2; pass++)
				for (int i = 0; i < slots.length && left > 0; i++) {
					if (pass == 1 && slots[i] == null)
						slots[i] = new ItemStack(item.getType(), 0, item.getDurability());
					if (slots[i] != null && slots[i].isSimilar(item)) {
						int moved = Math.min(64 - slots[i].getAmount(), left);
						slots[i].setAmount(slots[i].getAmount() + moved);
						left -= moved;
					}
				}
		}
	}
}
