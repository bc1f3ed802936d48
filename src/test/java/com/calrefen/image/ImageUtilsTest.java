/*
 * Exercises ImageUtils resizing and rounding on small generated images, written under ~/images/in
 * and read back from ~/images/out. picture draws a solid blue image and returns its path, and read
 * loads an output by file name. The expected sizes show three rules. Without crop, the image fits
 * inside the box and keeps its aspect ratio. With crop, it fills the box exactly. A zero width or
 * height is derived from the other side. Animated GIFs keep their frame count and delays.
 */
package com.calrefen.image;

import static org.junit.Assert.*;

import com.calrefen.Path;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.madgag.gif.fmsware.GifDecoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Resized images, frame by frame for an animated GIF, and round images.
 */
public class ImageUtilsTest {
	private static String picture(String name, int width, int height, String format) throws Exception {
		// JPEG has no alpha channel, so only png images are made as ARGB.
		BufferedImage image = new BufferedImage(width, height, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = new File(Path.getRealPath("~/images/in/" + name));
		file.getParentFile().mkdirs();
		ImageIO.write(image, format, file);
		return file.getPath();
	}

	private static BufferedImage read(String name) throws Exception {
		return ImageIO.read(new File(Path.getRealPath("~/images/out/" + name)));
	}

	@Test
	public void picturesAreResizedWithAndWithoutCrop() throws Exception {
		String jpg = picture("wide.jpg", 200, 100, "jpg");
		// Without crop, 200x100 into 80x80 scales by 0.4, giving 80x40.
		assertTrue(ImageUtils.resize(jpg, Path.getRealPath("~/images/out/fit.jpg"), 80, 80, false));
		assertEquals(80, read("fit.jpg").getWidth());
		assertEquals(40, read("fit.jpg").getHeight());
		// With crop, the same source fills the full 80x80 box.
		assertTrue(ImageUtils.resize(jpg, Path.getRealPath("~/images/out/crop.jpg"), 80, 80, true));
		assertEquals(80, read("crop.jpg").getWidth());
		assertEquals(80, read("crop.jpg").getHeight());

		String png = picture("tall.png", 50, 100, "png");
		// Width 0 leaves only the height of 50, so 50x100 halves to 25x50.
		assertTrue(ImageUtils.resize(png, Path.getRealPath("~/images/out/half.png"), 0, 50, false));
		assertEquals(25, read("half.png").getWidth());
		// A bare target name lands in the working folder.
		assertTrue(ImageUtils.resize(png, "bare.png", 10, 0, false));
		assertTrue(new File("bare.png").delete());
		// A source that does not exist makes resize return false.
		assertFalse(ImageUtils.resize(Path.getRealPath("~/images/in/none.png"), Path.getRealPath("~/images/out/none.png"), 10, 10, false));
	}

	@Test
	public void animatedGifsKeepTheirFramesAndDelays() throws Exception {
		File gif = new File(Path.getRealPath("~/images/In/Anim.gif"));
		gif.getParentFile().mkdirs();
		// Three 60x30 frames with delays of 100, 200 and 300, looping forever (setRepeat(0)).
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.start(gif.getPath());
		encoder.setRepeat(0);
		for (int i = 0; i < 3; i++) {
			BufferedImage frame = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
			frame.getGraphics().fillRect(0, 0, 10 * (i + 1), 30);
			encoder.setDelay(100 * (i + 1));
			encoder.addFrame(frame);
		}
		encoder.finish();

		String out = Path.getRealPath("~/images/out/anim.gif");
		// Width 30 halves 60x30 to 30x15 for every frame, and frame 1 keeps its delay of 200.
		assertTrue(ImageUtils.resize(gif.getPath(), out, 30, 0, false));
		GifDecoder decoder = new GifDecoder();
		decoder.read(out);
		assertEquals(3, decoder.getFrameCount());
		assertEquals(30, decoder.getFrameSize().width);
		assertEquals(15, decoder.getFrameSize().height);
		assertEquals(200, decoder.getDelay(1));
	}

	@Test
	public void roundImagesHaveTransparentCorners() throws Exception {
		String png = picture("square.png", 40, 40, "png");
		assertTrue(ImageUtils.createRoundImage(png, Path.getRealPath("~/images/out/round.png")));
		BufferedImage round = read("round.png");
		// getRGB(...) >>> 24 is the alpha byte. It is 0 at the corner, outside the circle, and 255
		// at the centre.
		assertEquals(0, round.getRGB(0, 0) >>> 24);
		assertEquals(255, round.getRGB(20, 20) >>> 24);
		assertTrue(ImageUtils.createRoundImage(png, "round.png"));
		assertTrue(new File("round.png").delete());
	}
}
