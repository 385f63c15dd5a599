/*
 * Checks an sbedit window's file jobs: open, save, save as, new, exit, property editing and icon
 * size, mostly on the SBD fixture. Opening it must renumber cuts unless the line lock is on,
 * recompute totals at its frame rate, and restore bookmarks by row key and the cursor. Saving must
 * keep a backup and write a file that opens to the same rows.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import javax.swing.ImageIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 新規、開く、保存、編集、終了、プロパティ、アイコンの大きさ
 */
public class FileJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	sbedit f;

	/**
	 * Three rows keyed k1 to k3 with cuts 1, 7 and 2.5, times as seconds+frames at 30 fps, the
	 * cursor at column 2, row 1, and a bookmark 駅 pointing at key k2.
	 */
	static final String SBD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<storyboard xmlns=\"http://storyboard.example/sbedit\"><title>朝の話</title><author>山田</author>"
			+ "<framerate>30</framerate><size>middle</size><wide>nomal</wide><cur_x>2</cur_x><cur_y>1</cur_y>"
			+ "<linelock>false</linelock><linesparpage>8</linesparpage><table>"
			+ "<tr><cut>1</cut><img></img><desc>朝の駅</desc><words>太郎「おはよう」</words><sec>2+10</sec><total></total><key>k1</key></tr>"
			+ "<tr><cut>7</cut><img></img><desc>電車</desc><words></words><sec>1+20</sec><total></total><key>k2</key></tr>"
			+ "<tr><cut>2.5</cut><img></img><desc>ホーム</desc><words></words><sec>3</sec><total></total><key>k3</key></tr>"
			+ "</table><bookmarks><mark><name>駅</name><point>k2</point></mark></bookmarks></storyboard>";

	@Before
	public void setUp() {
		f = new sbedit();
	}

	@After
	public void tearDown() {
		f.dispose();
	}

	@Test
	public void openRestoresRowsBookmarksPropertiesAndCursor() throws Exception {
		File dir = tmp.getRoot();
		// img/k2.png beside the file is found for row 1 by its key, though the XML leaves that img
		// element empty.
		TestSupport.image(new File(dir, "img/k2.png"), 40, 30, Color.RED, Color.RED);
		File sbd = TestSupport.text(new File(dir, "a.sbd"), SBD);
		f.open(sbd.getPath());
		assertEquals(3, f.model.getRowCount());
		assertEquals("朝の駅", f.model.getValueAt(0, SBDTableModel.DESC));
		// The lock is off, so cut 7 is renumbered to 2 while the fractional 2.5 stays, as a Float.
		assertEquals(2, f.model.getValueAt(1, SBDTableModel.CUT));
		assertEquals(2.5f, f.model.getValueAt(2, SBDTableModel.CUT));
		// Totals add seconds and frames and carry at 30 frames: 2+10, then 1+20 gives 3 s and 30
		// frames, which is 4.0+0.
		assertEquals("2.0+10", f.model.getValueAt(0, SBDTableModel.TOTAL));
		assertEquals("4.0+0", f.model.getValueAt(1, SBDTableModel.TOTAL));
		assertArrayEquals(new String[] {"駅"}, f.model.getBookmarkKeys());
		assertEquals(1, f.model.getBookmarkRow("駅"));
		assertEquals("朝の話", f.model.getTitle());
		assertEquals("山田", f.model.getAuthor());
		assertEquals(30, f.model.getFrameRate());
		assertEquals(8, f.model.getLinesParPage());
		assertEquals(SBDTableModel.ICON_MIDDLE, f.model.getIconSize());
		assertEquals(SBDTableModel.ICON_NOMAL, f.model.getIconMode());
		// A middle icon in normal shape gives 240-pixel rows.
		assertEquals(240, f.table.getRowHeight());
		assertEquals(1, f.table.getSelectedRow());
		assertEquals(2, f.table.getSelectedColumn());
		assertTrue(f.model.getImgNameAt(1).endsWith("k2.png"));
		assertFalse(f.model.isEditing());
		assertEquals(sbd.getCanonicalPath(), f.fileName);
		assertTrue(f.getTitle().endsWith("a.sbd"));
	}

	@Test
	public void aRowWhoseImageIsMissingKeepsItsImageName() throws Exception {
		File sbd = TestSupport.text(new File(tmp.getRoot(), "a.sbd"), SBD.replace("<img></img><desc>朝の駅", "<img>./img/k1.png</img><desc>朝の駅"));
		f.open(sbd.getPath());
		assertEquals("", f.model.getValueAt(0, SBDTableModel.IMG));
		assertEquals("./img/k1.png", f.model.getImgNameAt(0));
		assertFalse(f.model.isEditing());
	}

	@Test
	public void openKeepsLockedCutsAsTheyAre() throws Exception {
		// With the lock on, cut 7 keeps its number on open and after a later edit to row 0's time.
		File sbd = TestSupport.text(new File(tmp.getRoot(), "a.sbd"), SBD.replace("<linelock>false", "<linelock>true"));
		f.open(sbd.getPath());
		assertEquals(7, f.model.getValueAt(1, SBDTableModel.CUT));
		f.model.setValueAt("9", 0, SBDTableModel.SEC);
		assertEquals(7, f.model.getValueAt(1, SBDTableModel.CUT));
	}

	@Test
	public void openOfABrokenFileReportsAndKeepsTheTable() throws Exception {
		// The XML is cut off, so parsing fails; an OK answers the report, and the previous 100-row
		// table and null fileName remain.
		File bad = TestSupport.text(new File(tmp.getRoot(), "bad.sbd"), "<storyboard><table>");
		Thread t = TestSupport.later("OK");
		f.open(bad.getPath());
		t.join();
		assertEquals(100, f.model.getRowCount());
		assertNull(f.fileName);
	}

	@Test
	public void saveWritesAFileThatOpensToTheSameRowsAndKeepsABackup() throws Exception {
		File sbd = TestSupport.text(new File(tmp.getRoot(), "a.sbd"), SBD);
		f.open(sbd.getPath());
		// Dialogue with CRLF and a cursor at row 2, column 3 must both survive the round trip.
		f.model.setValueAt("改行\r\nあり", 2, SBDTableModel.WORDS);
		f.table.changeSelection(2, 3, false, false);
		assertTrue(f.save());
		// The previous file is kept in sbdbakup beside it, under its name plus a suffix.
		File[] backups = new File(tmp.getRoot(), "sbdbakup").listFiles();
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName().startsWith("a.sbd_"));
		assertFalse(f.model.isEditing());

		sbedit g = new sbedit();
		g.open(sbd.getPath());
		assertEquals(f.model.getRowCount(), g.model.getRowCount());
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < SBDTableModel.COLMNNUMBERS; c++) {
				// Every column but IMG must match as text.
				if (c != SBDTableModel.IMG)
					assertEquals(f.model.getValueAt(r, c).toString(), g.model.getValueAt(r, c).toString());
			}
		}
		assertEquals("改行\r\nあり", g.model.getValueAt(2, SBDTableModel.WORDS));
		assertArrayEquals(f.model.getBookmarkKeys(), g.model.getBookmarkKeys());
		assertEquals(2, g.table.getSelectedRow());
		assertEquals(3, g.table.getSelectedColumn());
		g.dispose();
	}

	@Test
	public void saveAsIntoAnotherFolderOffersToCopyTheImages() throws Exception {
		// The image sits in img under the working directory, where an unsaved window looks, and is
		// deleted at the end since it lies outside tmp.
		File img = TestSupport.image(new File("img/k9.png"), 20, 20, Color.RED, Color.RED);
		File sbd = new File(tmp.newFolder("other"), "b.sbd");
		// The save dialog's COPYIMG choice copies the images into img in the new folder.
		Thread t = TestSupport.later(TestSupport.select(DialogCheckSave.COPYIMG), "OK");
		assertTrue(f.saveAs(sbd.getPath()));
		t.join();
		assertTrue(sbd.exists());
		assertTrue(new File(sbd.getParentFile(), "img/k9.png").exists());
		// fileName keeps the given path here, while open stores the canonical one.
		assertEquals(sbd.getPath(), f.fileName);
		img.delete();
	}

	@Test
	public void newAsksToSaveWhenEditedThenEmptiesTheStoryboard() throws Exception {
		File sbd = TestSupport.text(new File(tmp.getRoot(), "a.sbd"), SBD);
		f.open(sbd.getPath());
		f.model.setValueAt("変更", 0, SBDTableModel.DESC);
		// No declines saving the edit; the window then resets to 100 empty rows, no bookmarks, no
		// title and 24 fps.
		Thread t = TestSupport.later("No");
		f.newDocument();
		t.join();
		assertEquals(100, f.model.getRowCount());
		assertEquals("", f.model.getValueAt(0, SBDTableModel.DESC));
		assertEquals(0, f.model.getBookMarkSize());
		assertNull(f.model.getTitle());
		assertEquals(24, f.model.getFrameRate());
		assertNull(f.fileName);
		assertFalse(f.model.isEditing());
	}

	@Test
	public void editingRenumbersCutsAndTotals() throws Exception {
		// At the default 24 fps, 1+20 then 0+10 sums to 1 s and 30 frames, carried to 2.0+6.
		f.model.setValueAt("1+20", 0, SBDTableModel.SEC);
		f.model.setValueAt("0+10", 1, SBDTableModel.SEC);
		assertEquals("1.0+20", f.model.getValueAt(0, SBDTableModel.TOTAL));
		assertEquals("2.0+6", f.model.getValueAt(1, SBDTableModel.TOTAL));
		// A fractional cut is kept, but an integer out of sequence is put back to its row
		// position, 3.
		f.model.setValueAt("1.5", 1, SBDTableModel.CUT);
		f.model.setValueAt("40", 3, SBDTableModel.CUT);
		assertEquals(1.5f, f.model.getValueAt(1, SBDTableModel.CUT));
		assertEquals(3, f.model.getValueAt(3, SBDTableModel.CUT));
		assertTrue(f.model.isEditing());
	}

	@Test
	public void exitCancelledKeepsTheWindow() throws Exception {
		f.setVisible(true);
		f.model.setValueAt("変更", 0, SBDTableModel.DESC);
		// Cancel on the save prompt must stop exit and leave the window displayable.
		Thread t = TestSupport.later("Cancel");
		f.exit();
		t.join();
		assertTrue(f.isDisplayable());
	}

	@Test
	public void propertiesReachTheModel() throws Exception {
		Thread t = TestSupport.later(TestSupport.type("夜の話"), "カット番号固定", "OK");
		f.editProperty();
		t.join();
		assertEquals("夜の話", f.model.getTitle());
		assertTrue(f.model.getLineLock());
	}

	@Test
	public void aFrameRateThatIsNotANumberIsReportedAndNotApplied() throws Exception {
		f.model.setFrameRate(30);
		// The step finds the frame-rate field by its current text 30 and types letters into it;
		// two OKs close the properties and the report, and the rate stays 30.
		Thread t = TestSupport.later(new TestSupport.Step() {
			boolean matches(java.awt.Component c) {
				return c instanceof javax.swing.JTextField && "30".equals(((javax.swing.JTextField) c).getText());
			}
			void perform(java.awt.Component c) {
				((javax.swing.JTextField) c).setText("abc");
			}
		}, "OK", "OK");
		f.editProperty();
		t.join();
		assertEquals(30, f.model.getFrameRate());
	}

	@Test
	public void iconSizeAndShapeSetRowHeightAndImageWidth() throws Exception {
		File img = TestSupport.image(new File(tmp.getRoot(), "p.png"), 100, 100, Color.RED, Color.BLUE);
		f.model.setValueAt(img.getPath(), 0, SBDTableModel.IMG);
		// Large icons give 360-pixel rows and a 640-wide image; normal shape raises rows to 480,
		// and middle size brings them to 240 with a 240-high image.
		f.changeIconSize(SBDTableModel.ICON_LARGE);
		assertEquals(360, f.table.getRowHeight());
		assertEquals(640, ((ImageIcon) f.model.getValueAt(0, SBDTableModel.IMG)).getIconWidth());
		f.setIconMode(SBDTableModel.ICON_NOMAL);
		assertEquals(480, f.table.getRowHeight());
		f.changeIconSize(SBDTableModel.ICON_MIDDLE);
		assertEquals(240, f.table.getRowHeight());
		assertEquals(240, ((ImageIcon) f.model.getValueAt(0, SBDTableModel.IMG)).getIconHeight());
	}
}
