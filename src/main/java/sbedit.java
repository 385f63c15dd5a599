/*
 * Runs the storyboard editor's main window: a table of cut rows backed by the model, a menu bar
 * whose items all route through one action-command dispatcher, and a status bar. Commands that
 * replace the document pass through confirmSave first, and makeDirs, imageSearch and sbconvert
 * call saveAs when fileName is null. Changes to cut or seconds come back through tableChanged,
 * which renumbers cuts and totals. The renumbering flag stops that from re-entering itself and
 * mutes it during bulk loads, imports and row seeding, after which renum runs once. Exports and
 * long jobs run as started workers with a progress dialog.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

/**
 * 絵コンテエディタのメインウィンドウ
 */
public class sbedit extends JFrame implements ActionListener, TableModelListener
{
	private static final long serialVersionUID = 1L;
	static final String TITLE = "絵コンテエディタ";
	// カラム名 (SBDTableModel のカラム番号順)
	static final String[] columnNames = {"カット", "画面", "内容", "台詞", "秒", "計", "キー"};

	/**
	 * Passed to the model, the table and several dialogs and helpers, so their warnings share one
	 * logger.
	 */
	Logger logger;
	/**
	 * 実行パス(プログラムのあるフォルダ)
	 */
	String execPath;
	/**
	 * Holds the rows plus document-level data such as bookmarks, properties, characters and icons;
	 * the table and this window both read and write it.
	 */
	SBDTableModel model;
	SBDTable table;
	/**
	 * Starts as a single space so the label has height before any text is set.
	 */
	JLabel statusBar;
	/**
	 * 開いているファイル名(未保存なら null)
	 */
	String fileName = null;
	/**
	 * 保存時に画像キャッシュファイルを書き出す
	 */
	boolean isFlashImageCash = true;
	/**
	 * 開いたときに画像キャッシュファイルを作る子プロセスを起動する
	 */
	boolean autoMakeCashFile = false;
	/**
	 * SBConvert のフォルダ、ブラウザ、保存時にコピーするか
	 */
	String sbdConvertDir = null;
	/**
	 * Browser folder handed to the helper that opens the converted page; it is set only from the
	 * SBConvert settings dialog.
	 */
	String firefoxDir = null;
	/**
	 * When true and sbdConvertDir is set, every successful save(String) also copies the SBConvert
	 * files beside the saved file.
	 */
	boolean copySBConvert = true;
	/**
	 * 内容用と音声用のフォント(未選択なら null)
	 */
	Font descFont = null;
	/**
	 * Like descFont, this stays null until the font dialog is confirmed; the PDF and RTF exports
	 * receive both fonts, while print uses only descFont.
	 */
	Font wordsFont = null;
	/**
	 * 前回の検索キーワード
	 */
	private String keyword = "";
	/**
	 * 再番号付け中はテーブル変更の通知を無視する
	 */
	private boolean renumbering = false;

	sbedit()
	{
		super(TITLE);
		logger = Logger.getLogger("sbedit");
		execPath = getExecPath();
		statusBar = new JLabel(" ");
		// The model is built before the table, which needs it; the model also receives this
		// window.
		model = new SBDTableModel(logger, this, columnNames);
		table = new SBDTable(model, statusBar, Locale.JAPANESE, logger);
		// キーは内部管理の値なので表示しない
		table.removeColumn(table.getColumnModel().getColumn(SBDTableModel.KEY));
		// Rows are seeded before this window subscribes as a listener, so the per-row events never
		// reach tableChanged; addEmptyRows still calls renum itself.
		addEmptyRows();
		// Called after the initial rows, in the same order newDocument and open use.
		model.initEnd();
		model.addTableModelListener(this);
		// Sizes the rows and the image column from the model's current icon size and mode.
		setRowHeight();

		setJMenuBar(createMenuBar());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		// Closing goes through exit so confirmSave can cancel it; with DO_NOTHING the window stays
		// open if the user cancels.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(1000, 700);
	}

	/**
	 * 行キーを作る。ファイル名にも使うので英数字とハイフンだけ
	 */
	static String makeKeyUID()
	{
		// Each call gives a fresh random 36-character string of hex digits and hyphens; editImage
		// uses it as a file name.
		return UUID.randomUUID().toString();
	}

