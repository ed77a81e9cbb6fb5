// Stand-in for the Bukkit API's YamlConfiguration: YAML read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** The file's keys; a file that cannot be read is reported and gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			Map<String, Object> values = new Yaml().load(reader);
			if (values != null) {
				config.data.putAll(values);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}

	@Override
	public String saveToString() {
		return new Yaml().dump(data);
	}
}
