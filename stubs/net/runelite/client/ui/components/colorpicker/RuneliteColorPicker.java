// Stand-in for RuneLite's colour picker: a dialog on Swing's JColorChooser that reports each change.
package net.runelite.client.ui.components.colorpicker;

import java.awt.Color;
import java.awt.Window;
import java.util.function.Consumer;
import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class RuneliteColorPicker extends JDialog
{
	private Consumer<Color> onColorChange = c ->
	{
	};

	RuneliteColorPicker(Window owner, Color previousColor, String title)
	{
		super(owner, title, ModalityType.MODELESS);
		// A plain Swing chooser, without the hex field and alpha slider of RuneLite's picker.
		JColorChooser chooser = new JColorChooser(previousColor);
		chooser.getSelectionModel().addChangeListener(e -> onColorChange.accept(chooser.getColor()));
		setContentPane(chooser);
		pack();
	}

	public void setOnColorChange(Consumer<Color> onColorChange)
	{
		this.onColorChange = onColorChange;
	}
}
