// Stand-in for Google's static map server (no network here): an HTTP server on 127.0.0.1 that answers any request
// with a plain grey PNG of the size= it asks for. route() starts it and sends the JVM's plain-http requests to it.
package staticmap;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StaticMapServer {

	public static void route() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Matcher size = Pattern.compile("size=(\\d+)x(\\d+)").matcher(exchange.getRequestURI().getQuery());
			size.find();
			BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)),
					BufferedImage.TYPE_BYTE_GRAY);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}
}
