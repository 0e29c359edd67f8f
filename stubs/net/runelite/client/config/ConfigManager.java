// Stand-in for RuneLite's config manager: "group.key" values kept as strings in a properties file.
package net.runelite.client.config;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class ConfigManager
{
	private final File file;
	private final Properties properties = new Properties();

	public ConfigManager(File file)
	{
		this.file = file;
		if (file.exists())
		{
			try (Reader reader = new FileReader(file))
			{
				properties.load(reader);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	public synchronized String getConfiguration(String group, String key)
	{
		return properties.getProperty(group + "." + key);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> T getConfiguration(String group, String key, Class<T> type)
	{
		String value = getConfiguration(group, key);
		if (value == null || type == String.class)
		{
			return (T) value;
		}
		if (type == Boolean.class)
		{
			return (T) Boolean.valueOf(value);
		}
		if (type == Integer.class)
		{
			return (T) Integer.valueOf(value);
		}
		if (type == Color.class)
		{
			return (T) new Color(Integer.parseInt(value), true);
		}
		if (type.isEnum())
		{
			return (T) Enum.valueOf((Class<Enum>) type, value);
		}
		String[] parts = value.split(":");
		if (type == Keybind.class)
		{
			return (T) new Keybind(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}
		if (type == Rectangle.class)
		{
			return (T) new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
				Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		}
		throw new IllegalArgumentException("unsupported config type " + type);
	}

	/**
	 * Stores the value and rewrites the file at once, but posts no ConfigChanged event, unlike
	 * RuneLite, whose config manager notifies subscribers through its event bus when a setting
	 * changes.
	 */
	public synchronized void setConfiguration(String group, String key, Object value)
	{
		String text;
		if (value instanceof Color)
		{
			text = String.valueOf(((Color) value).getRGB());
		}
		else if (value instanceof Enum)
		{
			text = ((Enum<?>) value).name();
		}
		else if (value instanceof Keybind)
		{
			text = ((Keybind) value).getKeyCode() + ":" + ((Keybind) value).getModifiers();
		}
		else if (value instanceof Rectangle)
		{
			Rectangle r = (Rectangle) value;
			text = r.x + ":" + r.y + ":" + r.width + ":" + r.height;
		}
		else
		{
			text = String.valueOf(value);
		}
		properties.setProperty(group + "." + key, text);
		save();
	}

	/**
	 * Removing a key posts no ConfigChanged event either, unlike RuneLite.
	 */
	public synchronized void unsetConfiguration(String group, String key)
	{
		properties.remove(group + "." + key);
		save();
	}

	/** the whole "group.key" names that start with prefix */
	public synchronized List<String> getConfigurationKeys(String prefix)
	{
		return properties.stringPropertyNames().stream().filter(k -> k.startsWith(prefix)).collect(Collectors.toList());
	}

	private void save()
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file))
		{
			properties.store(writer, "RuneLite stand-in settings");
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
