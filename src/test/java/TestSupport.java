import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * テスト共通: 画像ファイルを作る、表示されたダイアログのボタンを押す
 */
class TestSupport {
	static File image(File f, int w, int h, Color left, Color right) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(left);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(right);
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		f.getAbsoluteFile().getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
		return f;
	}

	/**
	 * 別スレッドで、表示中のウィンドウに text のボタンが現れたら押す
	 */
	static Thread clickLater(final String text) {
		Thread t = new Thread() {
			public void run() {
				long end = System.currentTimeMillis() + 20000;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						final AbstractButton b = w.isShowing() ? find(w, text) : null;
						if (b != null) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									b.doClick();
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) && child.isShowing())
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
