// Stand-in for the Bukkit server API: the chat colours the plug-in uses, as a client's codes.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
