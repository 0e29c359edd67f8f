/*
 * Empties every chat buffer the client holds and then redraws the chat, with the whole job run
 * through ClientThread.invoke on the client thread.
 */
package com.example.essentialsplus.helpers;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.ChatLineBuffer;
import net.runelite.api.Client;
import net.runelite.api.MessageNode;
import net.runelite.client.callback.ClientThread;

/** Chat helper; this build holds the "clear chat now" action. */
@Singleton
public class ChatHelper
{
	@Inject
	private Client client;

	@Inject
	private ClientThread clientThread;

	public void clearAllChat()
	{
		clientThread.invoke(() ->
		{
			for (ChatLineBuffer buffer : client.getChatLineMap().values())
			{
				for (MessageNode node : buffer.getLines())
				{
					buffer.removeMessageNode(node);
				}
			}
			// Called once, after all buffers are emptied, not once per removed line.
			client.refreshChat();
		});
	}
}
