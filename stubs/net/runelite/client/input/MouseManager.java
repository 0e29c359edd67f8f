// Stand-in for RuneLite's mouse manager: the game canvas's mouse events, passed to each registered listener.
package net.runelite.client.input;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.inject.Singleton;

/**
 * Each listener's returned event is dropped, so every listener gets the same event, consumed or
 * not; RuneLite passes each result on to the next listener.
 */
@Singleton
public class MouseManager extends MouseAdapter
{
	private final List<MouseListener> listeners = new CopyOnWriteArrayList<>();
	private final List<MouseWheelListener> wheelListeners = new CopyOnWriteArrayList<>();

	public void registerMouseListener(MouseListener listener)
	{
		listeners.add(listener);
	}

	public void unregisterMouseListener(MouseListener listener)
	{
		listeners.remove(listener);
	}

	public void registerMouseWheelListener(MouseWheelListener listener)
	{
		wheelListeners.add(listener);
	}

	public void unregisterMouseWheelListener(MouseWheelListener listener)
	{
		wheelListeners.remove(listener);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		listeners.forEach(l -> l.mouseClicked(e));
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		listeners.forEach(l -> l.mousePressed(e));
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		listeners.forEach(l -> l.mouseReleased(e));
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		listeners.forEach(l -> l.mouseEntered(e));
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		listeners.forEach(l -> l.mouseExited(e));
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		listeners.forEach(l -> l.mouseDragged(e));
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		listeners.forEach(l -> l.mouseMoved(e));
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		wheelListeners.forEach(l -> l.mouseWheelMoved(e));
	}
}
