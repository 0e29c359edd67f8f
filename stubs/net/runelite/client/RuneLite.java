// Stand-in for the RuneLite client's launcher: a Guice injector, the plugins named on the command line
// created through it, started and put on the event bus, and a window with the game canvas (chat lines and
// overlays painted on it, its mouse events passed through the MouseManager), the side panel, and a chat box:
// "::cmd args" posts CommandExecuted, other text becomes a chat line. It also starts the stand-in wiki
// server and points the plugin's wikiUrl setting at it.
package net.runelite.client;

import com.google.inject.Guice;
import com.google.inject.Injector;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import net.runelite.api.ChatLineBuffer;
import net.runelite.api.Client;
import net.runelite.api.MessageNode;
import net.runelite.api.events.CommandExecuted;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.input.MouseManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginManager;
import net.runelite.client.ui.ClientToolbar;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;
import okhttp3.OkHttpClient;
import standin.WikiServer;

public class RuneLite
{
	public static void main(String[] args) throws Exception
	{
		File config = new File(System.getProperty("runelite.config",
			System.getProperty("user.home") + "/.runelite/standin.properties"));
		start(config, args);
	}

	/** starts the client with its settings in config and the named plugin classes; returns its injector */
	public static Injector start(File config, String... pluginClasses) throws Exception
	{
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		Injector injector = Guice.createInjector(binder ->
		{
			binder.bind(ConfigManager.class).toInstance(new ConfigManager(config));
			binder.bind(ScheduledExecutorService.class).toInstance(executor);
			binder.bind(OkHttpClient.class).toInstance(new OkHttpClient());
		});
		injector.getInstance(ConfigManager.class).setConfiguration("essentialsplus", "wikiUrl",
			"http://localhost:" + WikiServer.start().getAddress().getPort());
		Client client = injector.getInstance(Client.class);
		OverlayManager overlayManager = injector.getInstance(OverlayManager.class);
		SwingUtilities.invokeAndWait(() ->
		{
			JComponent canvas = new JComponent()
			{
				@Override
				protected void paintComponent(Graphics g)
				{
					g.setColor(new Color(0x3E5A2B));
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(Color.WHITE);
					g.drawString("Game canvas (RuneLite stand-in)", 10, 20);
					int y = getHeight() - 30;
					for (ChatLineBuffer buffer : client.getChatLineMap().values())
					{
						MessageNode[] lines = buffer.getLines();
						for (int i = lines.length - 1; i >= 0 && y > 40; i--, y -= 16)
						{
							g.drawString(lines[i].getValue(), 10, y);
						}
					}
					for (Overlay overlay : overlayManager.getOverlays())
					{
						overlay.render((Graphics2D) g);
					}
				}
			};
			canvas.setPreferredSize(new Dimension(765, 503));
			client.setCanvas(canvas);
			MouseManager mouseManager = injector.getInstance(MouseManager.class);
			canvas.addMouseListener(mouseManager);
			canvas.addMouseMotionListener(mouseManager);
			canvas.addMouseWheelListener(mouseManager);
			new Timer(50, e -> canvas.repaint()).start();

			JTextField chat = new JTextField();
			chat.addActionListener(e ->
			{
				String text = chat.getText().trim();
				if (text.startsWith("::"))
				{
					String[] words = text.substring(2).split("\\s+");
					injector.getInstance(EventBus.class).post(
						new CommandExecuted(words[0], Arrays.copyOfRange(words, 1, words.length)));
				}
				else
				{
					client.addChatMessage(text);
				}
				chat.setText("");
			});

			JFrame frame = new JFrame("RuneLite (stand-in)");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(canvas, BorderLayout.CENTER);
			frame.add(chat, BorderLayout.SOUTH);
			frame.add(injector.getInstance(ClientToolbar.class).getSidePanel(), BorderLayout.EAST);
			try
			{
				for (String pluginClass : pluginClasses)
				{
					Plugin plugin = (Plugin) injector.getInstance(Class.forName(pluginClass));
					injector.getInstance(PluginManager.class).startPlugin(plugin);
				}
			}
			catch (Exception e)
			{
				throw new IllegalStateException("could not start the plugins", e);
			}
			frame.pack();
			frame.setVisible(true);
		});
		return injector;
	}
}