	/**
	 * 実行中の jar (またはクラスフォルダ) のあるフォルダ
	 */
	static String getExecPath()
	{
		try {
			// The code source is a jar file or a classes folder, and the parent of either is
			// taken.
			File f = new File(sbedit.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return f.getParentFile().getCanonicalPath();
		} catch (Exception e) {
			// Any failure (no code source, a non-file URL, I/O) falls back to the working
			// directory, as a path ending in '.'.
			return new File(".").getAbsolutePath();
		}
	}

	/**
	 * Each item's command string is what actionPerformed matches; a string renamed here must also
	 * change there, or the item does nothing.
	 */
	private JMenuBar createMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("ファイル");
		addItem(file, "新規", "new");
		addItem(file, "開く", "open");
		addItem(file, "上書き保存", "save");
		addItem(file, "名前を付けて保存", "saveas");
		file.addSeparator();
		JMenu in = new JMenu("インポート");
		addItem(in, "テキスト", "importText");
		addItem(in, "Nazo形式", "importNazo");
		file.add(in);
		JMenu out = new JMenu("エクスポート");
		addItem(out, "テキスト", "exportText");
		addItem(out, "Nazo形式", "exportNazo");
		addItem(out, "HTML", "exportHTML");
		addItem(out, "PDF", "exportPDF");
		addItem(out, "RTF", "exportRTF");
		addItem(out, "SWF", "exportSWF");
		addItem(out, "TMS", "exportTMS");
		file.add(out);
		file.addSeparator();
		addItem(file, "カットフォルダ作成", "makeDirs");
		addItem(file, "画像を./imgに集める", "regularize");
		file.addSeparator();
		addItem(file, "印刷", "print");
		addItem(file, "進行表印刷", "printProgress");
		file.addSeparator();
		addItem(file, "プロパティ", "property");
		file.addSeparator();
		addItem(file, "終了", "exit");
		bar.add(file);

		JMenu edit = new JMenu("編集");
		addItem(edit, "行挿入", "insertRow");
		addItem(edit, "行削除", "removeRow");
		addItem(edit, "末尾の空行削除", "removeSpace");
		addItem(edit, "空行をすべて削除", "removeSpaceAll");
		edit.addSeparator();
		addItem(edit, "検索", "find");
		addItem(edit, "カット番号へ移動", "findCut");
		addItem(edit, "時間で移動", "findTime");
		edit.addSeparator();
		addItem(edit, "ストップウォッチ", "stopWatch");
		addItem(edit, "秒数自動計算", "calcTime");
		bar.add(edit);

		JMenu view = new JMenu("表示");
		addItem(view, "小", "small");
		addItem(view, "中", "middle");
		addItem(view, "大", "large");
		view.addSeparator();
		// The command is spelled 'nomal' here and in actionPerformed, and the two must match.
		addItem(view, "4:3", "nomal");
		addItem(view, "16:9", "wide");
		bar.add(view);

		JMenu mark = new JMenu("しおり");
		addItem(mark, "追加", "addBookmark");
		addItem(mark, "移動", "gotoBookmark");
		addItem(mark, "編集", "editBookmark");
		bar.add(mark);

		JMenu image = new JMenu("画像");
		addItem(image, "貼り付け", "paste");
		addItem(image, "左右反転", "flip");
		addItem(image, "画像編集", "editImage");
		addItem(image, "画像キャッシュ作成", "makeCash");
		bar.add(image);

		JMenu chara = new JMenu("登場人物");
		addItem(chara, "台詞チェック", "checkWords");
		addItem(chara, "登場人物一覧", "charList");
		bar.add(chara);

		JMenu tool = new JMenu("ツール");
		addItem(tool, "翻訳", "translate");
		addItem(tool, "名言検索", "wiseSaying");
		addItem(tool, "名言登録", "wiseSayingAdd");
		addItem(tool, "画像検索", "imageSearch");
		addItem(tool, "SBConvert", "sbconvert");
		bar.add(tool);

		JMenu setting = new JMenu("設定");
		addItem(setting, "フォント", "font");
		addItem(setting, "画像キャッシュ", "settingCash");
		addItem(setting, "SBConvert設定", "settingSBConvert");
		bar.add(setting);

		JMenu help = new JMenu("ヘルプ");
		addItem(help, "ヘルプ", "help");
		bar.add(help);
		return bar;
	}

