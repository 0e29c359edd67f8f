// Stand-in for RuneLite's key binding: a key code and modifier mask; a modifier alone has no key code.
package net.runelite.client.config;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class Keybind
{
	private static final int MODIFIERS = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK
		| InputEvent.SHIFT_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

	public static final Keybind NOT_SET = new Keybind(KeyEvent.VK_UNDEFINED, 0);
	public static final Keybind ALT = new Keybind(KeyEvent.VK_UNDEFINED, InputEvent.ALT_DOWN_MASK);

	private final int keyCode;
	private final int modifiers;

	/**
	 * A modifier key passed as the key code stays the key code here, unlike RuneLite, whose
	 * constructor turns it into VK_UNDEFINED so that the binding holds only the modifier mask.
	 */
	public Keybind(int keyCode, int modifiers)
	{
		this.keyCode = keyCode;
		this.modifiers = modifiers & MODIFIERS;
	}

	public Keybind(KeyEvent e)
	{
		this(e.getExtendedKeyCode(), e.getModifiersEx());
	}

	public static Integer getModifierForKeyCode(int keyCode)
	{
		switch (keyCode)
		{
			case KeyEvent.VK_CONTROL:
				return InputEvent.CTRL_DOWN_MASK;
			case KeyEvent.VK_ALT:
				return InputEvent.ALT_DOWN_MASK;
			case KeyEvent.VK_SHIFT:
				return InputEvent.SHIFT_DOWN_MASK;
			case KeyEvent.VK_META:
				return InputEvent.META_DOWN_MASK;
			case KeyEvent.VK_ALT_GRAPH:
				return InputEvent.ALT_GRAPH_DOWN_MASK;
			default:
				return null;
		}
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public int getModifiers()
	{
		return modifiers;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Keybind && ((Keybind) o).keyCode == keyCode && ((Keybind) o).modifiers == modifiers;
	}

	@Override
	public int hashCode()
	{
		return keyCode * 31 + modifiers;
	}

	@Override
	public String toString()
	{
		if (keyCode == KeyEvent.VK_UNDEFINED && modifiers == 0)
		{
			return "Not set";
		}
		String mods = InputEvent.getModifiersExText(modifiers);
		if (keyCode == KeyEvent.VK_UNDEFINED)
		{
			return mods;
		}
		return (mods.isEmpty() ? "" : mods + "+") + KeyEvent.getKeyText(keyCode);
	}
}
