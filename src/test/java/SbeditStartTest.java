/*
 * Checks a freshly built editor window: its title and menus, 100 blank rows in six columns,
 * generated keys that differ from row to row, cut numbers from 1, and a status bar that follows
 * the selection. The second test calls the accelerator's main directly in the test process, so the
 * cache for a middle-size storyboard must already exist when main returns.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 起動と sbeditAccelerator
 */
public class SbeditStartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void windowOpensWithEmptyRowsAndHiddenKeys() throws Exception {
		sbedit f = new sbedit();
		assertEquals("絵コンテエディタ", f.getTitle());
		assertTrue(f.getJMenuBar().getMenuCount() > 0);
		assertEquals(100, f.model.getRowCount());
		assertEquals(6, f.table.getColumnCount());
		assertEquals("計", f.table.getColumnName(5));
		HashSet<String> keys = new HashSet<String>();
		for (int i = 0; i < 100; i++) {
			String key = (String) f.model.getValueAt(i, SBDTableModel.KEY);
			// Keys use only letters, digits and hyphens.
			assertTrue(key.matches("[0-9A-Za-z-]+"));
			keys.add(key);
			assertEquals(i + 1, f.model.getValueAt(i, SBDTableModel.CUT));
		}
		// The set holding all 100 keys proves that no two rows share a key.
		assertEquals(100, keys.size());
		assertFalse(f.model.isEditing());
		f.table.changeSelection(2, 2, false, false);
		// Row index 2 is reported one-based, as row 3.
		assertTrue(f.statusBar.getText().startsWith("3行目"));
		f.dispose();
	}

	@Test
	public void acceleratorWritesCacheFiles() throws Exception {
		File dir = tmp.getRoot();
		File img = TestSupport.image(new File(dir, "img/k1.png"), 320, 180, Color.RED, Color.BLUE);
		File sbd = new File(dir, "a.sbd");
		FileWriter w = new FileWriter(sbd);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><storyboard><title>t</title><size>middle</size><wide>wide</wide>"
				+ "<table><tr><cut>1</cut><img>" + img.getPath() + "</img><desc>d</desc><words></words><sec>1</sec><key>k1</key></tr>"
				+ "</table><bookmarks/></storyboard>");
		w.close();
		// main gets the storyboard path and the editor's exec path, in that order.
		sbeditAccelerator.main(new String[] {sbd.getPath(), sbedit.getExecPath()});
		File cash = new File(dir, "img/M/k1.png");
		assertTrue(cash.exists());
		// ToolJobsTest expects a 64-pixel image to give a 160-pixel S cache, so the cache width
		// depends on the size setting and not only on the source.
		assertEquals(320, javax.imageio.ImageIO.read(cash).getWidth());
	}
}
