/*
 * Bukkit plugin that adds chat commands: a chat for everyone with jc.chat (/jc), private messages
 * (/jm), chat limited to configured groups (/gjc), a per-player spy toggle (/jcspy) and a config
 * reload (/ajc). On startup it makes sure config.yml and spydata.yml exist, then loads spydata.yml
 * into memory. Every command rereads its message formats and colours from config.yml. /jcspy
 * writes spy flags and saves them to disk. /jm reads those flags to send a copy of each private
 * message to spying admins.
 */
package me.ralrovo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin holds only the spy data between commands; settings are read from getConfig() on each
 * command call.
 */
public class Main extends JavaPlugin{
	/**
	 * Disk location of spydata.yml, used by every save of the spy flags.
	 */
	private File spyDataFile;
	/**
	 * In-memory spy flags, keyed by player name with a boolean value; edited by /jcspy and /jm and
	 * saved to spyDataFile after each change.
	 */
	private FileConfiguration spyData;
	
	public void onEnable() {
		System.out.println("\n\u00a7b-----\n\u00a7bRalroVo v2.2 started!\n\u00a7b-----\n");
		
		// Must run before any command is handled, because onCommand uses spyData and spyDataFile
		// without null checks.
		Config();
	}
	
	/**
	 * Returns the live spy configuration object, so changes made through it are what the next save
	 * writes.
	 */
	public FileConfiguration getSpy() {
		return spyData;
	}
	
	private void Config() {
		// Copies the bundled config.yml into the data folder only when it is not already there.
		saveDefaultConfig();
		
		// Spy config
		spyDataFile = new File(getDataFolder(), "spydata.yml");
		if(!spyDataFile.exists()) {
			// Creates the plugin data folder first, so copying the resource has a directory to
			// write into.
			spyDataFile.getParentFile().mkdirs();
			// Copies the bundled spydata.yml without overwriting, so flags that were already saved
			// survive restarts.
			saveResource("spydata.yml", false);
		}
		
		// Loaded once at startup; /ajc reload rereads config.yml but does not reload this file.
		spyData = YamlConfiguration.loadConfiguration(spyDataFile);
	}
	
	/*
	Config Files info:
	config.yml - 	general settings of the plugin
	spydata.yml - 	saved info whether a player has RalroVo spy enabled
	*/
	
	// All stuff (commands setup and all)
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// List of groups
		List<String> ranks = getConfig().getStringList("groups");
		// Prefixes for messages, all from config file
		String prefix = getConfig().getString("prefix");
		// Turns '&' codes typed in the config into the section-sign formatting character Bukkit
		// uses; messages are later passed through translateAlternateColorCodes as well.
		prefix = prefix.replaceAll("&", "\u00a7"); // prefix
		// Each colour setting is stored as a bare code character, and the section sign is added
		// here to make it a formatting code.
		String pcolor = "\u00a7" + getConfig().getString("prefix-color"); // prefix color for fullmsg
		String gcolor = "\u00a7" + getConfig().getString("group-color"); // group color (without brackets)
		String scolor = "\u00a7"+getConfig().getString("name-color"); // sender name color first msg part
		String mcolor = "\u00a7"+getConfig().getString("msg-color"); // sender message
		String ucolor = "\u00a7"+getConfig().getString("usage-color"); // chat commands usages color
		String uccolor = "\u00a7"+getConfig().getString("usage-command-color"); // chat commands usage command color
		String error = getConfig().getString("not-permitted-message"); // not permitted message
		String errorcolor = "\u00a7"+getConfig().getString("error-message-color"); // error color (used with str error)
		String errorgroup = getConfig().getString("group-not-exist"); // "this group does not exist" errorcolor + errorgroup
		String errorplayer = getConfig().getString("player-not-exist"); // this player does not exist (player name added to msg)
		String spyon = getConfig().getString("jcspy-on"); // spy has been enabled successfully
		String spyoff = getConfig().getString("jcspy-off"); // spy has been disabled successfully
		// Each of these stays empty unless its bold flag is true; it is then inserted right before
		// the text it makes bold.
		String bprefix = ""; String nprefix = ""; String gprefix = "";
		if(getConfig().getBoolean("bold-prefix")) {
			bprefix = "\u00a7l"; // bold prefix value is added to all prefixes
		}
		if(getConfig().getBoolean("bold-name")) {
			nprefix = "\u00a7l"; // bold prefix value for names is added to all names
		}
		if(getConfig().getBoolean("bold-group")) {
			gprefix = "\u00a7l"; // bold prefix value for group is added to all groups prefixes
		}
		
