/*
 * Reads an image from the system clipboard, returning null when none is offered, and converts
 * other image kinds to a buffered RGB image.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/**
 * システムクリップボードのイメージを得る
 */
public class SystemClip {
	/**
	 * クリップボードのイメージを BufferedImage で返す。イメージがなければ null
	 */
	public static Image getImage() throws Exception {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t = clip.getContents(null);
		if (t == null || !t.isDataFlavorSupported(DataFlavor.imageFlavor))
			return null;
		Image img = (Image) t.getTransferData(DataFlavor.imageFlavor);
		if (img == null || img instanceof BufferedImage)
			return img;
		// 読み込みを待ってから BufferedImage に描き直す
		img = new ImageIcon(img).getImage();
		// This type is RGB with no alpha, so transparent areas are not kept.
		BufferedImage bimg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics g = bimg.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bimg;
	}
}
