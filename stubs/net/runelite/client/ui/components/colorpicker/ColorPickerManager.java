// Stand-in for RuneLite's colour picker manager.
package net.runelite.client.ui.components.colorpicker;

import java.awt.Color;
import java.awt.Window;
import javax.inject.Singleton;

@Singleton
public class ColorPickerManager
{
	public RuneliteColorPicker create(Window owner, Color previousColor, String title, boolean alphaHidden)
	{
		// alphaHidden is ignored here; RuneLite passes it on to hide the alpha control.
		return new RuneliteColorPicker(owner, previousColor, title);
	}
}
