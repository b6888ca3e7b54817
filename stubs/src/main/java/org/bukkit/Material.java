// Stand-in for the Bukkit server API: the item types the plug-in and the stand-in server use.
package org.bukkit;

public enum Material {
	AIR, POTION
}
