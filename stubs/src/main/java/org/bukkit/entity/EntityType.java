// Stand-in for the Bukkit server API: the kinds of entity the stand-in server makes.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, SPLASH_POTION
}
