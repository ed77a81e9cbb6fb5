// Stand-in for the Bukkit API's FileConfiguration: flat keys, only the members that Main.java calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
	/**
	 * A dotted path is one flat key here, unlike Bukkit, where each dot steps into a nested
	 * section.
	 */
	protected final Map<String, Object> data = new LinkedHashMap<>();

	public String getString(String path) {
		Object value = data.get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (data.get(path) instanceof List<?> values) {
			values.forEach(value -> list.add(String.valueOf(value)));
		}
		return list;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(data.get(path));
	}

	public void set(String path, Object value) {
		data.put(path, value);
	}

	public void save(File file) throws IOException {
		Files.writeString(file.toPath(), saveToString());
	}

	public abstract String saveToString();
}
