import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 翻訳、名言、画像検索、画像キャッシュ、SBConvert、ヘルプ、処理中の中止
 */
public class ToolJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	sbedit f;

	@Before
	public void setUp() {
		f = new sbedit();
		// Rows 0 and 2 get descriptions and row 1 gets dialogue, which gives translation and
		// search something to work on.
		f.model.setValueAt("朝の駅", 0, SBDTableModel.DESC);
		f.model.setValueAt("「眠い」", 1, SBDTableModel.WORDS);
		f.model.setValueAt("電車", 2, SBDTableModel.DESC);
	}

	@After
	public void tearDown() {
		f.dispose();
		System.clearProperty(YahooRestXML.URL_PROPERTY);
	}

	String key(int row) {
		return (String) f.model.getValueAt(row, SBDTableModel.KEY);
	}

	void run(Callable<MakeTemplate> job) throws Exception {
		// The job is created on the EDT, as a menu would create it, and finish then waits for the
		// worker thread it returns.
		TestSupport.finish(TestSupport.onEdt(job));
	}

	Callable<MakeTemplate> translate = new Callable<MakeTemplate>() {
		public MakeTemplate call() {
			return f.translate();
		}
	};

	Callable<MakeTemplate> imageSearch = new Callable<MakeTemplate>() {
		public MakeTemplate call() {
			return f.imageSearch();
		}
	};

	@Test
	public void selectedRowsAreTranslated() throws Exception {
		// Only rows 0 and 1 are selected, so row 2 must come out unchanged.
		f.table.setRowSelectionInterval(0, 1);
		// Started before run, because run blocks while the job's language dialog is open. OK
		// accepts the default language.
		TestSupport.later("OK");
		run(translate);
		assertEquals("[English] 朝の駅", f.model.getValueAt(0, SBDTableModel.DESC));
		assertEquals("[English] 「眠い」", f.model.getValueAt(1, SBDTableModel.WORDS));
		assertEquals("電車", f.model.getValueAt(2, SBDTableModel.DESC));
	}

	@Test
	public void theLastLanguageIsOffered() throws Exception {
		f.table.setRowSelectionInterval(0, 0);
		// Index 9 is the tenth entry. The expected text shows the row was marked for English first
		// and then for Spanish, so the stub translator was called twice.
		TestSupport.later(TestSupport.select(9), "OK");
		run(translate);
		assertTrue(f.model.getValueAt(0, SBDTableModel.DESC).toString().startsWith("[Spanish] [English]"));
	}

	@Test
	public void quotationsAreListedForAKeywordAndAMissIsReported() throws Exception {
		// menu returns here, so the quotation dialog does not block the test thread.
		TestSupport.menu(f, "名言検索");
		DialogAWiseSaying dlg = TestSupport.window(DialogAWiseSaying.class);
		// join waits until both steps have been performed.
		TestSupport.later(TestSupport.type("漱石"), "実行").join();
		JTextArea out = (JTextArea) TestSupport.find(dlg, new TestSupport.Step() {
			boolean matches(java.awt.Component c) {
				return c instanceof JTextArea;
			}
			void perform(java.awt.Component c) {
			}
		});
		// The output area is the first JTextArea found in the dialog.
		assertTrue(out.getText().contains("「吾輩は猫である。名前はまだ無い。」\n\t夏目漱石"));
		assertTrue(out.getText().contains("智に働けば"));
		// The third step closes the message about the miss. A performed count of 3 proves the
		// message appeared, and the earlier results stay in the output.
		TestSupport.later(TestSupport.type("存在しない言葉"), "実行", "OK").join();
		assertEquals(3, TestSupport.performed);
		assertTrue(out.getText().contains("夏目漱石"));
		dlg.dispose();

		TestSupport.menu(f, "名言登録");
		DialogAWiseSayingAdd add = TestSupport.window(DialogAWiseSayingAdd.class);
		TestSupport.later(TestSupport.type("大志"), "登録").join();
		// The component at index 2 of the content pane holds the author that was found.
		assertTrue(((JTextField) add.getContentPane().getComponent(2)).getText().contains("クラーク"));
		add.dispose();
	}

	@Test
	public void rowsWithADescriptionGetAnImageFromTheSearchServer() throws Exception {
		File images = tmp.newFolder("images");
		TestSupport.image(new File(images, "駅.png"), 30, 20, Color.BLUE, Color.BLUE);
		// Port 0 lets the system choose a free port. 駅 occurs in row 0's description 朝の駅, so only
		// row 0 finds an image. Row 2's 電車 finds none and its image stays empty.
		HttpServer server = ImageSearchServer.start(0, images);
		try {
			System.setProperty(YahooRestXML.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/ImageSearchService/V1/imageSearch");
			// The storyboard is saved first because downloaded images go into img beside it, named
			// by the row's key.
			assertTrue(f.save(new File(tmp.getRoot(), "a.sbd").getPath()));
			run(imageSearch);
		} finally {
			server.stop(0);
		}
		File img = new File(tmp.getRoot(), "img/" + key(0) + ".png");
		assertEquals(img.getPath(), f.model.getImgNameAt(0));
		assertEquals(Color.BLUE.getRGB(), ImageIO.read(img).getRGB(0, 0));
		assertEquals("", f.model.getImgNameAt(2));
	}

	@Test
	public void anUnreachableSearchServiceIsReported() throws Exception {
		// A port is reserved and released again so that nothing listens on it and the connection
		// is refused.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		System.setProperty(YahooRestXML.URL_PROPERTY, "http://127.0.0.1:" + port + "/imageSearch");
		assertTrue(f.save(new File(tmp.getRoot(), "a.sbd").getPath()));
		Thread t = TestSupport.later("OK");
		run(imageSearch);
		t.join();
		// Exactly one step ran, meaning one error message was shown and closed.
		assertEquals(1, TestSupport.performed);
		assertEquals("", f.model.getImgNameAt(0));
	}

	@Test
	public void cancelStopsTheWorkerBetweenRows() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		// Each request takes 300 ms and returns an empty ResultSet, so every row is slow and finds
		// nothing.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				requests.incrementAndGet();
				TestSupport.pause(300);
				byte[] body = "<ResultSet></ResultSet>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		try {
			System.setProperty(YahooRestXML.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/imageSearch");
			// All 100 rows get a description, so without cancelling, the job would send 100
			// requests taking about 30 s.
			for (int i = 0; i < f.model.getRowCount(); i++)
				f.model.setValueAt("景色" + i, i, SBDTableModel.DESC);
			assertTrue(f.save(new File(tmp.getRoot(), "a.sbd").getPath()));
			TestSupport.later("中止");
			run(imageSearch);
		} finally {
			server.stop(0);
		}
		assertTrue(requests.get() > 0);
		// Fewer than 20 requests shows the job stopped soon after 中止 was clicked instead of
		// running through every row.
		assertTrue(requests.get() < 20);
		// The lock must be released after a cancel.
		assertFalse(Locking.getInstance().getState());
	}

	@Test
	public void cacheFilesAreWrittenAndTheSettingTurnsThemOff() throws Exception {
		File red = TestSupport.image(new File(tmp.getRoot(), "red.png"), 64, 36, Color.RED, Color.RED);
		f.model.setValueAt(red.getPath(), 0, SBDTableModel.IMG);
		assertTrue(f.save(new File(tmp.getRoot(), "a.sbd").getPath()));
		// Saving already wrote the S cache, so it is deleted to prove that makeImageCash writes it
		// again.
		assertTrue(new File(tmp.getRoot(), "img/S/red.png").delete());
		run(new Callable<MakeTemplate>() {
			public MakeTemplate call() {
				return f.makeImageCash();
			}
		});
		// The 64-pixel source gives a cache 160 pixels wide.
		assertEquals(160, ImageIO.read(new File(tmp.getRoot(), "img/S/red.png")).getWidth());

		// Started before the menu call, which blocks while the settings dialog is open.
		Thread t = TestSupport.later(TestSupport.select(DialogSettingCash.OFF), "OK");
		TestSupport.menu(f, "画像キャッシュ");
		t.join();
		assertFalse(f.isFlashImageCash);
		assertFalse(f.autoMakeCashFile);
		// Switching to the middle size and reading the image cell is where a cache could be made;
		// with the setting off, no M file may appear even after saving.
		f.changeIconSize(SBDTableModel.ICON_MIDDLE);
		f.model.getValueAt(0, SBDTableModel.IMG);
		assertTrue(f.save());
		assertFalse(new File(tmp.getRoot(), "img/M/red.png").exists());
	}

	@Test
	public void sbconvertFilesAreCopiedWithTheStoryboardsName() throws Exception {
		// Points the SBConvert source folder at the copy kept under the project's basedir.
		f.sbdConvertDir = new File(System.getProperty("basedir"), "stubs/sbdConvert").getPath();
		File sbd = new File(tmp.getRoot(), "朝.sbd");
		assertTrue(f.save(sbd.getPath()));
		File js = new File(tmp.getRoot(), "sbdConvert.js");
		String text = new String(Files.readAllBytes(js.toPath()), "UTF-8");
		// The copied script lists the saved storyboard's name rather than readme.sbd.
		assertTrue(text.contains("\"朝.sbd\""));
		assertFalse(text.contains("readme.sbd"));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "sbdPlayer.js").toPath()), "UTF-8").contains("朝.sbd"));
		assertTrue(new File(tmp.getRoot(), "sbdConvert.html").exists());
		assertTrue(new File(tmp.getRoot(), "sbdConvert/README.txt").exists());

		// Overwriting the script with old proves that the SBConvert menu writes it again.
		Files.write(js.toPath(), "old".getBytes());
		f.firefoxDir = "true";
		TestSupport.menu(f, "SBConvert");
		assertTrue(new String(Files.readAllBytes(js.toPath()), "UTF-8").contains("朝.sbd"));

		// In the settings dialog, コピーする is clicked and then OK. The check below expects copying to
		// be off afterwards, with firefoxDir unchanged.
		Thread t = TestSupport.later("コピーする", "OK");
		TestSupport.menu(f, "SBConvert設定");
		t.join();
		assertFalse(f.copySBConvert);
		assertEquals("true", f.firefoxDir);
	}

	String text(DialogHelp help) throws Exception {
		// Reads the plain text of the document, without markup.
		return help.html.getDocument().getText(0, help.html.getDocument().getLength());
	}

	@Test
	public void helpWindowLoadsATypedAddress() throws Exception {
		File page = TestSupport.text(new File(tmp.getRoot(), "help.html"), "<html><body>ヘルプの本文</body></html>");
		TestSupport.menu(f, "ヘルプ");
		DialogHelp help = TestSupport.window(DialogHelp.class);
		help.addr.setText(page.toURI().toString());
		// postActionEvent fires the field's action as Enter would. The page loads in the
		// background, so the test polls for up to 10 s.
		help.addr.postActionEvent();
		long end = System.currentTimeMillis() + 10000;
		while (!text(help).contains("ヘルプの本文") && System.currentTimeMillis() < end)
			TestSupport.pause(100);
		assertEquals(page.toURI().toURL(), help.html.getPage());
		assertTrue(text(help).contains("ヘルプの本文"));
		help.dispose();
	}
}
