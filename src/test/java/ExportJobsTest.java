/*
 * Checks text and nazo import and export, the HTML, PDF, RTF, SWF and TMS writers, cut folders,
 * image gathering, printing and font choice, each test on a fresh sbedit window. Exports that run
 * as jobs go through run: it starts them on the event thread as the menus do and waits for the
 * returned MakeTemplate to finish before the output is read. threeRows builds the shared fixture:
 * a picture in row 0, two timed rows and one untimed row. Outputs are read back as UTF-8 or
 * parsed.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import com.lowagie.text.pdf.PdfReader;

/**
 * 取り込み、書き出し、カットフォルダ、画像集め、印刷、フォント
 */
public class ExportJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	sbedit f;
	/**
	 * A 64x36 all-red image in the temp folder, used as a row picture.
	 */
	File red;

	static final String TEXT = ".第一話\r\n■第一話\r\n朝の駅\r\n太郎「おはよう」\r\n.シーン2\r\n■シーン2\r\n電車の中\r\n花子「眠い」\r\nホーム\r\n";

	@Before
	public void setUp() throws Exception {
		f = new sbedit();
		red = TestSupport.image(new File(tmp.getRoot(), "red.png"), 64, 36, Color.RED, Color.RED);
	}

	@After
	public void tearDown() {
		f.dispose();
	}

	/** 3行の絵コンテ: 1行目に画像 */
	void threeRows() {
		f.model.setValueAt(red.getPath(), 0, SBDTableModel.IMG);
		f.model.setValueAt("朝の駅", 0, SBDTableModel.DESC);
		f.model.setValueAt("2", 0, SBDTableModel.SEC);
		f.model.setValueAt("電車", 1, SBDTableModel.DESC);
		f.model.setValueAt("「眠い」", 1, SBDTableModel.WORDS);
		f.model.setValueAt("2", 1, SBDTableModel.SEC);
		f.model.setValueAt("ホーム", 2, SBDTableModel.DESC);
	}

	/** メニューと同じく EDT で始めて、終わるまで待つ */
	void run(Callable<MakeTemplate> job) throws Exception {
		// onEdt gives back the job started on the event thread, and finish blocks until it is
		// done, so the files exist before the asserts.
		TestSupport.finish(TestSupport.onEdt(job));
	}

	String key(int row) {
		return (String) f.model.getValueAt(row, SBDTableModel.KEY);
	}

	String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void textImportGivesRowsWithBookmarksAtSceneLines() throws Exception {
		f.importText(TestSupport.text(new File(tmp.getRoot(), "s.txt"), TEXT).getPath());
		assertEquals(3, f.model.getRowCount());
		// The first ■ line stays in row 0's description above its text, dialogue goes to the same
		// row, and only シーン2 becomes a bookmark, at row 1.
		assertEquals("■第一話\r\n朝の駅", f.model.getValueAt(0, SBDTableModel.DESC));
		assertEquals("太郎「おはよう」", f.model.getValueAt(0, SBDTableModel.WORDS));
		assertEquals("ホーム", f.model.getValueAt(2, SBDTableModel.DESC));
		assertArrayEquals(new String[] {"シーン2"}, f.model.getBookmarkKeys());
		assertEquals(1, f.model.getBookmarkRow("シーン2"));
		assertEquals(3, f.model.getValueAt(2, SBDTableModel.CUT));
	}

	@Test
	public void textImportGivesABookmarkForEverySceneLine() throws Exception {
		// Each ■ line starts a row and names a bookmark for it: 全景 and 太郎's line share row 0, 教室
		// is row 1, 黒板 row 2, and 廊下 with 窓 row 3.
		f.importText(TestSupport.text(new File(tmp.getRoot(), "s.txt"),
				"■公園・昼\r\n全景\r\n太郎「やあ」\r\n■教室・夕方\r\n教室\r\n黒板\r\n■廊下\r\n窓\r\n").getPath());
		assertEquals(4, f.model.getRowCount());
		assertArrayEquals(new String[] {"公園・昼", "教室・夕方", "廊下"}, f.model.getBookmarkKeys());
		assertEquals(0, f.model.getBookmarkRow("公園・昼"));
		assertEquals(1, f.model.getBookmarkRow("教室・夕方"));
		assertEquals(3, f.model.getBookmarkRow("廊下"));
	}

	@Test
	public void aLongDialogueIsWrittenOutWithoutRepeatingItsDescription() throws Exception {
		// A long line must not carry 朝の駅 into the next row: 花子's line gets a row with an empty
		// description.
		f.importText(TestSupport.text(new File(tmp.getRoot(), "s.txt"),
				"朝の駅\r\n太郎「今日はとても良い天気なので駅まで歩いてきたけれど少し疲れてしまった」\r\n花子「はい」\r\n").getPath());
		assertEquals(2, f.model.getRowCount());
		assertEquals("朝の駅", f.model.getValueAt(0, SBDTableModel.DESC));
		assertEquals("", f.model.getValueAt(1, SBDTableModel.DESC));
		assertEquals("花子「はい」", f.model.getValueAt(1, SBDTableModel.WORDS));
	}

	@Test
	public void textExportOfAnUntitledStoryboardHasTheDefaultTitle() throws Exception {
		// Import sets no title, so export writes the default 無題 in both heading lines.
		f.importText(TestSupport.text(new File(tmp.getRoot(), "s.txt"), TEXT).getPath());
		File out = new File(tmp.getRoot(), "out.txt");
		f.exportText(out.getPath());
		assertTrue(read(out), read(out).startsWith(".無題\r\n■無題\r\n"));
	}

	@Test
	public void importedCutsStayNumberedAfterSaveAndOpen() throws Exception {
		f.importText(TestSupport.text(new File(tmp.getRoot(), "s.txt"), TEXT).getPath());
		File sbd = new File(tmp.getRoot(), "s.sbd");
		// After save and open, the third cut still reads 3, so imported rows carry proper cut
		// numbers into the file.
		assertTrue(f.save(sbd.getPath()));
		f.open(sbd.getPath());
		assertEquals("3", f.model.getValueAt(2, SBDTableModel.CUT).toString());
	}

	@Test
	public void textExportKeepsEachRowUnderItsHeading() throws Exception {
		threeRows();
		f.model.setTitle("朝の話");
		// A bookmark on row 1 must put its heading before that row's text, and importing the
		// export again turns it back into a ■ line at the bookmarked row.
		f.model.addBookmark(1, "シーン2");
		File out = new File(tmp.getRoot(), "out.txt");
		f.exportText(out.getPath());
		String text = read(out);
		assertTrue(text, text.indexOf(".シーン2") < text.indexOf("電車"));
		f.importText(out.getPath());
		int row = f.model.getBookmarkRow("シーン2");
		assertEquals("■シーン2\r\n電車", f.model.getValueAt(row, SBDTableModel.DESC));
	}

	@Test
	public void nazoImportReadsTheDataLinesAndExportWritesTheRows() throws Exception {
		// Only lines between DATA and END become rows: the PARAMS and KOMAINFO blocks are skipped,
		// as is the text after END, and a tab splits description from dialogue.
		File in = TestSupport.text(new File(tmp.getRoot(), "n.txt"), "PARAMS\r\ntitle\tX\r\nPARAMSEND\r\nDATA\r\n"
				+ "朝の駅\t太郎「おはよう」\r\n電車\r\nKOMAINFO\r\n1\t2\r\nKOMAINFOEND\r\nホーム\t「着いた」\r\nEND\r\nあとがき\tx\r\n");
		f.importNazo(in.getPath());
		assertEquals(3, f.model.getRowCount());
		assertEquals("朝の駅", f.model.getValueAt(0, SBDTableModel.DESC));
		assertEquals("太郎「おはよう」", f.model.getValueAt(0, SBDTableModel.WORDS));
		assertEquals("", f.model.getValueAt(1, SBDTableModel.WORDS));
		assertEquals("「着いた」", f.model.getValueAt(2, SBDTableModel.WORDS));
		assertEquals(3, f.model.getValueAt(2, SBDTableModel.CUT));
		File out = new File(tmp.getRoot(), "out.txt");
		f.exportNazo(out.getPath());
		// Export writes two lines per row, description then dialogue, so row 1's empty dialogue
		// leaves an empty line.
		assertEquals("朝の駅\r\n太郎「おはよう」\r\n電車\r\n\r\nホーム\r\n「着いた」\r\n", read(out));
	}

	@Test
	public void htmlPageHasTheTableAndItsImagesBesideIt() throws Exception {
		threeRows();
		f.model.setTitle("朝の話");
		// 表示中の表と同じく、画像名が変わるたびにその行の画像を読む
		f.model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// getFirstRow is checked because a change to the whole table reports -1 there.
				if (e.getColumn() == SBDTableModel.IMG && e.getFirstRow() >= 0)
					f.model.getValueAt(e.getFirstRow(), SBDTableModel.IMG);
			}
		});
		File html = new File(tmp.newFolder("out"), "page.html");
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportHTML(html.getPath());
			}
		});
		// Row 0's image is copied beside the page under page/ by row key, rows without one point
		// at page/blank.gif so no src is empty, and the model keeps its own image name and loaded
		// icon.
		String page = read(html);
		assertTrue(page.contains("<h1>朝の話</h1>"));
		assertTrue(page.contains("朝の駅"));
		assertTrue(page.contains("「眠い」"));
		assertTrue(page.contains("src=\"./page/" + key(0) + ".png\""));
		assertTrue(page.contains("src=\"./page/blank.gif\""));
		assertFalse(page.contains("src=\"\""));
		assertTrue(new File(html.getParentFile(), "page/" + key(0) + ".png").exists());
		assertTrue(new File(html.getParentFile(), "page/blank.gif").exists());
		assertEquals(red.getPath(), f.model.getImgNameAt(0));
		assertTrue(f.model.getValueAt(0, SBDTableModel.IMG) instanceof ImageIcon);
	}

	@Test
	public void pdfHasTheTableInJapaneseWithTheChosenSize() throws Exception {
		threeRows();
		// A 17 pt description font must appear as a size 17 Tf operator in page 1's content.
		f.descFont = new Font(Font.DIALOG, Font.PLAIN, 17);
		File pdf = new File(tmp.getRoot(), "a.pdf");
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportPDF(pdf.getPath());
			}
		});
		PdfReader reader = new PdfReader(pdf.getPath());
		// ISO-8859-1 maps each byte to one char, so UTF-16BE byte runs can be searched as strings.
		String raw = new String(reader.getPageContent(1), "ISO-8859-1");
		// 日本語は UniJIS-UCS2 の文字コード(UTF-16BE)のまま書かれる
		assertTrue(raw.contains(new String("朝の駅".getBytes("UTF-16BE"), "ISO-8859-1")));
		// No title was set, so the default 無題 is printed.
		assertTrue(raw.contains(new String("無題".getBytes("UTF-16BE"), "ISO-8859-1")));
		assertTrue(raw.contains(" 17 Tf"));
	}

	@Test
	public void transparentAreasOfAPdfImageAreWhite() throws Exception {
		// The left half stays transparent and the right half is red.
		BufferedImage half = new BufferedImage(64, 36, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = half.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(32, 0, 32, 36);
		g.dispose();
		File png = new File(tmp.getRoot(), "half.png");
		ImageIO.write(half, "png", png);
		f.model.setValueAt(png.getPath(), 0, SBDTableModel.IMG);
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportPDF(new File(tmp.getRoot(), "a.pdf").getPath());
			}
		});
		// Scaled copies go to a PDF folder beside the output under the source name; the
		// transparent corner must come out white.
		BufferedImage scaled = ImageIO.read(new File(tmp.getRoot(), "PDF/half.png"));
		assertEquals(Color.WHITE.getRGB(), scaled.getRGB(0, 0));
	}

	@Test
	public void rtfHasTheTable() throws Exception {
		threeRows();
		File rtf = new File(tmp.getRoot(), "a.rtf");
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportRTF(rtf.getPath());
			}
		});
		String text = read(rtf);
		assertTrue(text.startsWith("{\\rtf"));
		assertTrue(text.contains("\\u" + (int) '朝' + "?\\u" + (int) 'の' + "?\\u" + (int) '駅' + "?"));
	}

	@Test
	public void swfHasFramesForEachCutsTime() throws Exception {
		threeRows();
		File swf = new File(tmp.getRoot(), "a.swf");
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportSWF(swf.getPath());
			}
		});
		DataInputStream in = new DataInputStream(new FileInputStream(swf));
		byte[] head = new byte[30];
		in.readFully(head);
		in.close();
		// FWS marks an uncompressed file; the frame-size RECT starts at byte 8, and its first five
		// bits give the field width nbits.
		assertEquals("FWS", new String(head, 0, 3, "ISO-8859-1"));
		int nbits = (head[8] & 0xff) >> 3;
		// The RECT takes 5 + 4*nbits bits rounded up to bytes, then 2 bytes of frame rate come
		// before the little-endian frame count; with nbits 15 that is 65 bits, 9 bytes, so pos is
		// 19.
		int pos = 8 + (5 + 4 * nbits + 7) / 8 + 2;
		int frames = (head[pos] & 0xff) | (head[pos + 1] & 0xff) << 8;
		// 24fps / 6 = 4: 2 rows of 2 seconds give 8 frames each, the row with no time 3 seconds
		assertEquals(28, frames);
	}

	@Test
	public void tmsHasOneImgAndOnePiecePerRow() throws Exception {
		threeRows();
		File tms = new File(tmp.getRoot(), "a.xml");
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportTMS(tms.getPath());
			}
		});
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tms);
		// There is one img and one piece per row, even for the two rows without a picture, and row
		// 0's img src is red's canonical path.
		assertEquals(3, doc.getElementsByTagName("img").getLength());
		assertEquals(3, doc.getElementsByTagName("piece").getLength());
		assertEquals(red.getCanonicalPath(), ((org.w3c.dom.Element) doc.getElementsByTagName("img").item(0)).getAttribute("src"));
	}

	@Test
	public void tmsExportWithoutTheBlankImageIsReported() throws Exception {
		threeRows();
		// An empty folder as execPath leaves out the blank image the export looks for, so it must
		// report once, answered by the queued OK.
		f.execPath = tmp.newFolder("empty").getPath();
		Thread t = TestSupport.later("OK");
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.exportTMS(new File(tmp.getRoot(), "a.xml").getPath());
			}
		});
		t.join();
		// A count of 1 confirms the queued OK was used.
		assertEquals(1, TestSupport.performed);
	}

	@Test
	public void cutFoldersAreMadeBesideTheStoryboard() throws Exception {
		assertTrue(f.save(new File(tmp.getRoot(), "x.sbd").getPath()));
		// Row 2 becomes 2.5 while later rows keep integer cuts, so row 99 still has cut 99.
		f.model.setValueAt("2.5", 2, SBDTableModel.CUT);
		TestSupport.menu(f, "カットフォルダ作成");
		// Folders go in <name>_CUT beside the .sbd, named C plus the cut padded to three digits
		// with the point as an underscore, so 2.5 gives C002_5.
		File dir = new File(tmp.getRoot(), "x_CUT");
		assertTrue(new File(dir, "C001").isDirectory());
		assertTrue(new File(dir, "C002_5").isDirectory());
		assertTrue(new File(dir, "C099").isDirectory());
	}

	@Test
	public void imagesGivenByAbsolutePathAreGatheredIntoImg() throws Exception {
		threeRows();
		// Row 1 names a file that does not exist.
		f.model.setValueAt(new File(tmp.getRoot(), "gone.png").getPath(), 1, SBDTableModel.IMG);
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.regularize();
			}
		});
		// The window is unsaved, so img resolves against the working directory; row 0's image is
		// copied there under its key with a relative name, and row 1's missing file leaves an
		// empty name.
		File copied = new File("img", key(0) + ".png").getAbsoluteFile();
		assertTrue(copied.exists());
		assertEquals("." + File.separator + "img" + File.separator + key(0) + ".png", f.model.getImgNameAt(0));
		assertEquals("", f.model.getImgNameAt(1));
	}

	BufferedImage page(Printable p, PageFormat pf, int index, int[] result) throws Exception {
		// Renders one page onto a white image of the page size and returns print's status through
		// result[0].
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		result[0] = p.print(g, pf, index);
		g.dispose();
		return img;
	}

	@Test
	public void printedPagesHoldTheRowsAndEndWithTheLastRow() throws Exception {
		threeRows();
		// removeSpace keeps the three filled rows and padding brings the table to 10, which at 5
		// rows per page (Koma) fills exactly pages 0 and 1.
		f.model.removeSpace();
		while (f.model.getRowCount() < 10)
			f.model.addRow(new Object[] {1, "", "", "", "", "", sbedit.makeKeyUID()});
		PrintSBD p = new PrintSBD(f);
		p.model = f.model;
		PageFormat pf = new PageFormat();
		int[] result = new int[1];
		BufferedImage img = page(p, pf, 0, result);
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		int x = (int) (pf.getImageableX() + p.cutX + 5);
		int y = (int) (pf.getImageableY() + p.headLine + 5);
		// Row 0's red picture must show just inside its cell, 5 points past cutX and headLine.
		assertEquals(Color.RED.getRGB(), img.getRGB(x, y));
		assertEquals(5, p.Koma);
		page(p, pf, 1, result);
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		page(p, pf, 2, result);
		assertEquals(Printable.NO_SUCH_PAGE, result[0]);
	}

	/** 1行目の内容欄で字が書かれた幅 */
	int descInkWidth(Font font) throws Exception {
		f.model.setValueAt("WWWW", 0, SBDTableModel.DESC);
		PrintSBD p = new PrintSBD(f);
		p.model = f.model;
		if (font != null)
			p.selectFont(font);
		PageFormat pf = new PageFormat();
		BufferedImage img = page(p, pf, 0, new int[1]);
		// The scan box spans the description column between picX and expX and the first row's
		// height below headLine, inset 2 points on each side.
		int x0 = (int) (pf.getImageableX() + p.picX) + 2, x1 = (int) (pf.getImageableX() + p.expX) - 2;
		int y0 = (int) (pf.getImageableY() + p.headLine) + 2, y1 = y0 + (int) p.wakuh - 4;
		// left starts at the right edge and right at the left, so each non-white pixel widens the
		// box; with no ink the result is x0 - x1, below zero.
		int left = x1, right = x0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (img.getRGB(x, y) != Color.WHITE.getRGB()) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		return right - left;
	}

	@Test
	public void printedRowsUseTheChosenFont() throws Exception {
		int plain = descInkWidth(null);
		int chosen = descInkWidth(new Font(Font.DIALOG, Font.PLAIN, 18));
		// The 18 pt font must draw WWWW more than a third wider than the default.
		assertTrue(plain + " " + chosen, chosen > plain * 4 / 3);
	}

	@Test
	public void printedTotalsKeepTheirFraction() throws Exception {
		f.model.setValueAt("12.5+3", 0, SBDTableModel.SEC);
		PrintSBD p = new PrintSBD(f);
		p.model = f.model;
		// getTotalText is private, so it is reached by reflection.
		Method m = PrintSBD.class.getDeclaredMethod("getTotalText", int.class);
		m.setAccessible(true);
		// The seconds keep their .5 and the frames follow with their own unit.
		assertEquals("12.5秒 + 3ｺﾏ", m.invoke(p, 0));
	}

	@Test
	public void progressSheetHasTheCutsAndTheColumnsOfProgressXml() throws Exception {
		PrintProgress p = new PrintProgress(f);
		// Each tr in the table of progress.xml adds one column, so two here.
		p.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				TestSupport.text(new File(tmp.getRoot(), "progress.xml"), "<progress><table><tr>原画</tr><tr>動画</tr></table></progress>")));
		assertEquals(2, p.column.size());
		LinkedList<String> cuts = new LinkedList<String>();
		p.model = cuts;
		p.pageMap = new java.util.HashMap();
		p.m_title = "t";
		PageFormat pf = new PageFormat();
		int[] result = new int[1];
		// The first print, with no cuts, sets p.Koma, the cuts per page; exactly Koma cuts are
		// then added, so they fill page 0 and page 1 does not exist.
		page(p, pf, 0, result);
		for (int i = 0; i < p.Koma; i++)
			cuts.add("" + (i + 1));
		BufferedImage img = page(p, pf, 0, result);
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		int x = (int) (pf.getImageableX() + p.gWidth * 52.55 / 100.0);
		assertEquals(Color.BLACK.getRGB(), img.getRGB(x, (int) (pf.getImageableY() + p.headLine + 10)));
		page(p, pf, 1, result);
		assertEquals(Printable.NO_SUCH_PAGE, result[0]);
	}

	@Test
	public void chosenFontsAreKept() throws Exception {
		// Only 内容用 is chosen before the two OKs, so descFont is set while wordsFont stays null.
		Thread t = TestSupport.later("内容用", "OK", "OK");
		TestSupport.menu(f, "フォント");
		t.join();
		assertNotNull(f.descFont);
		assertNull(f.wordsFont);
	}
}
