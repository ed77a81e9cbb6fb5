// Stand-in for the Bukkit API's CommandSender: only the members that Main.java calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
