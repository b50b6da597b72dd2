/*
 * Part of the test-scope server stand-in: the images (ads, logos, icons) the app loads.
 * images/<name>.png answers a small solid PNG put there with add(); other names get 404.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ImageRoutes {

	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	/** Puts a width x height PNG of one colour (0xRRGGBB) at images/<name>.png; returns that path. */
	public String add(String name, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		images.put(name + ".png", png.toByteArray());
		return "images/" + name + ".png";
	}

	void register(GameServer server) {
		server.on("images/", request -> {
			String name = request.path.substring("/images/".length());
			byte[] png = images.get(name);
			return png == null ? GameServer.Reply.error(404, "no such image: " + name)
					: new GameServer.Reply(200, "image/png", png);
		});
	}
}
