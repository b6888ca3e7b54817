// Stand-in for the Bukkit server API: a stack of items of one type and durability.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Holds a type, amount and durability with no item meta; isSimilar here throws on null, where
 * Bukkit returns false.
 */
public class ItemStack {
	private final Material type;
	private int amount;
	private short durability;

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public boolean isSimilar(ItemStack other) {
		return other.type == type && other.durability == durability;
	}

	public String toString() {
		return amount + " " + type + ":" + durability;
	}
}
