// Stand-in for the Old School wiki's parse API (api.php?action=parse&page=TITLE), served on this machine:
// the page's HTML from stubs/data/wiki/TITLE.html (spaces as underscores), "missingtitle" for the rest.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class WikiServer
{
	private WikiServer()
	{
	}

	/** starts the server on a free port of the loopback address */
	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api.php", exchange ->
		{
			String title = "";
			// Only the page parameter is read, so any request to api.php is answered as a parse,
			// unlike MediaWiki, which acts on action and format.
			for (String parameter : exchange.getRequestURI().getRawQuery().split("&"))
			{
				if (parameter.startsWith("page="))
				{
					title = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
				}
			}
			Path page = Paths.get("stubs/data/wiki", title.replace(' ', '_') + ".html");
			JsonObject answer = new JsonObject();
			JsonObject content = new JsonObject();
			if (!title.isEmpty() && Files.isRegularFile(page))
			{
				content.addProperty("title", title);
				// The HTML is always a plain string here, while MediaWiki gives it as a string
				// only with formatversion=2 and otherwise as an object under the "*" key.
				content.addProperty("text", Files.readString(page));
				answer.add("parse", content);
			}
			else
			{
				content.addProperty("code", "missingtitle");
				content.addProperty("info", "The page you specified doesn't exist.");
				answer.add("error", content);
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
