// Stand-in for the Bukkit server API, which no registry here serves: the running server.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}
}
