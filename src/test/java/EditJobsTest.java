/*
 * Drives an sbedit window through its menus and dialogs to check row editing, search, jumps,
 * bookmarks, pasted and drawn images, the sketch canvas, file drops, the stopwatch, time estimates
 * and the speaker list. Each test gets a fresh window from setUp, which tearDown disposes. Dialog
 * answers are queued on a thread from TestSupport.later before the menu call that opens the
 * dialog. The test joins that thread before asserting, so assertions see the state after the
 * dialog closed.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 行、検索、しおり、画像、ストップウォッチ、秒数計算、登場人物
 */
public class EditJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new window starts with 100 empty rows whose cut number is the row index plus one.
	 */
	sbedit f;

	@Before
	public void setUp() {
		f = new sbedit();
	}

	@After
	public void tearDown() {
		f.dispose();
	}

	/**
	 * The key follows a row as it moves and names its image files, so tests use it to track rows.
	 */
	String key(int row) {
		return (String) f.model.getValueAt(row, SBDTableModel.KEY);
	}

	@Test
	public void rowsAreInsertedAndRemovedWithTheirImageFiles() throws Exception {
		// Saving first puts the document folder in tmp, so the img and img/S files made below sit
		// where row deletion removes them.
		assertTrue(f.save(new File(tmp.getRoot(), "a.sbd").getPath()));
		String old = key(2);
		f.table.changeSelection(2, 0, false, false);
		// Inserting at selected row 2 pushes the old row to 3 and renumbers every cut: the new row
		// gets cut 3 and the last of the 101 rows gets cut 101.
		TestSupport.menu(f, "行挿入");
		assertEquals(101, f.model.getRowCount());
		assertNotEquals(old, key(2));
		assertEquals(old, key(3));
		assertEquals(3, f.model.getValueAt(2, SBDTableModel.CUT));
		assertEquals(101, f.model.getValueAt(100, SBDTableModel.CUT));

		File img = TestSupport.image(new File(tmp.getRoot(), "img/" + old + ".png"), 20, 20, Color.RED, Color.RED);
		File cash = TestSupport.image(new File(tmp.getRoot(), "img/S/" + old + ".png"), 20, 20, Color.RED, Color.RED);
		f.model.setValueAt(img.getPath(), 3, SBDTableModel.IMG);
		f.table.changeSelection(3, 0, false, false);
		// Deleting row 3 must remove both its image under img and the copy under img/S with the
		// same key, and the cuts close up again to 100.
		TestSupport.menu(f, "行削除");
		assertEquals(100, f.model.getRowCount());
		assertFalse(img.exists());
		assertFalse(cash.exists());
		assertEquals(100, f.model.getValueAt(99, SBDTableModel.CUT));

		// With content only in rows 1 and 4, trimming trailing blanks keeps rows 0 to 4 (5 rows),
		// and removing every blank row keeps just those two, renumbered 1 and 2.
		f.model.setValueAt("駅", 1, SBDTableModel.DESC);
		f.model.setValueAt("3", 4, SBDTableModel.SEC);
		TestSupport.menu(f, "末尾の空行削除");
		assertEquals(5, f.model.getRowCount());
		TestSupport.menu(f, "空行をすべて削除");
		assertEquals(2, f.model.getRowCount());
		assertEquals(2, f.model.getValueAt(1, SBDTableModel.CUT));
	}

	@Test
	public void findSelectsTheNextRowFromNoSelectionOnward() throws Exception {
		// Row 0 matches through its description and row 5 through its dialogue.
		f.model.setValueAt("駅", 0, SBDTableModel.DESC);
		f.model.setValueAt("駅前で", 5, SBDTableModel.WORDS);
		f.table.clearSelection();
		// With no selection the first search lands on row 0; the next one starts after the
		// selected row and finds row 5.
		Thread t = TestSupport.later(TestSupport.type("駅"), "OK");
		TestSupport.menu(f, "検索");
		t.join();
		assertEquals(0, f.table.getSelectedRow());
		t = TestSupport.later(TestSupport.type("駅"), "OK");
		TestSupport.menu(f, "検索");
		t.join();
		assertEquals(5, f.table.getSelectedRow());
		// No later row matches, so a second OK is queued for the extra dialog, and the selection
		// stays on row 5.
		t = TestSupport.later(TestSupport.type("駅"), "OK", "OK");
		TestSupport.menu(f, "検索");
		t.join();
		assertEquals(5, f.table.getSelectedRow());
	}

	@Test
	public void gotoCutAndTime() throws Exception {
		// Row 0 runs 0 to 2 s and row 1 runs 2 to 5 s, so a jump to 4 s must select row 1.
		f.model.setValueAt("2", 0, SBDTableModel.SEC);
		f.model.setValueAt("3", 1, SBDTableModel.SEC);
		Thread t = TestSupport.later(TestSupport.type("4"), "OK");
		TestSupport.menu(f, "時間で移動");
		t.join();
		assertEquals(1, f.table.getSelectedRow());
		// Cut 7 is row 6, since default cuts run one above the row index.
		t = TestSupport.later(TestSupport.type("7"), "OK");
		TestSupport.menu(f, "カット番号へ移動");
		t.join();
		assertEquals(6, f.table.getSelectedRow());
		// A time that is not a number needs one more OK and leaves the selection where it was.
		t = TestSupport.later(TestSupport.type("四"), "OK", "OK");
		TestSupport.menu(f, "時間で移動");
		t.join();
		assertEquals(6, f.table.getSelectedRow());
	}

	@Test
	public void bookmarksAreAddedInRowOrderJumpedToAndDeleted() throws Exception {
		// Bookmarks are made out of row order (5, 1, 3); the key list comes back a, b, c, the
		// order of their rows 1, 3, 5.
		int[] rows = {5, 1, 3};
		String[] names = {"c", "a", "b"};
		for (int i = 0; i < rows.length; i++) {
			f.table.changeSelection(rows[i], 0, false, false);
			Thread t = TestSupport.later(TestSupport.type(names[i]), "OK");
			TestSupport.menu(f, "追加");
			t.join();
		}
		assertArrayEquals(new String[] {"a", "b", "c"}, f.model.getBookmarkKeys());
		// Choosing the second entry, b, in the jump dialog selects its row 3.
		Thread t = TestSupport.later(TestSupport.select(1), "OK");
		TestSupport.menu(f, "移動");
		t.join();
		assertEquals(3, f.table.getSelectedRow());
		// Deleting the first entry, a, in the edit dialog leaves b and c.
		t = TestSupport.later(TestSupport.select(0), "削除", "OK");
		TestSupport.menu(f, "編集");
		t.join();
		assertArrayEquals(new String[] {"b", "c"}, f.model.getBookmarkKeys());
	}

	@Test
	public void anImageIsPastedMirroredAndDrawn() throws Exception {
		// The source has red at its left edge and blue at its right, which the mirror check below
		// relies on.
		final BufferedImage src = ImageIO.read(TestSupport.image(new File(tmp.getRoot(), "c.png"), 40, 20, Color.RED, Color.BLUE));
		// The clipboard offers only imageFlavor and returns the same image for any request.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.imageFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return src;
			}
		}, null);
		f.table.changeSelection(1, 1, false, false);
		TestSupport.menu(f, "貼り付け");
		// The window was never saved, so the pasted file lands in img under the working directory,
		// named after the row key.
		File pasted = new File("img", key(1) + ".png").getAbsoluteFile();
		assertEquals(Color.RED.getRGB(), ImageIO.read(pasted).getRGB(0, 0));
		assertTrue(f.model.getImgNameAt(1).endsWith(key(1) + ".png"));

		// Mirroring rewrites the same file, so its left edge now holds the blue.
		TestSupport.menu(f, "左右反転");
		assertEquals(Color.BLUE.getRGB(), ImageIO.read(pasted).getRGB(0, 0));

		f.table.changeSelection(2, 1, false, false);
		// Row 2 has no image; confirming the image edit dialog still writes a 640x360 file for it.
		Thread t = TestSupport.later("OK");
		TestSupport.menu(f, "画像編集");
		t.join();
		BufferedImage drawn = ImageIO.read(new File("img", key(2) + ".png").getAbsoluteFile());
		assertEquals(640, drawn.getWidth());
		assertEquals(360, drawn.getHeight());
		assertTrue(f.model.getImgNameAt(2).endsWith(key(2) + ".png"));
	}

	/**
	 * Builds a left-button press or drag with click count 1 at (x, y) on c, so the canvas
	 * listeners can be called directly.
	 */
	static MouseEvent mouse(Component c, int id, int x, int y) {
		return new MouseEvent(c, id, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/** 表示と同じく pic を描いた画 */
	static BufferedImage shown(DialogImageEdit dlg) {
		// The gray background lets spots that the canvas leaves unpainted differ from both white
		// and black.
		BufferedImage out = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Graphics g = out.getGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 640, 360);
		dlg.pic.paint(g);
		return out;
	}

	@Test
	public void aSketchKeepsEveryDraggedSegmentAndShowsOnEachPaint() throws Exception {
		final DialogImageEdit dlg = new DialogImageEdit(f, "画像編集", 1);
		dlg.setupPane(null);
		final int black = Color.BLACK.getRGB(), white = Color.WHITE.getRGB();
		// Everything runs on the event thread, so no queued repaint can run between the listener
		// calls and the paints below.
		BufferedImage[] seen = TestSupport.onEdt(new Callable<BufferedImage[]>() {
			public BufferedImage[] call() {
				shown(dlg);
				// 描画の前にドラッグが続けて届く
				dlg.pic.mousePressed(mouse(dlg.pic, MouseEvent.MOUSE_PRESSED, 10, 10));
				dlg.pic.mouseDragged(mouse(dlg.pic, MouseEvent.MOUSE_DRAGGED, 100, 10));
				dlg.pic.mouseDragged(mouse(dlg.pic, MouseEvent.MOUSE_DRAGGED, 100, 100));
				BufferedImage drawn = shown(dlg);
				dlg.actionPerformed(new ActionEvent(dlg, 0, "clear"));
				BufferedImage cleared = shown(dlg);
				dlg.pic.mousePressed(mouse(dlg.pic, MouseEvent.MOUSE_PRESSED, 200, 200));
				return new BufferedImage[] {drawn, cleared, shown(dlg)};
			}
		});
		// Both segments of the one drag, (10,10)-(100,10) and (100,10)-(100,100), must be black,
		// not just the last one.
		assertEquals(black, seen[0].getRGB(50, 10));
		assertEquals(black, seen[0].getRGB(100, 50));
		// After clear, a point on the second segment is white again.
		assertEquals(white, seen[1].getRGB(100, 50));
		// クリックのあとも画は表示される
		assertEquals(white, seen[2].getRGB(300, 300));
		dlg.dispose();
	}

	@Test
	public void filesDroppedOnARowFillItAndTheRowsBelowButNotBelowTheLastRow() throws Exception {
		final File a = TestSupport.image(new File(tmp.getRoot(), "a.png"), 20, 20, Color.RED, Color.RED);
		final File b = TestSupport.image(new File(tmp.getRoot(), "b.png"), 20, 20, Color.RED, Color.RED);
		// With content only in row 1, removeSpace leaves exactly two rows, so a drop three row
		// heights down is below the last row.
		f.model.setValueAt("駅", 1, SBDTableModel.DESC);
		f.model.removeSpace();
		assertEquals(2, f.model.getRowCount());
		final DropTargetContext context = f.table.getDropTarget().getDropTargetContext();
		// The transferable lists files b then a, and acceptDrop does nothing, so table.drop can
		// run without a real drag.
		class Drop extends DropTargetDropEvent {
			private static final long serialVersionUID = 1L;
			Drop(DropTargetContext c, int y) {
				super(c, new Point(5, y), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			}
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] {DataFlavor.javaFileListFlavor};
					}
					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}
					public Object getTransferData(DataFlavor flavor) {
						return Arrays.asList(b, a);
					}
				};
			}
			public void acceptDrop(int action) {
			}
		}
		// Below the last row nothing is filled, and row 0 keeps its empty image name.
		f.table.drop(new Drop(context, f.table.getRowHeight() * 3));
		assertEquals("", f.model.getImgNameAt(0));
		// At y 5, inside row 0, the files fill rows in list order: b into row 0 and a into row 1,
		// stored as canonical paths.
		f.table.drop(new Drop(context, 5));
		assertEquals(b.getCanonicalPath(), f.model.getImgNameAt(0));
		assertEquals(a.getCanonicalPath(), f.model.getImgNameAt(1));
	}

	@Test
	public void theStopwatchTimeGoesIntoTheSelectedRow() throws Exception {
		f.table.changeSelection(0, 0, false, false);
		// Start, stop and apply are pressed in turn on the stopwatch dialog for selected row 0.
		Thread t = TestSupport.later("スタート", "ストップ", "反映");
		TestSupport.menu(f, "ストップウォッチ");
		t.join();
		String sec = f.model.getValueAt(0, SBDTableModel.SEC).toString();
		// The measured time is a decimal such as 0.5, and the total ends in +0 since no frames are
		// added.
		assertTrue(sec, sec.matches("[0-9]+\\.[0-9]+"));
		assertTrue(f.model.getValueAt(0, SBDTableModel.TOTAL).toString().endsWith("+0"));
	}

	@Test
	public void timesAreEstimatedFromDialogueAndDescription() throws Exception {
		f.model.setValueAt("太郎「はい」", 0, SBDTableModel.WORDS);
		TestSupport.menu(f, "秒数自動計算");
		// Row 0 is the only timed row, so the total is its own 0.3 s and 0 frames.
		assertEquals(0.3, (Double) f.model.getValueAt(0, SBDTableModel.SEC), 1e-9);
		assertEquals("0.3+0", f.model.getValueAt(0, SBDTableModel.TOTAL));
	}

	@Test
	public void ellipsesAtTheStartOfDialogueAddTime() throws Exception {
		f.model.setRowCount(0);
		// The values are cut, image, description, dialogue, seconds, total and key, the same order
		// as a row in the saved file.
		f.model.addRow(new Object[] {1, "", "", "…まって…", "", "", "k"});
		f.model.AuxiTimeCalc();
		assertEquals(3.8, (Double) f.model.getValueAt(0, SBDTableModel.SEC), 1e-9);
	}

	@Test
	public void descriptionTimesAreRoundedToTenths() throws Exception {
		f.model.setRowCount(0);
		f.model.addRow(new Object[] {1, "", "あいう", "", "", "", "k1"});
		f.model.addRow(new Object[] {2, "", "あいうえ", "", "", "", "k2"});
		f.model.AuxiTimeCalc();
		// Rows with description only get times that grow with length and are rounded to tenths: 3
		// characters give 3.4 s, 4 give 4.6 s.
		assertEquals(3.4, (Double) f.model.getValueAt(0, SBDTableModel.SEC), 1e-9);
		assertEquals(4.6, (Double) f.model.getValueAt(1, SBDTableModel.SEC), 1e-9);
	}

	@Test(timeout = 60000)
	public void speakersAreRegisteredAndChosenOrLeftOut() throws Exception {
		// Three dialogue forms are used: a named speaker, a bracketed line with no speaker, and
		// bare text.
		f.model.setValueAt("太郎「はい」", 0, SBDTableModel.WORDS);
		f.model.setValueAt("「いいえ」", 1, SBDTableModel.WORDS);
		f.model.setValueAt("ありがとう", 2, SBDTableModel.WORDS);
		// The two answers end with row 1 given 太郎 and row 2 wrapped in brackets with no speaker;
		// only 太郎 enters the character list.
		Thread t = TestSupport.later("OK", "なし");
		TestSupport.menu(f, "台詞チェック");
		t.join();
		assertEquals("太郎「いいえ」", f.model.getValueAt(1, SBDTableModel.WORDS));
		assertEquals("「ありがとう」", f.model.getValueAt(2, SBDTableModel.WORDS));
		assertEquals(1, f.model.getCharList().getRowCount());
		assertEquals("太郎", f.model.getCharList().getValueAt(0, CharacterTableModel.NAME));

		TestSupport.menu(f, "登場人物一覧");
		DialogCharacter list = null;
		// The list dialog is looked up among the showing windows.
		for (Window w : Window.getWindows())
			if (w instanceof DialogCharacter && w.isShowing())
				list = (DialogCharacter) w;
		// With its first row selected, pressing 削除 removes 太郎 from the model's character list
		// itself.
		list.table.setRowSelectionInterval(0, 0);
		TestSupport.later("削除").join();
		assertEquals(0, f.model.getCharList().getRowCount());
		list.dispose();
	}
}
