/*
 * Replacement for com.anotherbigidea.flash.movie.ImageUtil, which the served javaswf jar lacks:
 * makes a Shape that shows a JPEG, built on javaswf's Image.JPEG and Shape.defineFillStyle.
 */
package com.anotherbigidea.flash.movie;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageUtil {
	/**
	 * Reads the JPEG, puts its width and height (pixels) in size[0] and size[1], and returns a
	 * rectangle of that size filled with the image.
	 */
	public static Shape shapeForImage(InputStream jpeg, int[] size) throws IOException {
		byte[] data = jpeg.readAllBytes();
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) {
			throw new IOException("not a JPEG image");
		}
		int width = img.getWidth();
		int height = img.getHeight();
		size[0] = width;
		size[1] = height;
		Shape shape = new Shape();
		// A bitmap pixel is one twip at scale 1; 20 twips make one pixel.
		shape.defineFillStyle(new Image.JPEG(data), new Transform(20.0, 20.0, 0.0, 0.0, 0.0, 0.0), true);
		shape.setRightFillStyle(1);
		shape.move(0, 0);
		shape.line(width, 0);
		shape.line(width, height);
		shape.line(0, height);
		shape.line(0, 0);
		return shape;
	}
}
