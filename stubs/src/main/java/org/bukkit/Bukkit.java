// Stand-in for the Bukkit API's Bukkit class: only the members that Main.java calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

import standin.StandInServer;

public final class Bukkit {
	/** The online player of that name, ignoring case; null when none. */
	public static Player getPlayer(String name) {
		return StandInServer.online.get(name.toLowerCase());
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return StandInServer.online.values();
	}
}
