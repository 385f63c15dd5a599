/*
 * Writes a one-row storyboard that points at a red PNG, opens it with automatic cache making
 * switched on, and waits for the small-size cache file to appear beside the storyboard.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 画像キャッシュの設定が有効なら、開いたときに sbeditAccelerator (target/lib) が
 * 子プロセスでキャッシュファイルを書く。パッケージ後に動く
 */
public class KickCashFileProcessIT {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void openingStartsTheAcceleratorThatWritesTheCache() throws Exception {
		// The folder name has a space and non-ASCII characters, so the cache only appears if such
		// a path is carried through intact.
		File dir = tmp.newFolder("作品 1");
		File red = TestSupport.image(new File(dir, "red.png"), 64, 36, Color.RED, Color.RED);
		File sbd = TestSupport.text(new File(dir, "a.sbd"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><storyboard><size>small</size>"
				+ "<table><tr><cut>1</cut><img>" + red.getPath() + "</img><desc>d</desc><key>k1</key></tr></table><bookmarks/></storyboard>");
		sbedit f = new sbedit();
		f.autoMakeCashFile = true;
		f.open(sbd.getPath());
		// The storyboard's small size puts its cache under img/S in the storyboard's own folder.
		File cash = new File(dir, "img/S/red.png");
		// open does not wait for the cache, so the test polls every 200 ms for up to 60 seconds
		// before it fails.
		long end = System.currentTimeMillis() + 60000;
		while (!cash.exists() && System.currentTimeMillis() < end)
			TestSupport.pause(200);
		assertTrue(cash.exists());
		f.dispose();
	}
}