	/**
	 * Registers this window as the item's listener, so every menu click ends in actionPerformed.
	 */
	private JMenuItem addItem(JMenu menu, String title, String cmd)
	{
		JMenuItem item = new JMenuItem(title);
		item.setActionCommand(cmd);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched by exact string in one if-else chain; an unmatched command falls
		// through with no effect.
		String cmd = e.getActionCommand();
		String f;
		if (cmd.equals("new")) {
			newDocument();
		} else if (cmd.equals("open")) {
			// If the user cancels the save prompt or the save fails, no file chooser appears and
			// the document stays.
			if (confirmSave() && (f = chooseFile(false, "絵コンテファイル", "sbd")) != null)
				open(f);
		} else if (cmd.equals("save")) {
			save();
		} else if (cmd.equals("saveas")) {
			saveAs();
		} else if (cmd.equals("importText")) {
			if (confirmSave() && (f = chooseFile(false, "テキスト", "txt", "snr")) != null)
				importText(f);
		} else if (cmd.equals("importNazo")) {
			if (confirmSave() && (f = chooseFile(false, "Nazo形式", "txt")) != null)
				importNazo(f);
		} else if (cmd.equals("exportText")) {
			// Exports skip confirmSave: they write a new file and leave the open document as it
			// is.
			if ((f = chooseFile(true, "テキスト", "txt", "snr")) != null)
				exportText(f);
		} else if (cmd.equals("exportNazo")) {
			if ((f = chooseFile(true, "Nazo形式", "txt")) != null)
				exportNazo(f);
		} else if (cmd.equals("exportHTML")) {
			if ((f = chooseFile(true, "HTML", "html", "htm")) != null)
				exportHTML(f);
		} else if (cmd.equals("exportPDF")) {
			if ((f = chooseFile(true, "PDF", "pdf")) != null)
				exportPDF(f);
		} else if (cmd.equals("exportRTF")) {
			if ((f = chooseFile(true, "RTF", "rtf")) != null)
				exportRTF(f);
		} else if (cmd.equals("exportSWF")) {
			if ((f = chooseFile(true, "Flash", "swf")) != null)
				exportSWF(f);
		} else if (cmd.equals("exportTMS")) {
			if ((f = chooseFile(true, "TMS", "xml")) != null)
				exportTMS(f);
		} else if (cmd.equals("makeDirs")) {
			makeDirs();
		} else if (cmd.equals("regularize")) {
			regularize();
		} else if (cmd.equals("print")) {
			print();
		} else if (cmd.equals("printProgress")) {
			printProgress();
		} else if (cmd.equals("property")) {
			editProperty();
		} else if (cmd.equals("exit")) {
			exit();
		} else if (cmd.equals("insertRow")) {
			insertRow();
		} else if (cmd.equals("removeRow")) {
			removeRow();
		} else if (cmd.equals("removeSpace")) {
			model.removeSpace();
		} else if (cmd.equals("removeSpaceAll")) {
			model.removeSpaceAll();
		} else if (cmd.equals("find")) {
			find();
		} else if (cmd.equals("findCut")) {
			findCut();
		} else if (cmd.equals("findTime")) {
			findTime();
		} else if (cmd.equals("stopWatch")) {
			stopWatch();
		} else if (cmd.equals("calcTime")) {
			model.AuxiTimeCalc();
		} else if (cmd.equals("small")) {
			// Changes to icon size and mode both end in setRowHeight, so the rows keep tracking
			// the icons.
			changeIconSize(SBDTableModel.ICON_SMALL);
		} else if (cmd.equals("middle")) {
			changeIconSize(SBDTableModel.ICON_MIDDLE);
		} else if (cmd.equals("large")) {
			changeIconSize(SBDTableModel.ICON_LARGE);
		} else if (cmd.equals("nomal")) {
			setIconMode(SBDTableModel.ICON_NOMAL);
		} else if (cmd.equals("wide")) {
			setIconMode(SBDTableModel.ICON_WIDE);
		} else if (cmd.equals("addBookmark")) {
			addBookmark();
		} else if (cmd.equals("gotoBookmark")) {
			gotoBookmark();
		} else if (cmd.equals("editBookmark")) {
			editBookmark();
		} else if (cmd.equals("paste")) {
			pasteImage();
		} else if (cmd.equals("flip")) {
			flipImage();
		} else if (cmd.equals("editImage")) {
			editImage();
		} else if (cmd.equals("makeCash")) {
			makeImageCash();
		} else if (cmd.equals("checkWords")) {
			checkWords();
		} else if (cmd.equals("charList")) {
			new DialogCharacter(this, model.getCharList(), false).setVisible(true);
		} else if (cmd.equals("translate")) {
			translate();
		} else if (cmd.equals("wiseSaying")) {
			new DialogAWiseSaying(this, logger).setVisible(true);
		} else if (cmd.equals("wiseSayingAdd")) {
			new DialogAWiseSayingAdd(this, logger).setVisible(true);
		} else if (cmd.equals("imageSearch")) {
			imageSearch();
		} else if (cmd.equals("sbconvert")) {
			sbconvert();
		} else if (cmd.equals("font")) {
			selectFont();
		} else if (cmd.equals("settingCash")) {
			settingCash();
		} else if (cmd.equals("settingSBConvert")) {
			settingSBConvert();
		} else if (cmd.equals("help")) {
			new DialogHelp().setVisible(true);
		}
	}

	/**
	 * ファイルチューザでファイルを選ぶ。保存時は拡張子がなければ最初の拡張子を付ける
	 */
	String chooseFile(boolean save, String desc, String... exts)
	{
		FileExtFilter filter = new FileExtFilter();
		for (int i = 0; i < exts.length; i++)
			filter.addExtension(exts[i]);
		filter.setDescription(desc);
		// The chooser starts in the open file's folder, or in the working directory when nothing
		// has been saved.
		JFileChooser chooser = new JFileChooser(new File(fileName != null ? fileName : ".").getAbsoluteFile().getParentFile());
		chooser.setFileFilter(filter);
		// Returns null on cancel or error, which every caller treats as doing nothing.
		int ret = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (ret != JFileChooser.APPROVE_OPTION)
			return null;
		File f = chooser.getSelectedFile();
		// A save name the filter rejects gets the first extension appended. For example, 'scene'
		// becomes 'scene.sbd' and 'scene.txt' becomes 'scene.txt.sbd', while 'scene.SBD' is kept
		// because case is ignored.
		if (save && !filter.accept(f))
			f = new File(f.getPath() + "." + exts[0]);
		return f.getPath();
	}

