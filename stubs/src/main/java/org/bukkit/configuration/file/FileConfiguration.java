// Stand-in for the Bukkit server API: a plug-in's settings, read from its config.yml with the jar's
// config.yml as defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, Object> defaults = new HashMap<>();

	public FileConfiguration(File file, InputStream defaultsStream) throws IOException {
		if (defaultsStream != null)
			putAll(defaults, defaultsStream);
		if (file.exists())
			try (InputStream in = new FileInputStream(file)) {
				putAll(values, in);
			}
	}

	private static void putAll(Map<String, Object> into, InputStream in) {
		Map<String, Object> read = new Yaml().load(in);
		if (read != null)
			into.putAll(read);
	}

	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copy) {
		if (copy)
			defaults.forEach(values::putIfAbsent);
		return this;
	}

	/**
	 * Paths are only top-level keys here; Bukkit reads a dot in a path as a nested section.
	 */
	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}
}
