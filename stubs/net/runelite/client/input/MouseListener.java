// Stand-in for RuneLite's canvas mouse listener: each call may return the event, changed or consumed.
package net.runelite.client.input;

import java.awt.event.MouseEvent;

public interface MouseListener
{
	MouseEvent mouseClicked(MouseEvent e);

	MouseEvent mousePressed(MouseEvent e);

	MouseEvent mouseReleased(MouseEvent e);

	MouseEvent mouseEntered(MouseEvent e);

	MouseEvent mouseExited(MouseEvent e);

	MouseEvent mouseDragged(MouseEvent e);

	MouseEvent mouseMoved(MouseEvent e);
}