	void message(String msg)
	{
		JOptionPane.showMessageDialog(this, msg, TITLE, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * 選択行。未選択ならメッセージを出して -1
	 */
	int selectedRow()
	{
		// Callers return at once on -1, so this message is the only feedback when no row is
		// selected.
		int row = table.getSelectedRow();
		if (row < 0)
			message("行を選択してください");
		return row;
	}

	/**
	 * 行を選択して見えるところまでスクロールする
	 */
	void selectRow(int row)
	{
		// With both flags false, this replaces the selection and scrolls the cut cell into view.
		table.changeSelection(row, SBDTableModel.CUT, false, false);
	}

	/**
	 * 新規: 空の絵コンテにする
	 */
	void newDocument()
	{
		if (!confirmSave())
			return;
		// Clear, then seed the blank rows, then call initEnd, the same order the constructor uses.
		clearDocument();
		addEmptyRows();
		model.initEnd();
	}

	/**
	 * 行、しおり、プロパティ、登場人物、アイコンを消す
	 */
	void clearDocument()
	{
		// The flag keeps the row-removal event from starting a renum.
		renumbering = true;
		model.setRowCount(0);
		renumbering = false;
		model.clearBookmark();
		model.clearProperties();
		model.getCharList().clear();
		model.clearIcons();
		// Resets the title bar and makes the next save ask for a name.
		setFileName(null);
	}

	void setFileName(String p)
	{
		fileName = p;
		// The title becomes the bare title for null, or the title, ' - ' and the path.
		setTitle(p == null ? TITLE : TITLE + " - " + p);
	}

	/**
	 * 開く
	 */
	void open(String filename)
	{
		try {
			// The canonical path keeps '..' and symlink segments out of the stored name and the
			// title.
			File f = new File(filename).getCanonicalFile();
			// Parsing happens before anything is cleared, so a file that fails to parse leaves the
			// current document untouched.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			// 読み込み中は再番号付けしない(カット行のロックも読み込んでから効かせる)
			renumbering = true;
			try {
				// Unlike clearDocument, this clears neither the properties nor the character list.
				model.setRowCount(0);
				model.clearBookmark();
				model.clearIcons();
				model.setDocFileName(f.getPath());
				model.setDocument(doc);
				model.scanImageDef(f.getPath());
			} finally {
				// Reset in finally so a failure while loading does not leave every later renum
				// disabled.
				renumbering = false;
			}
			setFileName(f.getPath());
			if (autoMakeCashFile)
				new KickCashFileProcess(logger, fileName, execPath).start();
			setRowHeight();
			int y = model.getPosY();
			// Restores the saved cursor only when the stored row is inside the loaded table; for
			// example, row 40 in a 30-row table is ignored.
			if (y >= 0 && y < model.getRowCount())
				table.changeSelection(y, model.getPosX(), false, false);
			model.initEnd();
		} catch (Exception e) {
			// Parse, I/O and model errors all end here; the title and fileName change only on
			// success.
			logger.warning(e.toString());
			message("開けませんでした。" + filename + "\n" + e.toString());
		}
	}

	/**
	 * 上書き保存。ファイル名がなければ名前を付けて保存
	 */
	boolean save()
	{
		// Falls back to saveAs so a new document gets a chooser; the result tells whether anything
		// was written.
		if (fileName == null)
			return saveAs();
		return save(fileName);
	}

	boolean saveAs()
	{
		String f = chooseFile(true, "絵コンテファイル", "sbd");
		if (f == null)
			return false;
		return saveAs(f);
	}

	/**
	 * 名前を付けて保存。別のフォルダに保存したら ./img の画像をコピーするか聞く
	 */
	boolean saveAs(String filename)
	{
		// This is the folder before saving: the open file's folder, or the working directory when
		// unsaved. It is taken before save(filename) changes fileName.
		File curDir = fileName != null ? new File(fileName).getAbsoluteFile().getParentFile()
				: new File(System.getProperty("user.dir"));
		File newDir = new File(filename).getAbsoluteFile().getParentFile();
		if (!save(filename))
			return false;
		// File.equals compares paths, so the copy prompt appears only when the folder path
		// differs.
		if (!curDir.equals(newDir)) {
			DialogCheckSave dlg = new DialogCheckSave(this, TITLE, true);
			dlg.setVisible(true);
			if (dlg.getOkFlg() && dlg.getSelectedItem() == DialogCheckSave.COPYIMG) {
				try {
					// The img folder is resolved against the working directory, not curDir, and is
					// skipped silently if it is not a directory.
					File img = new File("img").getAbsoluteFile();
					if (img.isDirectory())
						FileUtils.copyDirectory(img, new File(newDir, "img"));
				} catch (Exception e) {
					// A failed image copy still returns true, since the document itself was saved.
					logger.warning(e.toString());
					message("画像をコピーできませんでした。" + e.toString());
				}
			}
		}
		return true;
	}

	/**
	 * 指定ファイルに保存する(前のファイルは sbdbakup に残す)
	 */
	boolean save(String filename)
	{
		try {
			File f = new File(filename).getAbsoluteFile();
			// An existing file is backed up before it is overwritten.
			if (f.exists())
				FileBakup.make(f.getPath());
			// Stores the cursor column and row in the document, clamped to 0 when nothing is
			// selected, so open can restore them.
			model.setPos(Math.max(table.getSelectedColumn(), 0), Math.max(table.getSelectedRow(), 0));
			// The model gets the target path before the DOM is built from it.
			model.setDocFileName(f.getPath());
			Document doc = model.getDocument();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The file is written as UTF-8 whatever the platform default is.
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(f));
			// The flag is passed through and the model decides what to write; this happens only
			// after the document itself is written.
			model.flashImageCash(isFlashImageCash);
			// fileName changes only after a successful write, so a failed save keeps the old name.
			setFileName(f.getPath());
			if (copySBConvert && sbdConvertDir != null)
				new Nekomata(logger).copy(sbdConvertDir, fileName, false);
			return true;
		} catch (Exception e) {
			// Any failure, including a failed backup, aborts the save and returns false, so
			// confirmSave stops its caller.
			logger.warning(e.toString());
			message("保存できませんでした。" + filename + "\n" + e.toString());
			return false;
		}
	}

	/**
	 * プロパティ
	 */
	void editProperty()
	{
		DialogFileProperty dlg = new DialogFileProperty(this, fileName);
		dlg.setFileTitle(model.getTitle());
		dlg.setAuthor(model.getAuthor());
		dlg.setFrameRate(model.getFrameRate());
		dlg.setLinesParPage(model.getLinesParPage());
		dlg.setLielock(model.getLineLock());
		// Values are read back right after setVisible returns, with no OK check.
		dlg.setVisible(true);
		model.setTitle(dlg.getFileTitle());
		model.setAuthor(dlg.getAuthor());
		model.setLineLock(dlg.getLinelock());
		// Each number is parsed on its own, so a bad frame rate does not block the lines-per-page
		// update.
		try {
			model.setFrameRate(dlg.getFrameRate());
		} catch (NumberFormatException e) {
			message("フレームレートが数字ではありません。");
		}
		try {
			model.setLinesParPage(dlg.getLinesParPage());
		} catch (NumberFormatException e) {
			message("１ページあたりの行が数字ではありません。");
		}
		renum();
		table.repaint();
	}

	/**
	 * 選択行の上に空の行を挿入する
	 */
	void insertRow()
	{
		// With no selection (-1), the row goes in at the top.
		int row = Math.max(table.getSelectedRow(), 0);
		// Cut value 1 is a placeholder that the renumbering of tableChanged replaces on row
		// changes; the last value is a fresh key.
		model.insertRow(row, new Object[] {Integer.valueOf(1), "", "", "", "", "", makeKeyUID()});
		selectRow(row);
	}

	/**
	 * 選択行を削除する。保存済みなら img の画像ファイルも消す
	 */
	void removeRow()
	{
		int row = selectedRow();
		if (row < 0)
			return;
		if (fileName != null)
			model.removeRow(row, fileName);
		else
			model.removeRow(row);
	}

	/**
	 * キーワード検索(選択行の次から)
	 */
	void find()
	{
		// The last keyword is offered as the default; Cancel (null) and an empty entry both leave
		// it unchanged.
		String kw = JOptionPane.showInputDialog(this, "検索する言葉", keyword);
		if (kw == null || kw.length() <= 0)
			return;
		keyword = kw;
		// The search starts after the selected row, and -1 is passed when none is selected.
		found(model.getFindRow(table.getSelectedRow(), kw));
	}

	void findCut()
	{
		String kw = JOptionPane.showInputDialog(this, "カット番号");
		// Cancel gives null and skips the search, but an empty string is still passed on.
		if (kw != null)
			found(model.getFindRowCutNo(kw));
	}

	void findTime()
	{
		String kw = JOptionPane.showInputDialog(this, "秒数");
		if (kw == null)
			return;
		try {
			// Accepts decimals such as '12.5'; text like '12s' shows the not-a-number message.
			found(model.getFindRowTotal(Double.parseDouble(kw)));
		} catch (NumberFormatException e) {
			message("秒数が数字ではありません。");
		}
	}

	private void found(int row)
	{
		// Every search reports a negative row as not found.
		if (row < 0)
			message("見つかりません。");
		else
			selectRow(row);
	}

	/**
	 * ストップウォッチで計った秒数を選択行に入れる
	 */
	void stopWatch()
	{
		int row = selectedRow();
		if (row < 0)
			return;
		DialogStopWatch dlg = new DialogStopWatch(this);
		dlg.setVisible(true);
		// Seconds are written only on OK with a non-empty time; the change to the SEC column comes
		// back through tableChanged, which renumbers the totals.
		if (dlg.getOkFlg() && dlg.getTime() != null && dlg.getTime().length() > 0)
			model.setValueAt(dlg.getTime(), row, SBDTableModel.SEC);
	}

	void addBookmark()
	{
		int row = selectedRow();
		if (row < 0)
			return;
		String name = JOptionPane.showInputDialog(this, "しおりの名前");
		// A cancelled or empty name adds nothing.
		if (name != null && name.length() > 0)
			model.addBookmark(row, name);
	}

	void gotoBookmark()
	{
		String[] keys = model.getBookmarkKeys();
		if (keys == null || keys.length <= 0) {
			message("しおりがありません。");
			return;
		}
		// Offers the bookmark names as a drop-down with the first one preselected. The chosen name
		// is mapped back to a row, and a name with no row shows not found.
		Object key = JOptionPane.showInputDialog(this, "移動先", "しおり", JOptionPane.QUESTION_MESSAGE, null, keys, keys[0]);
		if (key != null)
			found(model.getBookmarkRow((String) key));
	}

	void editBookmark()
	{
		DefaultListModel bookmarks = model.getBookmarks();
		if (bookmarks == null || bookmarks.size() <= 0) {
			message("しおりがありません。");
			return;
		}
		new DialogBookmark(this, bookmarks).setVisible(true);
	}

	/**
	 * クリップボードの画像を選択行に貼り付ける(./img に保存)
	 */
	void pasteImage()
	{
		int row = selectedRow();
		if (row < 0)
			return;
		// Makes sure the img folder under the working directory exists before the model pastes
		// into it.
		new File("img").getAbsoluteFile().mkdirs();
		if (!model.pasteImage(row))
			message("貼り付けできませんでした。");
	}

	void flipImage()
	{
		int row = selectedRow();
		if (row < 0)
			return;
		// 同じファイルに書いたときはアイコンを読み直す
		if (!model.flipImage(row))
			model.setValueAt(model.getImgNameAt(row), row, SBDTableModel.IMG);
	}

	/**
	 * 選択行の画像を描いて ./img/行キー.png に保存する
	 */
	void editImage()
	{
		int row = selectedRow();
		if (row < 0)
			return;
		// A missing or unreadable image leaves bf null, and setupPane receives that null.
		BufferedImage bf = null;
		String img = model.getImgNameAt(row);
		try {
			if (img != null && img.length() > 0)
				bf = ImageIO.read(new File(img).getAbsoluteFile());
		} catch (Exception e) {
			logger.warning(e.toString());
		}
		DialogImageEdit dlg = new DialogImageEdit(this, "画像編集", model.getIconMode());
		dlg.setupPane(bf);
		dlg.setVisible(true);
		if (!dlg.getOkFlg())
			return;
		// The target is always ./img/<key>.png under the working directory, so each row has its
		// own file and editing again overwrites it.
		String dst = "." + File.separator + "img" + File.separator + model.getValueAt(row, SBDTableModel.KEY) + ".png";
		try {
			File f = new File(dst).getAbsoluteFile();
			f.getParentFile().mkdirs();
			ImageIO.write(dlg.getImage(), "png", f);
			// The cell gets the relative path only after the write succeeds.
			model.setValueAt(dst, row, SBDTableModel.IMG);
		} catch (Exception e) {
			logger.warning(e.toString());
			message("画像を保存できませんでした。" + e.toString());
		}
	}

	/**
	 * 台詞から登場人物を登録し、話し手のない台詞には話し手を選ばせる
	 */
	void checkWords()
	{
		// Each reported row is selected and gets its own chooser; the chosen name is put in front
		// of the row's words as is, with no separator added.
		ArrayList<Integer> rows = model.checkWords();
		for (int i = 0; i < rows.size(); i++) {
			int row = rows.get(i);
			selectRow(row);
			DialogCharSelect dlg = new DialogCharSelect(this, model.getCharList(), true);
			dlg.setVisible(true);
			if (dlg.isOK() && dlg.getCharName() != null)
				model.setValueAt(dlg.getCharName() + model.getValueAt(row, SBDTableModel.WORDS), row, SBDTableModel.WORDS);
		}
	}

	/**
	 * テキストを読み込む(表は新規と同じく空にする)
	 */
	void importText(String filename)
	{
		importFile(filename, false);
	}

	void importNazo(String filename)
	{
		importFile(filename, true);
	}

	private void importFile(String filename, boolean nazo)
	{
		// Clearing first makes an import replace the document rather than append to it; callers
		// have already run confirmSave.
		clearDocument();
		// Renumbering is held off while rows come in and runs once at the end, even after a failed
		// import.
		renumbering = true;
		try {
			if (nazo)
				model.inNazoh(filename);
			else
				model.inWzMemo(filename);
		} catch (Exception e) {
			logger.warning(e.toString());
			message("読み込めませんでした。" + e.toString());
		} finally {
			renumbering = false;
		}
		renum();
	}

	void exportText(String filename)
	{
		// Makes sure a title exists before the text export writes it.
		getDocTitle();
		try {
			model.outWzMemo(filename);
		} catch (Exception e) {
			message("書き出せませんでした。" + e.toString());
		}
	}

	void exportNazo(String filename)
	{
		try {
			new Nazoh(model, model.getBookmarks()).write(filename);
		} catch (Exception e) {
			message("書き出せませんでした。" + e.toString());
		}
	}

	/**
	 * 処理中ダイアログを出して処理スレッドを始める
	 */
	DialogProgress progress(String title)
	{
		// The dialog is shown before the worker is built, so each worker receives a visible
		// dialog.
		DialogProgress dlg = new DialogProgress(this, title, false);
		dlg.setVisible(true);
		return dlg;
	}

	MakeTemplate start(MakeTemplate worker)
	{
		// Returns the started worker for callers that want it; actionPerformed ignores it.
		worker.start();
		return worker;
	}

	MakeTemplate exportHTML(String filename)
	{
		return start(new MakeHTML(filename, execPath, model, progress("HTML出力")));
	}

	MakeTemplate exportPDF(String filename)
	{
		getDocTitle();
		// PDF and RTF get both fonts, either of which may be null, plus the suffix-to-reader
		// table.
		return start(new MakePDF(filename, execPath, model, progress("PDF出力"), descFont, wordsFont, getImageReaders()));
	}

	MakeTemplate exportRTF(String filename)
	{
		getDocTitle();
		return start(new MakeRTF(filename, execPath, model, progress("RTF出力"), descFont, wordsFont, getImageReaders()));
	}

	MakeTemplate exportSWF(String filename)
	{
		return start(new MakeSWF(filename, model, progress("SWF出力")));
	}

	MakeTemplate exportTMS(String filename)
	{
		// Only TMS gets execPath with a trailing separator.
		return start(new MakeTMS(filename, execPath + File.separator, model, progress("TMS出力")));
	}

	/**
	 * 拡張子ごとの画像読み込み
	 */
	Hashtable<String, ImageReader> getImageReaders()
	{
		// Maps each suffix the installed readers know, such as 'png' or 'jpg', to the first reader
		// found, and skips suffixes with no reader.
		Hashtable<String, ImageReader> readers = new Hashtable<String, ImageReader>();
		String[] suffixes = ImageIO.getReaderFileSuffixes();
		for (int i = 0; i < suffixes.length; i++) {
			Iterator<ImageReader> it = ImageIO.getImageReadersBySuffix(suffixes[i]);
			if (it.hasNext())
				readers.put(suffixes[i], it.next());
		}
		return readers;
	}

	/**
	 * カットフォルダ作成(未保存なら先に保存する)
	 */
	void makeDirs()
	{
		// The folders depend on fileName, so an unsaved document is saved first, and cancelling
		// that save cancels the command.
		if (fileName == null && !saveAs())
			return;
		model.makeDIRS(fileName);
	}

	MakeTemplate regularize()
	{
		return start(new MakeRegularization(fileName, execPath, model, progress("画像を./imgに集める")));
	}

	/**
	 * タイトル(未設定なら保存時と同じく「無題」にする。印刷と PDF/RTF の見出しに使う)
	 */
	String getDocTitle()
	{
		// The default is stored in the model, not just returned, so later reads also see it.
		if (model.getTitle() == null)
			model.title = "無題";
		return model.getTitle();
	}

	void print()
	{
		getDocTitle();
		PrintSBD p = new PrintSBD(this);
		// Without a chosen font, the printer keeps its own default.
		if (descFont != null)
			p.selectFont(descFont);
		p.exec(model);
	}

	void printProgress()
	{
		PrintProgress p = new PrintProgress(this);
		// The progress layout comes from progress.xml beside the program; if it is missing or
		// unreadable, printing still goes ahead without it.
		File xml = new File(execPath, "progress.xml");
		try {
			if (xml.exists())
				p.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml));
		} catch (Exception e) {
			logger.warning(e.toString());
		}
		LinkedList<String> cuts = new LinkedList<String>();
		// One entry per table row, taken as text from the cut column.
		for (int i = 0; i < model.getRowCount(); i++)
			cuts.add(model.getValueAt(i, SBDTableModel.CUT).toString());
		p.exec(cuts, getDocTitle());
	}

	void selectFont()
	{
		DialogFont dlg = new DialogFont(this);
		dlg.setVisible(true);
		// The fonts change only on OK, and cancel keeps the previous pair.
		if (dlg.getOkFlg()) {
			descFont = dlg.getDescFont();
			wordsFont = dlg.getWordsFont();
		}
	}

	/**
	 * 選択行(未選択なら全行)を翻訳する
	 */
	MakeTemplate translate()
	{
		DialogTranslate dlg = new DialogTranslate(this, logger);
		dlg.setVisible(true);
		// Nothing starts when the dialog returns no getSecond value.
		if (dlg.getSecond() == null)
			return null;
		int[] rows = table.getSelectedRows();
		// The range runs from the first to the last selected row and includes unselected rows
		// between them. For example, selecting rows 2 and 7 translates rows 2 through 7, and no
		// selection means all rows.
		int first = rows.length > 0 ? rows[0] : 0;
		int last = rows.length > 0 ? rows[rows.length - 1] : model.getRowCount() - 1;
		return start(new MakeTranslate(dlg.getSecond(), first, last, execPath, model, progress("翻訳")));
	}

	/**
	 * 説明があって画像のない行の画像をWEB検索する(未保存なら先に保存する)
	 */
	MakeTemplate imageSearch()
	{
		// The worker is given fileName, so this applies the same save-first rule as makeDirs and
		// sbconvert.
		if (fileName == null && !saveAs())
			return null;
		return start(new UseYahooImageSearch(fileName, execPath, model, progress("画像検索")));
	}

	MakeTemplate makeImageCash()
	{
		return start(new MakeImageCash(fileName, execPath, model, progress("画像キャッシュ作成")));
	}

	void settingCash()
	{
		DialogSettingCash dlg = new DialogSettingCash(this, "画像キャッシュ", true);
		dlg.setIsFlashImageCash(isFlashImageCash);
		dlg.setAutoMakeCashFile(autoMakeCashFile);
		dlg.setVisible(true);
		// The settings change only on OK.
		if (dlg.getOkFlg()) {
			isFlashImageCash = dlg.getIsFlashImageCash();
			autoMakeCashFile = dlg.getAutoMakeCashFile();
		}
	}

	void settingSBConvert()
	{
		DialogNekomata dlg = new DialogNekomata(this);
		dlg.setSbdConvertDir(sbdConvertDir);
		dlg.setFirefoxDir(firefoxDir);
		dlg.setCopyFlg(copySBConvert);
		dlg.setVisible(true);
		if (dlg.getOkFlg()) {
			sbdConvertDir = dlg.getSbdConvertDir();
			firefoxDir = dlg.getFirefoxDir();
			copySBConvert = dlg.getCopyFlg();
		}
	}

	/**
	 * SBConvert のファイルを絵コンテの横にコピーしてブラウザで開く
	 */
	void sbconvert()
	{
		// The folder setting is checked before any save prompt, so an unconfigured SBConvert never
		// forces a save.
		if (sbdConvertDir == null) {
			message("SBConvert設定でSBConvertのフォルダを指定してください。");
			return;
		}
		if (fileName == null && !saveAs())
			return;
		try {
			Nekomata nekomata = new Nekomata(logger);
			nekomata.copy(sbdConvertDir, fileName, true);
			// The page opened is sbdConvert.html in the saved document's folder.
			nekomata.open(new File(new File(fileName).getParentFile(), "sbdConvert.html").getPath(), firefoxDir);
		} catch (Exception e) {
			logger.warning(e.toString());
			message("SBConvertのファイルをコピーできませんでした。" + e.toString());
		}
	}

	void changeIconSize(int size)
	{
		model.changeIconSize(size);
		setRowHeight();
	}

	void setIconMode(int mode)
	{
		model.setIconMode(mode);
		setRowHeight();
	}

	/**
	 * カットか秒が変わったら(行の追加・削除も)カット番号と合計時間を振り直す
	 */
	public void tableChanged(TableModelEvent e)
	{
		// Only cut, seconds or all-column events renumber; edits to other columns, such as the
		// words, do not.
		int col = e.getColumn();
		if (col == SBDTableModel.CUT || col == SBDTableModel.SEC || col == TableModelEvent.ALL_COLUMNS) {
			renum();
		}
	}

	void renum()
	{
		// Renumbering writes cells and fires more events; the flag turns those nested calls into
		// no-ops, so renum never recurses.
		if (renumbering)
			return;
		renumbering = true;
		try {
			model.renumCutNumber(0);
			model.renumTotalTime();
		} finally {
			renumbering = false;
		}
	}

	/**
	 * 空の行を追加する
	 */
	void addEmptyRows()
	{
		renumbering = true;
		// Each seed row gets cut i+1 and its own key; events during the loop are ignored, and one
		// renum follows.
		for (int i = 0; i < SBDTableModel.ROWINITNUMBERS; i++) {
			model.addRow(new Object[] {Integer.valueOf(i + 1), "", "", "", "", "", makeKeyUID()});
		}
		renumbering = false;
		renum();
	}

	/**
	 * 行の高さをアイコンの高さに、画面の列幅をアイコンの幅にする
	 */
	void setRowHeight()
	{
		// Sizes 0 to 2 index these arrays and the shift, so any other size throws. For example,
		// size 1 gives a 320-wide image column with rows 180 high in wide mode (16:9) or 240 high
		// otherwise (4:3).
		int[] wide = {90, 180, 360};
		int[] nomal = {120, 240, 480};
		int size = model.getIconSize();
		table.setRowHeight(model.getIconMode() == SBDTableModel.ICON_WIDE ? wide[size] : nomal[size]);
		int w = 160 << size;
		table.getColumnModel().getColumn(SBDTableModel.IMG).setMinWidth(w);
		table.getColumnModel().getColumn(SBDTableModel.IMG).setPreferredWidth(w);
		table.repaint();
	}

	/**
	 * 編集中なら保存するか聞く。続けてよければ true
	 */
	boolean confirmSave()
	{
		// A document that is not being edited passes straight through.
		if (!model.isEditing())
			return true;
		int ret = JOptionPane.showConfirmDialog(this, "保存しますか", TITLE, JOptionPane.YES_NO_CANCEL_OPTION);
		if (ret == JOptionPane.YES_OPTION)
			return save();
		// Yes returns the save result, No continues without saving, and Cancel or closing the
		// prompt returns false.
		return ret == JOptionPane.NO_OPTION;
	}

	void exit()
	{
		if (!confirmSave())
			return;
		dispose();
		// Stops the JVM after disposing the window, which also ends any running workers.
		System.exit(0);
	}

	public static void main(String[] args)
	{
		// The window is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new sbedit().setVisible(true);
			}
		});
	}
}
