// Stand-in for the Bukkit API's Player: a CommandSender that is online.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