		// JC SPY command
		if (label.equalsIgnoreCase("jcspy")) {
			// Both forms of /jcspy need jc.admin: one argument toggles the sender's own flag, two
			// arguments toggle the named online player's flag.
			if(sender.hasPermission("jc.admin")) {
				if(args.length == 1) {
					if(args[0].equalsIgnoreCase("on")) {
						// Stored under sender.getName(), so a console sender gets an entry under
						// its own name.
						getSpy().set(sender.getName(), true);
						try {
							// Saved at once, so the flag survives a restart; on failure the
							// in-memory value is changed but no confirmation is sent.
							getSpy().save(spyDataFile);
							String message = "\u00a77" + prefix + "\u00a74Spy"+"\u00a7a " + spyon;
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					} else if(args[0].equalsIgnoreCase("off")) {
						getSpy().set(sender.getName(), false);
						try {
							getSpy().save(spyDataFile);
							String message = "\u00a77" + prefix + "\u00a74Spy"+"\u00a7c " + spyoff;
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						sender.sendMessage(ucolor+"Usage: "+uccolor+"/jcspy <on/off>");
					}
				} else if(args.length == 2) {
					if(args[0].equalsIgnoreCase("on")) {
						// Returns null when no online player matches, so flags can only be set for
						// players who are online now.
						Player u = Bukkit.getPlayer(args[1]);
						if(u == null) {
							sender.sendMessage(errorcolor+errorplayer+"\u00a74 '"+args[1]+"'");
							// Returning false makes Bukkit also send the command's usage text from
							// plugin.yml, after the error above.
							return false;
						}
						getSpy().set(u.getName(), true);
						try {
							getSpy().save(spyDataFile);
							String message = "\u00a77" + prefix + "\u00a74Spy"+"\u00a7a " + spyon + "\u00a77 -> &4" + u.getName();
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if(args[0].equalsIgnoreCase("off")) {
						Player u = Bukkit.getPlayer(args[1]);
						if(u == null) {
							sender.sendMessage(errorcolor+errorplayer+"\u00a74 '"+args[1]+"'");
							return false;
						}
						getSpy().set(u.getName(), false);
						try {
							getSpy().save(spyDataFile);
							String message = "\u00a77" + prefix + "\u00a74Spy"+"\u00a7a " + spyoff + "\u00a77 -> &4" + u.getName();
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						sender.sendMessage(ucolor+"Usage: "+uccolor+"/jcspy <on/off>, /jcspy <on/off> <name>");
					}
				} else {
					sender.sendMessage(ucolor+"Usage: "+uccolor+"/jcspy <on/off>, /jcspy <on/off> <name>");
				}
			} else {
				sender.sendMessage(errorcolor+error);
			}
		}
		
		// Private messages command ("/jm <name> <msg>")
		if (label.equalsIgnoreCase("jm")) {
			if(sender.hasPermission("jc.chat")) {
				// msg collects the words after the target name; each word gets a leading space, so
				// "/jm Bob hi there" gives " hi there".
				String msg = "";
				String pmessage = "";
				String message = "";
				if(args.length > 1) {
					// TO player
					Player u = Bukkit.getPlayer(args[0]);
					if(u == null) {
						sender.sendMessage(errorcolor+errorplayer+"\u00a74 '"+args[0]+"'");
						return false;
					}
					// Message
					for(int h = 1; h < args.length; h++) {
        				msg = msg + " " + args[h];
        			}
					// Takes a snapshot array of the online players, so the loop runs over a fixed
					// list.
					Player[] players = Bukkit.getOnlinePlayers().toArray(new Player[Bukkit.getOnlinePlayers().size()]);
		            for(int i = 0; i < players.length; i++) {
		            	// Compared by object identity; the target and the sender (when the sender
		            	// is an online player) get the normal private message, and it is also
		            	// printed to standard output.
		            	if(players[i] == u || players[i] == sender) {
		                	pmessage = pcolor+bprefix+prefix+"\u00a77 - &3"+sender.getName()+"\u00a7c -> \u00a74"+u.getName()+"\u00a77 >"+msg;
		                	players[i].sendMessage(ChatColor.translateAlternateColorCodes('&', pmessage));
		                	System.out.println(ChatColor.translateAlternateColorCodes('&', pmessage));
		            	} else {
		            		// getBoolean returns false for names that have no entry, so players
		            		// who never used /jcspy are skipped.
		            		if(getSpy().getBoolean(players[i].getName())) {
		            			if(players[i].hasPermission("jc.admin")) {
		            				message = "\u00a77"+prefix+"\u00a74Spy"+"\u00a77 - \u00a7a"+sender.getName()+"\u00a76 -> \u00a74"+u.getName()+"\u00a77 >"+mcolor+msg;
		               				players[i].sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		            			} else {
		            				// Set spy to false if player already has not admin permission
		            				getSpy().set(players[i].getName(), false);
		            				try {
										getSpy().save(spyDataFile);
									} catch (IOException e) {
										e.printStackTrace();
									}
		            			}
		            		}
		            	}
		            }
				} else {
					sender.sendMessage(ucolor+"Usage: "+uccolor+"/jm <target> <message>");
				}
			} else {
				sender.sendMessage(errorcolor+error);
			}
		}
		
		// Main chat command
		if (label.equalsIgnoreCase("jc")) {
			if(sender.hasPermission("jc.chat")) {
				String msg = "";
				if(args.length > 0) {
					// Every argument is part of the message, so "/jc hello all" gives " hello
					// all".
					for(int h = 0; h < args.length; h++) {
        				msg = msg + " " + args[h];
        			}
					Player[] players = Bukkit.getOnlinePlayers().toArray(new Player[Bukkit.getOnlinePlayers().size()]);
        			for(int i = 0; i < players.length; i++) {
               			// Only online players with jc.chat receive the message, and the line is
               			// printed to standard output once for each of them.
               			if(players[i].hasPermission("jc.chat")) {
                			String message = pcolor+bprefix+prefix+"\u00a77 - "+scolor+nprefix+sender.getName()+"\u00a77 >"+mcolor+msg;
                			players[i].sendMessage(ChatColor.translateAlternateColorCodes('&', message));
                			System.out.println(ChatColor.translateAlternateColorCodes('&', message));
               			}
            		}
				} else {
					sender.sendMessage(ucolor+"Usage: "+uccolor+"/jc <message>");
				}
			} else {
				sender.sendMessage(errorcolor+error);
			}
		}
		
		// Group chat "/gjc <group> <message>"
		if (label.equalsIgnoreCase("gjc")) {
			if(args.length > 1) {
				// The group name is lower-cased to build its permission, so "/gjc Mods hi" checks
				// jc.mods.
				String gperm = "jc." + args[0].toLowerCase();
				// The sender needs the group permission and jc.chat, and the lower-cased name must
				// appear in the groups list; if any check fails, the group-not-exist error is
				// sent.
				if (sender.hasPermission(gperm) && sender.hasPermission("jc.chat") && ranks.contains(args[0].toLowerCase())) {
					String msg = "";
					if(args.length > 1) {
						for(int h = 1; h < args.length; h++) {
	        				msg = msg + " " + args[h];
	        			}
						Player[] players = Bukkit.getOnlinePlayers().toArray(new Player[Bukkit.getOnlinePlayers().size()]);
		    			for(int i = 0; i < players.length; i++) {
		               		// Receivers need the same two permissions as the sender, but the
		               		// groups list is not checked again for them.
		               		if(players[i].hasPermission("jc.chat") && players[i].hasPermission(gperm)) {
		               			String message = pcolor+bprefix+prefix+"\u00a77 - "+gcolor+gprefix+args[0].toLowerCase()+"\u00a77: "+scolor+nprefix+sender.getName()+"\u00a77 >"+mcolor+msg;
		            			players[i].sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		            			System.out.println(ChatColor.translateAlternateColorCodes('&', message));
		                		}
		            		}
					} else {
						sender.sendMessage(ucolor+"Usage: "+uccolor+"/jc <group> <message>");
					}
				} else {
					sender.sendMessage(errorcolor+errorgroup);
				}
			} else {
				// With fewer than two arguments, the usage text goes only to senders with jc.chat;
				// others get the not-permitted message.
				if(sender.hasPermission("jc.chat")) {
					sender.sendMessage(ucolor+"Usage: "+uccolor+"/gjc <group> <message>");
				} else {
					sender.sendMessage(errorcolor+error);
				}
			}
		}
		
		// Admin command for chat <reload>
		if (label.equalsIgnoreCase("ajc")) {
			if (sender.hasPermission("jc.admin")) {
				// Checked first so that args[0] below always exists.
				if(args.length == 0) {
					sender.sendMessage(ucolor+"Usage: "+uccolor+"/ajc <reload>");
					return false;
				}
				if(args[0].equalsIgnoreCase("reload")) {
					// Rereads config.yml from disk; the next command call picks up the new values,
					// since each call reads its settings at the start.
					reloadConfig();
					// These reassignments change only local variables of this call, which the
					// confirmation message below then uses.
					prefix = getConfig().getString("prefix");
					prefix = prefix.replaceAll("&", "\u00a7");
					pcolor = "\u00a7" + getConfig().getString("prefix-color");
					gcolor = "\u00a7" + getConfig().getString("group-color");
					scolor = "\u00a7"+getConfig().getString("name-color");
					mcolor = "\u00a7"+getConfig().getString("msg-color");
					ucolor = "\u00a7"+getConfig().getString("usage-color");
					uccolor = "\u00a7"+getConfig().getString("usage-command-color");
					error = getConfig().getString("not-permitted-message");
					errorcolor = "\u00a7"+getConfig().getString("error-message-color");
					errorgroup = getConfig().getString("group-not-exist");
					errorplayer = getConfig().getString("player-not-exist");
					bprefix = ""; nprefix = ""; gprefix = "";
					if(getConfig().getBoolean("bold-prefix")) {
						bprefix = "\u00a7l";
					}
					if(getConfig().getBoolean("bold-name")) {
						nprefix = "\u00a7l";
					}
					if(getConfig().getBoolean("bold-group")) {
						gprefix = "\u00a7l";
					}
					sender.sendMessage(pcolor+prefix+" \u00a7areload completed!");
					return true;
				} else {
					sender.sendMessage(ucolor+"Usage: "+uccolor+"/ajc <reload>");
					return false;
				}
			} else {
				sender.sendMessage(errorcolor+error);
			}
		}
		// The /jcspy, /jm, /jc and /gjc branches, and /ajc when the sender lacks jc.admin, end
		// here with true. This includes their usage and error branches, except for the
		// player-lookup failures that return false.
		return true;
	}

}
