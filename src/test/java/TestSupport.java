/*
 * Helpers shared by the UI tests: they write PNG and UTF-8 text fixtures, pick menu items, run a
 * job on the EDT and wait for it, and drive whatever dialog is showing. later does the driving. A
 * modal dialog blocks whoever opened it, so each step is found by polling the open windows from a
 * separate thread and is performed with invokeLater. The shared performed counter tells the test
 * how many steps ran. Tests therefore start later before the call that opens the dialog.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * テスト共通: ファイルを作る、表示されたダイアログを操作する
 */
class TestSupport {
	/**
	 * The left colour fills x from 0 to w/2 - 1 and the right colour the rest, so an odd width
	 * gives the extra column to the right: for w 5, columns 0–1 are left and 2–4 are right.
	 */
	static File image(File f, int w, int h, Color left, Color right) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(left);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(right);
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		// getAbsoluteFile keeps getParentFile from being null for a bare file name, and mkdirs
		// lets nested paths such as img/k1.png be written.
		f.getAbsoluteFile().getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
		return f;
	}

	static File text(File f, String s) throws Exception {
		f.getAbsoluteFile().getParentFile().mkdirs();
		// UTF-8 is set explicitly so Japanese text matches the encoding declared in the XML,
		// whatever the platform default is.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(s);
		w.close();
		return f;
	}

	/**
	 * 一つの操作: 対象の部品が見つかったら EDT で行う
	 */
	static abstract class Step {
		/**
		 * Checked against every component of a showing window, depth first.
		 */
		abstract boolean matches(Component c);
		/**
		 * Always called on the EDT.
		 */
		abstract void perform(Component c);
	}

	/** 文字列 text のボタンを押す */
	static Step click(final String text) {
		return new Step() {
			boolean matches(Component c) {
				// The button text must match exactly.
				return c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
			}
			void perform(Component c) {
				((AbstractButton) c).doClick();
			}
		};
	}

	/** 最初のテキスト欄に text を入れる */
	static Step type(final String text) {
		return new Step() {
			boolean matches(Component c) {
				// Read-only text components, such as result areas, are skipped.
				return c instanceof JTextComponent && ((JTextComponent) c).isEditable();
			}
			void perform(Component c) {
				((JTextComponent) c).setText(text);
			}
		};
	}

	/** 最初のコンボボックスかリストで index 番目を選ぶ */
	static Step select(final int index) {
		return new Step() {
			boolean matches(Component c) {
				return c instanceof JComboBox || c instanceof JList;
			}
			void perform(Component c) {
				if (c instanceof JComboBox)
					((JComboBox<?>) c).setSelectedIndex(index);
				else
					((JList<?>) c).setSelectedIndex(index);
			}
		};
	}

	/** later で行った操作の数 */
	static volatile int performed = 0;

	/**
	 * 別スレッドで順に操作する。文字列はそのボタンを押す。新しく開いたウィンドウから探す
	 */
	static Thread later(final Object... steps) {
		// Reset here so that a test counts only the steps of this call.
		performed = 0;
		Thread t = new Thread() {
			public void run() {
				for (Object o : steps) {
					// A plain string is shorthand for clicking the button with that text.
					final Step step = o instanceof String ? click((String) o) : (Step) o;
					// Each step waits up to 20 s. If it is not found, the thread ends quietly, the
					// remaining steps are dropped, and the test sees this through performed or its
					// own assertions.
					long end = System.currentTimeMillis() + 20000;
					Component found = null;
					while (found == null && System.currentTimeMillis() < end) {
						Window[] ws = Window.getWindows();
						// Windows are checked from the end of the getWindows array, and only those
						// showing. The first one that holds a match ends the search.
						for (int i = ws.length - 1; i >= 0 && found == null; i--) {
							if (ws[i].isShowing())
								found = find(ws[i], step);
						}
						// The pause also happens after a find, so each step costs at least 100 ms.
						pause(100);
					}
					if (found == null)
						return;
					final Component c = found;
					// invokeLater: the click may open a modal dialog, which does not return
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							step.perform(c);
							// This runs after perform returns, so for a click that opens a modal
							// dialog the count rises only once that dialog closes.
							performed++;
						}
					});
					// Gives the action time to open or close its window, so that the next step is
					// not matched in the window that was just handled.
					pause(600);
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * メニュー項目 text を選ぶ(ダイアログが開くなら閉じるまで戻らない)
	 */
	static void menu(javax.swing.JFrame f, String text) {
		javax.swing.JMenuBar bar = f.getJMenuBar();
		// Every top-level menu is searched, submenus included. An item that is not found throws
		// IllegalArgumentException.
		for (int i = 0; i < bar.getMenuCount(); i++) {
			javax.swing.JMenuItem item = menuItem(bar.getMenu(i), text);
			if (item != null) {
				item.doClick();
				return;
			}
		}
		throw new IllegalArgumentException(text);
	}

	static javax.swing.JMenuItem menuItem(javax.swing.JMenu menu, String text) {
		// Depth first, so the first item with that text wins, even one in a submenu. Separators
		// are skipped because they are not JMenuItems.
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof javax.swing.JMenu) {
				javax.swing.JMenuItem item = menuItem((javax.swing.JMenu) c, text);
				if (item != null)
					return item;
			} else if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
				return (javax.swing.JMenuItem) c;
			}
		}
		return null;
	}

	/**
	 * メニューから呼ばれるときと同じく EDT で実行する
	 */
	static <T> T onEdt(java.util.concurrent.Callable<T> c) throws Exception {
		java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<T>(c);
		SwingUtilities.invokeLater(task);
		// get blocks the caller until the callable finishes on the EDT and rethrows its failure
		// wrapped in ExecutionException. Calling onEdt from the EDT itself would therefore wait
		// forever.
		return task.get();
	}

	/**
	 * 処理スレッドが終わるまで待つ。終わると処理中ダイアログが閉じられ dlg が null になる
	 * (スレッド自身はダイアログを閉じる途中で止まることがあるので join はしない)
	 */
	static void finish(MakeTemplate t) {
		long end = System.currentTimeMillis() + 60000;
		// Waits up to 60 s and stops as soon as the thread has ended or its dialog is gone.
		while (t.isAlive() && t.dlg != null && System.currentTimeMillis() < end)
			pause(50);
		// Gives the job's last updates a little time before the test reads results.
		pause(100);
	}

	/** 表示中の type 型のウィンドウ */
	static <T extends Window> T window(Class<T> type) {
		// Returns the first showing window of that type, or null.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	static void pause(long ms) {
		// An interrupt is swallowed and the wait simply ends early; the thread's interrupt flag is
		// left cleared.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static Component find(Container c, Step step) {
		for (Component child : c.getComponents()) {
			// A hidden container is still searched, but nothing inside it matches because
			// isShowing is false there.
			if (step.matches(child) && child.isShowing())
				return child;
			if (child instanceof Container) {
				Component b = find((Container) child, step);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
