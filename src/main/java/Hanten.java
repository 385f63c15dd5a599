/*
 * Builds a left-right mirrored copy of an image, pixel by pixel.
 */
import java.awt.image.BufferedImage;

/**
 * イメージの反転
 */
public class Hanten {
	private BufferedImage src;

	Hanten(BufferedImage p_src) {
		src = p_src;
	}
	/**
	 * 左右反転したイメージを返す
	 */
	public BufferedImage RightSideLeft() {
		int w = src.getWidth();
		int h = src.getHeight();
		int type = src.getType();
		// The constructor rejects the custom type, so ARGB is used instead.
		if (type == BufferedImage.TYPE_CUSTOM)
			type = BufferedImage.TYPE_INT_ARGB;
		BufferedImage dst = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Column x lands at w-1-x: with w=4, column 0 goes to 3.
				dst.setRGB(w - 1 - x, y, src.getRGB(x, y));
			}
		}
		return dst;
	}
}
