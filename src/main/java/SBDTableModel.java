/*
 * Backs a storyboard JTable in which each row holds a cut number, an image file name, a
 * description, words, a seconds value, a running total and a row key. It also converts those rows
 * and the header settings to and from a DOM document. Image cells store a file name but read back
 * as an ImageIcon, scaled by getIcon to one of three sizes and two aspect ratios, cached in memory
 * by row key and optionally on disk under the document's img/S, img/M or img/L folder. Writes
 * through setValueAt refresh that cache and mark the model edited; getDocument, setDocument and
 * initEnd clear the flag. setDocument appends rows, then renumbers cuts and recomputes running
 * totals from SEC. Bookmarks pair a name with a row key, so they follow their row when rows move.
 */
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * テーブル自身が持つデータとXML文書との変換操作、画像イメージの読み込みを行うクラス
 * JTableから呼ばれて使用され、getValueAt()が呼ばれたときにキャッシュになければ
 * イメージファイル名からイメージを生成して返す。
 */
class SBDTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;
	// カラム番号
	static final int CUT = 0;
	/**
	 * IMG cells hold an image file name in the underlying data, but getValueAt returns an
	 * ImageIcon or "" for them; getImgNameAt reads the stored name.
	 */
	static final int IMG = 1;
	static final int DESC = 2;
	static final int WORDS = 3;
	static final int SEC = 4;
	/**
	 * TOTAL is derived: renumTotalTime writes it, isCellEditable refuses edits to it, and
	 * setDocument does not read it back.
	 */
	static final int TOTAL = 5;
	/**
	 * KEY holds a per-row identifier string used as the icon cache key, the target of bookmarks
	 * and the base name of pasted image files.
	 */
	static final int KEY = 6;
	/**
	 * Length of each record array built in setDocument, one more than the last column index.
	 */
	static final int COLMNNUMBERS = 7;

	// テーブルの初期化時の行数
	static final int ROWINITNUMBERS = 100;
	// ｘｍｌタグ名
	static final String S_ROOT = "storyboard";
	/**
	 * Element names written by getDocument and looked up by setDocument; changing one stops
	 * setDocument from finding that element in files already saved.
	 */
	static final String S_TITLE = "title";
	static final String S_DOCID = "docid";
	static final String S_AUTHOR = "author";
	static final String S_FRAMERATE = "framerate";
	static final String S_SIZE = "size";
	static final String S_WIDE = "wide";
	static final String S_TABLE = "table";
	static final String S_RECORD = "tr";
	static final String S_CUT = "cut";
	static final String S_IMG = "img";
	static final String S_DESC = "desc";
	static final String S_WORDS = "words";
	static final String S_SEC = "sec";
	static final String S_TOTAL = "total";
	static final String S_KEY = "key";
	static final String S_BOOKMARKS = "bookmarks";
	static final String S_MARK = "mark";
	static final String S_NAME = "name";
	static final String S_POINT = "point";
	static final String S_CURX = "cur_x";
	static final String S_CURY = "cur_y";
	/**
	 * Text values of the size and wide elements; setDocument compares them ignoring case, and any
	 * other text falls back to small or nomal.
	 */
	static final String S_ICON_SMALL = "small";
	static final String S_ICON_MIDDLE = "middle";
	static final String S_ICON_LARGE = "large";
	static final String S_ICON_NOMAL = "nomal";
	static final String S_ICON_WIDE = "wide";
	static final String S_LINE_LOCK = "linelock";
	static final String S_LINESPARPAGE = "linesparpage";


	// アイコンサイズ定義
	static final int ICON_SMALL = 0;
	static final int ICON_MIDDLE = 1;
	static final int ICON_LARGE = 2;

	/**
	 * アイコンモード 0:4:3 1:16:9
	 */
	static final int ICON_NOMAL = 0;
	/**
	 * Aspect selector for getIcon: ICON_WIDE picks the 16:9 heights 90, 180 and 360, ICON_NOMAL
	 * the 4:3 heights 120, 240 and 480.
	 */
	static final int ICON_WIDE = 1;

	private Logger logger;

	/**
	 * Dirty flag, set by setValueAt and several setters and cleared after getDocument, setDocument
	 * and initEnd.
	 */
	private boolean editing = false;

	/**
	 * Component handed to every MediaTracker in getIcon to wait for asynchronous image loads.
	 */
	private Container sbcont;
	/**
	 * false:getScaledInstanceで縮小
	 * true:Graphics2Dで描画して縮小
	 */
	private boolean speed_flg = false;
	/**
	 * ドキュメントＩＤ
	 */
	String docid;
	/**
	 * ドキュメントのタイトル
	 */
	String title = null;
	/**
	 * ドキュメントファイル名
	 */
	String docFileName = null;
	/**
	 * ドキュメントファイルがあるディレクトリ
	 */
	File docFileDir = null;
	/**
	 * アイコンキャッシュ
	 */
	Hashtable<String,ImageIcon> icons;
	/**
	 * アイコンサイズ
	 */
	int iconsize = ICON_SMALL;
	/**
	 * アスペクト比
	 */
	int iconmode = ICON_WIDE;
	/**
	 * ブックマーク データキー<-->行名
	 */
	DefaultListModel bookmarks;
	/**
	 * キャラクターリスト
	 */
	CharacterTableModel charList = null;

	//	エディタの場所な列
	Integer cur_x;
	//	エディタの場所な行
	Integer cur_y;

	/**
	 * 変換用ダミー
	 */
	ImageIcon simg;
	/**
	 * フレームレート
	 */
	int frameRate = 24;
	/**
	 * カット行のロック
	 */
	boolean line_lock;
	/**
	 * １ページあたりの行数
	 */
	int linesparpage = 5;
	/**
	 * 作成者
	 */
	String author;
	/**
	 * サブタイトル
	 */
	String subtitle;
	/**
	 * 編集者
	 */
	String editor;
	/**
	 * レーベル
	 */
	String company;

	/**
	 * 言語
	 */
	Locale lang;

	// インスタンス化
	SBDTableModel(Object[][] rowData,Logger p_logger,Container p_cont, String[] columnNames)
	{
		// Both constructors leave the model in the same start state: a new document id, an empty
		// icon cache, cursor at column 1 and row 0, line lock off and no author, so getAuthor
		// later falls back to the user name.
		super(rowData, columnNames);
		logger = p_logger;
		sbcont = p_cont;
		// Each model gets a new id from sbedit.makeKeyUID; getDocument writes it out, while
		// setDocument does not replace it.
		docid = sbedit.makeKeyUID();
		if ( icons == null )
		{
			icons = new Hashtable<String,ImageIcon>(ROWINITNUMBERS);
		}
		else
		{
			icons.clear();
		}
		if ( bookmarks != null )
			bookmarks.clear();
		cur_x = 1;
		cur_y = 0;
		// simg is used only for its class in getColumnClass.
		simg = new ImageIcon();
		line_lock = false;
		author = null;

	}
	SBDTableModel(Logger p_logger,Container p_cont, String[] columnNames)
	{
		// Starts with zero rows; rows come later from addRow, as in setDocument.
		super(columnNames,0);
		logger = p_logger;
		sbcont = p_cont;
		docid = sbedit.makeKeyUID();
		if ( icons == null )
		{
			icons = new Hashtable<String,ImageIcon>(ROWINITNUMBERS);
		}
		else
		{
			icons.clear();
		}
		if ( bookmarks != null )
			bookmarks.clear();
		cur_x = 1;
		cur_y = 0;
		simg = new ImageIcon();
		line_lock = false;
		author = null;
	}

	// セルが編集可能かどうかを設定。(合計時間と行キーは無効)
	// キーは内部管理の値
	@Override
	public boolean isCellEditable(int row, int column)
	{
		if (column == TOTAL || column == KEY )
			return false;
		return true;
	}

	/**
	 * Reporting ImageIcon for IMG lets JTable choose its icon renderer for the ImageIcon that
	 * getValueAt returns.
	 */
	@Override
	public Class getColumnClass(int column)
	{
		if (column == IMG)
			return simg.getClass();
		return super.getColumnClass(column);
	}

	/**
	 * データを更新する。外部から呼ばれるときは、更新されたとみなす。
	 * イメージ名を設定されたときは、イメージキャッシュも更新する。
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		// The raw file name is stored before the icon is rebuilt, so the data keeps the name even
		// if loading fails.
		super.setValueAt(aValue,row, column);

		if ( column == IMG && aValue != null )
		{
			String imgfile = aValue.toString();
			if ( imgfile != null && imgfile.length() > 0 )
			{
				// Icons are cached by the row's KEY, not its index, so a cached icon stays with
				// its row when rows above it are inserted or removed.
				String key = (String) getValueAt(row, KEY);
				// キャッシュに存在したらいったん削除
				if ( icons.containsKey(key) )
					icons.remove(key);

				// If the new file cannot be loaded, the old icon is already gone, so later reads
				// retry the load and show "" until one succeeds.
				ImageIcon icon = getIcon(imgfile);
				if ( icon != null )
				{
					// ImageIcon自体も登録
					icons.put(key, icon);
				}
			}
		}
		// Every write marks the model edited, including writes made by renumTotalTime,
		// renumCutNumber and scanImageDef.
		setEditing();
	}

	/**
	 * データを得る。
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		// For IMG, returns the cached ImageIcon, loading and caching it on first read; a null or
		// empty name gives "" so the cell reads as text.
		if ( column == IMG )
		{
			String imgfile = (String) super.getValueAt(row, column);
			if ( imgfile != null )
			{
				if ( imgfile.length() > 0 )
				{
					// Reaches KEY through this same method; since KEY is not IMG it falls through
					// to the stored value.
					String key = (String) getValueAt(row, KEY);
					ImageIcon icon = icons.get(key);
					if ( icon == null )
					{
						icon = getIcon(imgfile);
						// When the file cannot be loaded, the cell shows nothing; the stored name
						// stays, and the next read tries the load again.
						if ( icon == null )
						{
							return "";
						}
						// ImageIcon自体も登録
						icons.put(key, icon);
					}
					return icon;
				}
				else
				{
					return "";
				}
			}
			else
			{
				return "";
			}
		}
		return super.getValueAt(row, column);
	}

	/**
	 * 指定セルのイメージファイル名を得る
	 *
	 * @param row
	 * @return
	 */
	public String getImgNameAt(int row)
	{
		// Bypasses the icon logic of getValueAt to return the stored name, which may be null.
		return (String) super.getValueAt(row, IMG);
	}

	/**
	 * 指定したrowのデータを削除する。
	 *
	 * @param row
	 * @param myfilename
	 *            自分のファイル名
	 */
	public void removeRow(int row, String myfilename)
	{
		// The icon is dropped before the row goes, because its cache key is read from the row
		// itself.
		if (icons != null && row <= getRowCount() - 1)
		{
			String key = (String) getValueAt(row, KEY);
			icons.remove(key);
		}

		// 画像ファイルを削除する
		String imgstr = getImgNameAt(row);
		if (imgstr != null)
		{
			if (imgstr.length() > 0)
			{
				File dstfile = new File(myfilename);
				String docdir = dstfile.getParent();
				String dst = docdir + File.separator + "img"
						+ File.separator + getValueAt(row, KEY)
						+ ".png";
				// Each delete has its own try so a failure on one file still lets the others be
				// tried; File.delete on a missing file just returns false.
				try
				{
					dstfile = new File(dst);
					dstfile.delete();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try {
					dst = docdir + File.separator + "img"
							+ File.separator + "S"
							+ File.separator
							+ getValueAt(row, KEY)
							+ ".png";
					dstfile = new File(dst);
					dstfile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					dst = docdir + File.separator + "img"
							+ File.separator + "M"
							+ File.separator
							+ getValueAt(row, KEY)
							+ ".png";
					dstfile = new File(dst);
					dstfile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					dst = docdir + File.separator + "img"
							+ File.separator + "L"
							+ File.separator
							+ getValueAt(row, KEY)
							+ ".png";
					dstfile = new File(dst);
					dstfile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Row removal comes last because every path above reads KEY from this row.
		removeRow(row);
	}

	/**
	 * まったくデータを消す場合
	 */
	@Override
	public void removeRow(int row)
	{
		// Removes only the table row; removeRow(int, String) also drops the cached icon and the
		// image files.
		super.removeRow(row);
	}

	/**
	 * 表示状態でのイメージを得る (データには影響しない)
	 *
	 * @param filename
	 *            イメージファイル名
	 * @return
	 */
	ImageIcon getIcon(String filename)
	{
		// Loads filename and stretches it to the current size and mode: 160 by 90 or 120, 320 by
		// 180 or 240, 640 by 360 or 480. A newer disk cache file is used first; otherwise png,
		// gif, jpg and jpeg go through Toolkit, which loads asynchronously, and other types
		// through ImageIO. An empty name, a missing file or any logged failure gives null, and the
		// icon's description is the source's canonical path.
		ImageIcon reticon;
		logger.info("Called filename=" + filename);
		if (filename == null || filename.length() <= 0)
		{
			logger.info("return value=null");
			return null;
		}
		File readImgFile = new File(filename);
		// 相対名は user.dir から解決する(MakeHTML が出力先フォルダに切り替える)
		if (!readImgFile.isAbsolute())
			readImgFile = new File(System.getProperty("user.dir"), filename);
		/*
		 * イメージキャッシュから取り出すか試してみる
		 */
		reticon = getIconFromCachFile(readImgFile);
		if (reticon != null)
		{
			logger.info("return value="+reticon);
			return reticon;
		}

		Image readImage = null;
		Graphics gM = null;
		Image sclimg = null;
		try
		{
			// A missing source returns null here without a warning in the log.
			if (!readImgFile.getCanonicalFile().exists())
			{
				return null;
			}
			// The extension comes from the name as given; a name with no dot yields the whole name
			// here, which sends it to ImageIO.
			String ext = filename.substring(filename.lastIndexOf('.') + 1);
			if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")
					|| ext.equalsIgnoreCase("jpg")
					|| ext.equalsIgnoreCase("jpeg"))
			{
				// Toolkit.getImage returns at once and loads later, which is why the size checks
				// and scaling below wait on a MediaTracker.
				readImage = Toolkit.getDefaultToolkit().getImage(
						readImgFile.getCanonicalPath());
			}
			else
			{
				readImage = ImageIO.read(readImgFile.getCanonicalFile());
			}
			// Small is the default branch, so any iconsize other than ICON_MIDDLE or ICON_LARGE is
			// scaled as small.
			switch (iconsize)
			{
			case ICON_LARGE:	//640*?
			{
				int x = 640;
				int y;
				if (iconmode == ICON_WIDE)
					y = 360;
				else
					y = 480;
				MediaTracker tracker = new MediaTracker(sbcont);
				tracker.addImage(readImage, 0);
				try
				{
					// The wait comes before getWidth and getHeight, which report -1 for an image
					// that has not loaded yet.
					tracker.waitForID(0);
				}
				catch (InterruptedException e) {
				}
				int width = readImage.getWidth(null);
				int height = readImage.getHeight(null);
				// A source of exactly 640 by 360 (wide) or 640 by 480 is used unscaled; the
				// finally block then skips flushing it because it is the returned image.
				if (x == width && y == height)
				{
					logger.info("大きさ一致");
					sclimg = readImage;
					break;
				}

				logger.info("大きさ不一致 w=" + width + " ,h=" + height);
				// Scaling stretches into the fixed box without keeping the source's own aspect
				// ratio.
				sclimg = new BufferedImage(x, y,
						BufferedImage.TYPE_3BYTE_BGR);
				// With speed_flg set, the image is drawn into the BufferedImage with quality
				// hints; otherwise getScaledInstance replaces the buffer with an image that loads
				// lazily.
				if (speed_flg)
				{
					gM = ((BufferedImage) sclimg).createGraphics();
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_ALPHA_INTERPOLATION,
									RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
					((Graphics2D) gM).setRenderingHint(
							RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_COLOR_RENDERING,
									RenderingHints.VALUE_COLOR_RENDER_QUALITY);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_DITHERING,
									RenderingHints.VALUE_DITHER_ENABLE);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_TEXT_ANTIALIASING,
									RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					((Graphics2D) gM).setRenderingHint(
							RenderingHints.KEY_RENDERING,
							RenderingHints.VALUE_RENDER_QUALITY);
					((Graphics2D) gM).setRenderingHint(
							RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_FRACTIONALMETRICS,
									RenderingHints.VALUE_FRACTIONALMETRICS_ON);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_STROKE_CONTROL,
									RenderingHints.VALUE_STROKE_NORMALIZE);
					gM.drawImage(readImage, 0, 0, x, y, null);
				}
				else
				{
					sclimg = readImage.getScaledInstance(x, y,
							java.awt.Image.SCALE_SMOOTH);
				}
				break;
			}
			case ICON_MIDDLE:
			{
				int x = 320;
				int y;
				if (iconmode == ICON_WIDE)
					y = 180;
				else
					y = 240;
				// As in the large case the source is stretched into a fixed box; the result of
				// getScaledInstance is waited for by tracker2 below.
				sclimg = new BufferedImage(x, y,
						BufferedImage.TYPE_3BYTE_BGR);
				if (speed_flg)
				{
					gM = ((BufferedImage) sclimg).createGraphics();
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_ALPHA_INTERPOLATION,
									RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
					((Graphics2D) gM).setRenderingHint(
							RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_COLOR_RENDERING,
									RenderingHints.VALUE_COLOR_RENDER_QUALITY);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_DITHERING,
									RenderingHints.VALUE_DITHER_ENABLE);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_TEXT_ANTIALIASING,
									RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					((Graphics2D) gM).setRenderingHint(
							RenderingHints.KEY_RENDERING,
							RenderingHints.VALUE_RENDER_QUALITY);
					((Graphics2D) gM).setRenderingHint(
							RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_FRACTIONALMETRICS,
									RenderingHints.VALUE_FRACTIONALMETRICS_ON);
					((Graphics2D) gM)
							.setRenderingHint(
									RenderingHints.KEY_STROKE_CONTROL,
									RenderingHints.VALUE_STROKE_NORMALIZE);
					MediaTracker tracker = new MediaTracker(sbcont);
					tracker.addImage(readImage, 0);
					try
					{
						tracker.waitForID(0);
					}
					catch (InterruptedException e) {
					}
					gM.drawImage(readImage, 0, 0, x, y, null);
				}
				else
				{
					sclimg = readImage.getScaledInstance(x, y,
							java.awt.Image.SCALE_SMOOTH);
				}
				break;
			}
			default:
			{
				// Small always uses getScaledInstance, whatever speed_flg holds.
				int x = 160;
				int y;
				if (iconmode == ICON_WIDE)
					y = 90;
				else
					y = 120;
				sclimg = readImage.getScaledInstance(x, y,
						java.awt.Image.SCALE_SMOOTH);
				break;
			}
			}
			// Waits for the scaled image so the ImageIcon is built from loaded pixels; an
			// interrupt just ends the wait.
			MediaTracker tracker2 = new MediaTracker(sbcont);
			tracker2.addImage(sclimg, 0);
			try
			{
				tracker2.waitForID(0);
			}
			catch (InterruptedException e)
			{
			}
			reticon = new ImageIcon(sclimg,readImgFile.getCanonicalPath());
		}
		catch (Exception ex)
		{
			// Any failure is logged with the given name, its absolute path, the cause and the
			// thread name, and null is returned.
			StringBuilder msg = new StringBuilder(
					"イメージ取得失敗　ファイル名＝");
			msg.append(filename);
			msg.append(" 絶対パス＝");
			msg.append(readImgFile.getAbsolutePath());
			msg.append("　原因＝");
			msg.append(ex.toString());
			msg.append(" スレッド名＝");
			msg.append(Thread.currentThread().getName());
			logger.warning(msg.toString());
			reticon = null;
		}
		finally
		{
			// The Graphics is disposed on every path; the source image is flushed unless it is
			// itself the returned image.
			if (gM != null)
			{
				gM.dispose();
				gM = null;
			}
			if (readImage != null)
			{
				if (readImage != sclimg) {
					readImage.flush();
					readImage = null;
				}
			}
		}
		logger.info("return value="+reticon);
		return reticon;
	}

	/**
	 * キャッシュファイルからアイコンイメージを得る
	 *
	 * @param readImgFile
	 * @return
	 */
	private ImageIcon getIconFromCachFile(File readImgFile)
	{
		// Needs docFileDir, set by setDocFileName; without a known document folder there is no
		// disk cache.
		if ( docFileDir == null )
			return null;
		if ( readImgFile == null )
			return null;
		try
		{
			if (!readImgFile.getCanonicalFile().exists())
			{
				return null;
			}

			// Picks img/S, img/M or img/L to match the current iconsize, the same folders
			// flashImageCash writes.
			String cdirname="S";
			switch (iconsize)
			{
			case ICON_MIDDLE:	//320*240
				cdirname="M";
				break;
			case ICON_LARGE:	//640*480
				cdirname="L";
				break;
			default:	//160*120
				break;
			}
			String tmpname = readImgFile.getName();
			// Keeps the source name up to and including its last dot and adds png, so c3.jpg looks
			// up <docdir>/img/M/c3.png at middle size.
			StringBuilder readImgFileName=new StringBuilder(tmpname.substring(0,tmpname.lastIndexOf('.')+1));
			readImgFileName.append("png");
			StringBuilder cashFileName=new StringBuilder(docFileDir.getCanonicalPath());
			cashFileName.append(File.separator);
			cashFileName.append("img");
			cashFileName.append(File.separator);
			cashFileName.append(cdirname);
			cashFileName.append(File.separator);
			cashFileName.append(readImgFileName);
			File	cashFile = new File(cashFileName.toString());

			if (!cashFile.getCanonicalFile().exists())
			{
				logger.info("Image Cache file not exist");
				return null;
			}
			// An empty file counts as a miss; scanImageDef deletes such files.
			if (cashFile.getCanonicalFile().length() <= 0)
			{
				logger.info("Image Cache file size 0");
				return null;
			}
			// The cache must be strictly newer than the source; equal times count as stale, so an
			// edited source is reloaded and rescaled.
			if (readImgFile.getCanonicalFile().lastModified() >= cashFile.getCanonicalFile().lastModified())
			{
				logger.info("Image Cache file old cash");
				return null;
			}
			// The cached file already has the icon size, so no scaling is done; its description is
			// the source path, as getIcon sets for fresh loads.
			Image image = Toolkit.getDefaultToolkit().getImage(cashFile.getCanonicalPath());
			ImageIcon reticon = new ImageIcon(image,readImgFile.getCanonicalPath());
			logger.info("retIcon="+reticon.toString()+" readImgFile="+readImgFile.getCanonicalPath());
			return reticon;
		}
		catch (IOException ioe)
		{
		}
		// An IOException while resolving paths also ends as a miss.
		return null;
	}

	/**
	 * 各行に合計秒数を書き込む
	 */
	void renumTotalTime()
	{
		// Accumulates whole seconds and frames from SEC, written as seconds or seconds+frames,
		// with frames carrying into seconds at frameRate. With 24, rows 2+20 and 1+10 give totals
		// 2.0+20, then 3.0 seconds plus 30 frames, carried to 4.0+6. totalsec is a double, so
		// totals print with a decimal point.
		int max = this.getRowCount();
		double cursec;
		int curkoma;
		double totalsec = 0.0;
		int totalkoma = 0;

		for (int i = 0; i < max; i++)
		{
			// A SEC value that does not parse gives -1 seconds and 0 frames.
			cursec = this.getSecond(i, SEC);
			curkoma = this.getKoma(i, SEC);
			if (curkoma > 0)
			{
				totalkoma = totalkoma + curkoma;
			}
			// A row with no positive frames and no non-negative seconds has both SEC and TOTAL
			// cleared and adds nothing to the sums.
			if (cursec >= 0)
			{
				totalsec = totalsec + cursec;
			}
			if (curkoma <= 0 && !(cursec >= 0))
			{
				setValueAt("", i, SEC);
				setValueAt("", i, TOTAL);
			}
			else
			{
				// Only full multiples of frameRate carry; the remainder stays as frames.
				if (totalkoma >= frameRate)
				{
					int carrysec = totalkoma / frameRate;
					totalsec = totalsec + carrysec;
					totalkoma = totalkoma - carrysec * frameRate;
				}
				StringBuilder strb = new StringBuilder();
				strb.append(totalsec);
				strb.append("+");
				strb.append(totalkoma);
				// Written through setValueAt, so recomputing totals marks the model edited.
				setValueAt(strb.toString(), i, TOTAL);
			}
		}
	}

	/**
	 * 指定されたセルにある秒の値を取得する
	 *
	 * @param row
	 * @param col
	 * @return 秒数
	 */
	double getSecond(int row, int col)
	{
		// セルの値を取得
		double ret;
		String  str;
		int    index;
		try
		{
			// Reads the stored cell: "12.5+3" gives 12.5 and "8" gives 8.0. Any failure, such as a
			// null cell, empty text or "+3" with nothing before the plus, returns -1.
			str =  super.getValueAt(row, col).toString();
			index = str.indexOf('+');
			if (index < 0)
				ret = Double.parseDouble(str);
			else
				ret = Double.parseDouble(str.substring(0, index));
		} catch (Exception ex)
		{
			ret = -1;
		}
		return ret;
	}

	/**
	 * 指定されたセルにある秒の駒数部分を取得する
	 *
	 * @param row
	 * @param col
	 * @return 秒数の駒数部分
	 */
	int getKoma(int row, int col)
	{
		// セルの値を取得
		int ret;
		String  str;
		int    index;
		try
		{
			// Returns the integer after '+', so "12.5+3" gives 3; no '+' or any parse failure
			// gives 0, which makes frames optional.
			str =  super.getValueAt(row, col).toString();
			index = str.indexOf('+');
			if (index < 0)
				ret = 0;
			else
				ret = Integer.parseInt(str.substring(index+1));
		} catch (Exception ex)
		{
			ret = 0;
		}
		return ret;
	}

	/**
	 * カット数字を連番化する
	 *
	 * @param row
	 */
	public void renumCutNumber(int row)
	{
		// With line_lock set, cut numbers are left as they are.
		if (line_lock)
			return;
		int max = getRowCount();
		int last = 0;
		// Integer cuts are renumbered 1, 2, 3 in row order; decimal cuts keep their fraction on
		// top of the last integer before them; other text is left alone. Example: 1, 2, 2.5, 5, A
		// becomes 1, 2, 2.5, 3, A, and 4, 3.5 becomes 1, 1.5.
		for (int i = 0; i < max; i++)
		{
			// ob.toString() needs every CUT cell to be non-null.
			Object ob = getValueAt(i, CUT);
			CutNumType.Type t = CutNumType.check(ob.toString());
			switch (t)
			{
			case INT:
				last++;
				setValueAt(last, i, CUT);
				break;
			case FLOAT:
				Float cutno = new Float(ob.toString());
				float newcut = cutno.floatValue()
						- cutno.intValue();
				newcut = newcut + last;
				setValueAt(new Float(newcut), i, CUT);
				break;
			default:
				// なにもしない
			}
		}
	}

	/**
	 * アイコンサイズ変更
	 * @param psize
	 */
	public void changeIconSize(int psize)
	{
		// Only a real change to one of the three sizes clears the in-memory icons, so they reload
		// at the new size on the next read; other values are ignored.
		if ( psize != iconsize && ( psize == ICON_SMALL || psize == ICON_MIDDLE || psize == ICON_LARGE ) )
		{
			clearIcons();
			iconsize = psize;
		}
	}

	/**
	 * アイコンサイズの定数を返す
	 * @return iconsize
	 */
	public int getIconSize()
	{
		return iconsize;
	}

	/**
	 * アイコンモード変更
	 * @param pmode
	 */
	public void setIconMode(int pmode)
	{
		if ( pmode != iconmode )
		{
			// An unknown mode is logged and leaves the current mode and cache unchanged.
			if ( pmode == ICON_WIDE || pmode == ICON_NOMAL )
			{
				clearIcons();
				iconmode = pmode;
			}
			else
			{
				logger.info("changeIconMode:不正アイコンモード指定"+pmode);
			}
		}
	}

	/**
	 * アイコンモードを得る
	 * @return iconmode
	 */
	public int getIconMode()
	{
		return iconmode;
	}

	/**
	 * アイコンサイズを設定する
	 * 画像キャッシュは消さない
	 * @param i
	 */
	void setIconSize(int i)
	{
		// Unlike changeIconSize, keeps cached icons, which stay at their old size until cleared,
		// and maps unknown values to ICON_SMALL.
		switch (i)
		{
		case ICON_MIDDLE:
		case ICON_LARGE:
			iconsize = i;
			break;
		default:
			iconsize = ICON_SMALL;
			break;
		}
	}

	public void clearIcons()
	{
		// Recreates the table when missing so later get and put calls find one.
		if (icons == null)
		{
			icons = new Hashtable<String,ImageIcon>(ROWINITNUMBERS);
		}
		else
		{
			icons.clear();
		}
	}

	/**
	 * キーワードを検索して該当行を返す <BR>
	 * 見つからない場合は -1 を返す<BR>
	 *
	 * @param start
	 *            検索開始行
	 * @param keyword
	 *            検索キーワード
	 * @return 該当行
	 */
	public int getFindRow(int start, String keyword)
	{
		// Looks in rows after start for keyword as a case-sensitive substring of DESC or WORDS and
		// returns the first hit or -1, with no wrap back to the top. Both cells are cast to
		// String, so each searched row needs text in them.
		int row = -1;
		if (keyword != null)
		{
			int max = this.getRowCount();
			// The search starts at start+1; with no row (out of range) it starts at row 0.
			if (start < 0 || start >= max)
			{
				start = -1;
			}
			start++;

			for (int i = start; i < max; i++)
			{
				String desc = (String) this.getValueAt(i,
						DESC);
				String words = (String) this.getValueAt(
						i, WORDS);
				if ((desc.indexOf(keyword) >= 0)
						|| (words.indexOf(keyword) >= 0))
				{
					row = i;
					break;
				}
			}
		}
		return row;
	}

	/**
	 * カット番号を検索して該当行を返す <BR>
	 * 見つからない場合は -1 を返す<BR>
	 *
	 * @param keyword
	 *            検索キーワード
	 * @return 該当行
	 */
	public int getFindRowCutNo(String keyword)
	{
		// Compares the text form of each CUT cell with keyword ignoring case, so "3" matches an
		// Integer 3 but not a Float 3.0, whose text is "3.0".
		int row = -1;
		if (keyword != null)
		{
			int max = this.getRowCount();
			String cut;
			for (int i = 0; i < max; i++)
			{
				cut = this.getValueAt(i,
						CUT).toString();
				logger.info("cut="+cut+" keyword="+keyword);
				if (cut.equalsIgnoreCase(keyword))
				{
					row = i;
					logger.info("getFindRowCutNo:HIT KEY="+keyword+" ROW="+i);
					break;
				}
			}
		}
		return row;
	}

	/**
	 * 指定秒位置の行を返す <BR>
	 * 見つからない場合は -1 を返す<BR>
	 */
	public int getFindRowTotal(double keytime)
	{
		// Adds only the seconds part of each positive SEC, ignoring frames, and returns the first
		// row where the sum reaches keytime. With 3, 2, 4 and keytime 5 that is row 1; a keytime
		// above the full sum gives -1.
		int row = -1;
		double total = 0;
		int max = this.getRowCount();
		double d;
		for (int i = 0; i < max; i++)
		{
			d = this.getSecond(i, SEC);
			if ( d > 0 )
			{
				total = total + d;
				if (total >= keytime)
				{
					row = i;
					logger.info("getFindRowTotal:HIT KEY="+keytime+" ROW="+i);
					break;
				}
			}
		}
		return row;
	}

	/**
	 * テーブルの内容をxmlツリー構造に掃き出す
	 *
	 * @return
	 * @throws Exception
	 */
	public Document getDocument() throws Exception
	{
		// Builds a new DOM: header elements in a fixed order, then a table element with one tr per
		// row, then the bookmarks. resetEditing at the end makes the model count as saved as soon
		// as the document is built.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document retdoc = builder.newDocument();
		Element root = retdoc.createElement(S_ROOT);
		root.setAttribute("xmlns","http://storyboard.example/sbedit");
		retdoc.appendChild(root);

		Element e;
		e = retdoc.createElement(S_TITLE);

		// A missing title is set to the default in the model itself, not only in the output.
		if (title == null)
			title = "無題";
		e.appendChild(retdoc.createTextNode(title));
		root.appendChild(e);

		e = retdoc.createElement(S_DOCID);
		e.appendChild(retdoc.createTextNode(docid));
		root.appendChild(e);

		e = retdoc.createElement(S_AUTHOR);
		// getAuthor fills author from the user.name property when it is null, and that value is
		// kept.
		e.appendChild(retdoc.createTextNode(getAuthor()));
		root.appendChild(e);

		e = retdoc.createElement(S_FRAMERATE);
		e.appendChild(retdoc.createTextNode(Integer.toString(frameRate)));
		root.appendChild(e);

		e = retdoc.createElement(S_SIZE);		//アイコンサイズ
		String s;
		// Unknown iconsize values are saved as small, matching how getIcon scales them.
		switch (iconsize)
		{
		case ICON_LARGE:
			s = S_ICON_LARGE;
			break;
		case ICON_MIDDLE:
			s = S_ICON_MIDDLE;
			break;
		default:
			s = S_ICON_SMALL;
			break;
		}
		e.appendChild(retdoc.createTextNode(s));
		root.appendChild(e);

		e = retdoc.createElement(S_WIDE);		//アイコンモード
		switch (iconmode)
		{
		case ICON_WIDE:
			s = S_ICON_WIDE;
			break;
		default:
			s = S_ICON_NOMAL;
			break;
		}
		e.appendChild(retdoc.createTextNode(s));
		root.appendChild(e);

		e = retdoc.createElement(S_CURX);
		// cur_x and cur_y must be non-null here; the constructors set them and setDocument
		// replaces unreadable values with 0.
		e.appendChild(retdoc.createTextNode(cur_x.toString()));
		root.appendChild(e);

		e = retdoc.createElement(S_CURY);
		e.appendChild(retdoc.createTextNode(cur_y.toString()));
		root.appendChild(e);

		e = retdoc.createElement(S_LINE_LOCK);
		if ( line_lock )
			s = "true";
		else
			s = "false";
		e.appendChild(retdoc.createTextNode(s));
		root.appendChild(e);

		e = retdoc.createElement(S_LINESPARPAGE);
		e.appendChild(retdoc.createTextNode(Integer.toString(linesparpage)));
		root.appendChild(e);


		Element tbltag = retdoc.createElement(S_TABLE);
		root.appendChild(tbltag);
		for (int i = 0; i < this.getRowCount(); i++)
		{
			Element li = retdoc.createElement(S_RECORD);
			e = retdoc.createElement(S_CUT);
			// Each cell is written through toString, so every column other than IMG needs a
			// non-null value in every row.
			e.appendChild(retdoc.createTextNode(this.getValueAt(i, CUT).toString()));
			logger.info("CUT="+this.getValueAt(i, CUT).toString());
			li.appendChild(e);
			e = retdoc.createElement(S_IMG);
			// The stored file name is saved, not the icon.
			e.appendChild(retdoc.createTextNode(this.getImgNameAt(i)));
			li.appendChild(e);
			e = retdoc.createElement(S_DESC);
			e.appendChild(retdoc.createTextNode(this.getValueAt(i, DESC).toString()));
			li.appendChild(e);
			e = retdoc.createElement(S_WORDS);
			e.appendChild(retdoc.createTextNode(this.getValueAt(i, WORDS).toString()));
			li.appendChild(e);
			e = retdoc.createElement(S_SEC);
			e.appendChild(retdoc.createTextNode(this.getValueAt(i, SEC).toString()));
			li.appendChild(e);
			e = retdoc.createElement(S_TOTAL);
			// TOTAL is saved, but setDocument ignores it and recomputes totals.
			e.appendChild(retdoc.createTextNode(this.getValueAt(i, TOTAL).toString()));
			li.appendChild(e);
			e = retdoc.createElement(S_KEY);
			e.appendChild(retdoc.createTextNode(this.getValueAt(i, KEY).toString()));
			li.appendChild(e);
			tbltag.appendChild(li);
		}
		Element booktag = retdoc.createElement(S_BOOKMARKS);
		root.appendChild(booktag);
		if (bookmarks != null)
		{
			String key;
			String point;
			for (int i = 0; i < bookmarks.getSize(); i++)
			{
				// Each mark stores the bookmark name and the KEY of its row, not a row number.
				BookmarkItem item = (BookmarkItem) bookmarks.getElementAt(i);
				key = item.key;
				Element li = retdoc.createElement(S_MARK);
				// 名前子要素
				e = retdoc.createElement(S_NAME);
				e.appendChild(retdoc.createTextNode(key));
				li.appendChild(e);
				// ポイント子要素
				point = item.point;
				e = retdoc.createElement(S_POINT);
				e.appendChild(retdoc.createTextNode(point));
				li.appendChild(e);
				booktag.appendChild(li);
			}
		}
		// ドキュメントツリーの整形
		retdoc.getDocumentElement().normalize();
		// 編集状態のリセット
		resetEditing();
		return retdoc;
	}

	/**
	 * xmlツリーからテーブルに行を追加する
	 *
	 * @param pdoc
	 *            xmlドキュメント
	 */
	public void setDocument(Document pdoc) throws Exception
	{
		// Appends the file's rows after any rows already in the model, then reads bookmarks and
		// header values, each in its own try, so a missing or malformed one falls back to a
		// default: small, nomal, the default title, 24 frames, no author, cursor 0, lock off, 5
		// lines per page.
		if (pdoc == null)
		{
			return;		//引数が異常な場合は何もせずに復帰
		}
		String     value="";		// 値を一時的に格納するＳｔｒｉｎｇ

		NodeList list;
		Element root = pdoc.getDocumentElement();
		Element tbltag;
		try
		{
			// Only the first table element is used; the tr lookup below searches all descendants
			// of it.
			list = root.getElementsByTagName(S_TABLE);
			tbltag = (Element) list.item(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}

		list = tbltag.getElementsByTagName(S_RECORD);
		NodeList itemList;
		Element fileElement;

		// lis, the number of records in this document, later bounds cur_y.
		int lis = list.getLength();
		for (int i = 0; i < lis; i++)
		{
			Object[] rec = new Object[COLMNNUMBERS]; // 1行分データ
			Element element = (Element) list.item(i);
			try {
				// カット番号
				itemList = element.getElementsByTagName(S_CUT);
				fileElement = (Element) itemList.item(0);
				Node fchild = fileElement.getFirstChild();
				// An empty cut element gives ""; integer text becomes an Integer, decimal text a
				// Float, and anything else stays a String, so renumCutNumber can tell them apart.
				if (fchild != null) {
					value = fchild.getNodeValue();
					CutNumType.Type t = CutNumType.check(value);
					switch (t) {
						case INT:
							rec[CUT] = new Integer(value);
							logger.info("カット番号が整数＝"+rec[CUT]);
							break;
						case FLOAT:
							Float f = new Float(value);
							rec[CUT] = f;
							logger.info("カット番号が小数＝"+rec[CUT]);
							break;
						default:
							rec[CUT] = value;
							logger.info("カット番号が文字列＝"+rec[CUT]);
							break;
					}
				} else {
					rec[CUT] = "";
					logger.info("カット番号が空っぽ＝"+rec[CUT]);
				}
			} catch (Exception ex)
			{
				logger.warning("Invalid CUT NO=" + value);
				rec[CUT] = "";
				logger.info("カット番号が文字列(invalid２)＝"+rec[CUT]);
				ex.printStackTrace();
			}
			try {
				// イメージファイル名
				itemList = element.getElementsByTagName(S_IMG);
				fileElement = (Element) itemList.item(0);
				value = fileElement.getFirstChild().getNodeValue();
				String imgfilename = value;
				File imgfile = new File(imgfilename);
				// The existence check resolves the stored path against the working directory; when
				// nothing is there, the name is rebased to ./img/ plus its bare file name.
				if (!imgfile.getCanonicalFile().exists())
				{
					logger.info("ファイルが存在しない＝"+imgfilename+" docFileDir="+docFileDir);
					imgfilename = "./img/" + imgfile.getName();
				}
				// A missing img element or empty text lands in the catch and gives "".
				rec[IMG] = imgfilename;
			} catch (Exception ex) {
				rec[IMG] = "";
			}
			try {
				itemList = element.getElementsByTagName(S_DESC);
				fileElement = (Element) itemList.item(0);
				value = fileElement.getFirstChild().getNodeValue();
				rec[DESC] = value;
			} catch (Exception ex) {
				rec[DESC] = "";
			}
			try {
				// スピーチ
				itemList = element.getElementsByTagName(S_WORDS);
				fileElement = (Element) itemList.item(0);
				value = fileElement.getFirstChild().getNodeValue();
				rec[WORDS] = value;
			} catch (Exception ex) {
				rec[WORDS] = "";
			}
			try {
				// タイムバー
				itemList = element.getElementsByTagName(S_SEC);
				fileElement = (Element) itemList.item(0);
				value = fileElement.getFirstChild().getNodeValue();
				rec[SEC] = value;
			} catch (Exception ex) {
				rec[SEC] = "";
			}
			try {
				// key
				itemList = element.getElementsByTagName(S_KEY);
				fileElement = (Element) itemList.item(0);
				value = fileElement.getFirstChild().getNodeValue();
				rec[KEY] = value;
			} catch (Exception ex) {
				// KEY がない場合は、自分で作成
				rec[KEY] = sbedit.makeKeyUID();
			}
			// TOTAL stays null in the record until renumTotalTime fills it at the end.
			this.addRow(rec);
		}
		Element booktag;
		try
		{
			list = root.getElementsByTagName(S_BOOKMARKS);
			booktag = (Element) list.item(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		// With no bookmarks element, list stays the empty list found above.
		if (booktag != null)
			list = booktag.getElementsByTagName(S_MARK);

		// The bookmark list is replaced only when the file has marks; otherwise any existing list
		// is kept.
		if ( list.getLength() > 0)
		{
			bookmarks = new DefaultListModel<BookmarkItem>();
			for (int i = 0; i < list.getLength(); i++)
			{
				Element element = (Element) list.item(i);
				String key,point;
				try
				{
					NodeList itemList2 = element.getElementsByTagName(S_NAME);
					Element fileElement2 = (Element) itemList2.item(0);
					value = fileElement2.getFirstChild().getNodeValue();
					key = value;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					// A mark lacking a name or a point is skipped rather than added half filled.
					continue;
				}
				try
				{
					NodeList itemList2 = element.getElementsByTagName(S_POINT);
					Element fileElement2 = (Element) itemList2.item(0);
					value = fileElement2.getFirstChild().getNodeValue();
					point = value;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					continue;
				}
				BookmarkItem item = new BookmarkItem(key,point);
				bookmarks.addElement(item);
			}
		}
		try
		{
			list = root.getElementsByTagName(S_SIZE);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
			if ( S_ICON_LARGE.equalsIgnoreCase(value) )
				iconsize = ICON_LARGE;
			else if ( S_ICON_MIDDLE.equalsIgnoreCase(value) )
				iconsize = ICON_MIDDLE;
			else
				iconsize = ICON_SMALL;
		}
		catch (Exception ex)
		{
			iconsize = ICON_SMALL;
		}
		try
		{
			list = root.getElementsByTagName(S_WIDE);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
			if ( S_ICON_WIDE.equalsIgnoreCase(value) )
				iconmode = ICON_WIDE;
			else
				iconmode = ICON_NOMAL;
		}
		catch (Exception ex)
		{
			iconmode = ICON_NOMAL;
		}
		try
		{
			list = root.getElementsByTagName(S_TITLE);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
				title = value;
		}
		catch (Exception ex)
		{
			title = "無題";
		}

		try
		{
			list = root.getElementsByTagName(S_FRAMERATE);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
				frameRate = Integer.parseInt(value);
		}
		catch (Exception ex)
		{
			frameRate = 24;
		}

		try
		{
			list = root.getElementsByTagName(S_AUTHOR);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
				author = value;
		}
		catch (Exception ex)
		{
			author = null;
		}

		try
		{
			list = root.getElementsByTagName(S_CURX);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
			// Text that is not a number lands in the catch and gives 0.
			cur_x = new Integer(value);
			if ( cur_x < 0 )
				cur_x = 0;
			// cur_x is clamped to the editable columns, CUT to SEC, before TOTAL.
			if ( cur_x > SEC )
				cur_x = SEC;
			}
		catch (Exception ex)
		{
			cur_x = 0;
		}

		try
		{
			list = root.getElementsByTagName(S_CURY);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
			cur_y = Integer.valueOf(value);
			if ( cur_y < 0 )
				cur_y = 0;
			// Clamped to the rows of this document only; with no records, lis-1 is -1, so cur_y is
			// first raised to 0 and then set to -1.
			if ( cur_y > lis-1 )
				cur_y = lis-1;
		}
		catch (Exception ex)
		{
			cur_y = 0;
		}

		try
		{
			list = root.getElementsByTagName(S_LINE_LOCK);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
			if ( value.equalsIgnoreCase("true") )
				line_lock = true;
			else
				line_lock = false;
			}
		catch (Exception ex)
		{
			line_lock = false;
		}

		try
		{
			list = root.getElementsByTagName(S_LINESPARPAGE);
			Element fileElement2 = (Element) list.item(0);
			value = fileElement2.getFirstChild().getNodeValue();
				linesparpage = Integer.parseInt(value);
		}
		catch (Exception ex)
		{
			linesparpage = 5;
		}

		// Cut numbers and totals are rebuilt from the loaded data through setValueAt, so
		// resetEditing must follow them to leave the model unedited.
		renumCutNumber(0);
		renumTotalTime();
		resetEditing();
	}

	// 画像未設定の行には img ディレクトリにある行キー名の画像を設定し、
	// 画像設定済みの行は空のキャッシュファイルを削除する
	public void scanImageDef(String filename)
	{
		// filename is the document path. For each row without an image, every extension ImageIO
		// can read is tried on img/<KEY>, and the first file found is stored as ./img/<name>
		// through setValueAt, which loads its icon and marks the model edited.
		File docf = new File(filename);
		String imgpath = docf.getParent() + File.separator + "img"
					+ File.separator;
		String cashS = imgpath + "S" + File.separator; // 小さい
		String cashM = imgpath + "M" + File.separator; // 中くらい
		String cashL = imgpath + "L" + File.separator; // 大きい
		String imgfile;
		File img;
		for (int i = 0; i < this.getRowCount(); i++)
		{
			imgfile = this.getImgNameAt(i);
			if (imgfile == null || imgfile.length() <= 0)
			{
				String key = imgpath + this.getValueAt(i, KEY);
				String[] exts = ImageIO.getReaderFormatNames();
				for (int j = 0; j < exts.length; j++)
				{
					img = new File(key + "." + exts[j]);
					if (img.getAbsoluteFile().exists())
					{
						// テーブルに格納
						this.setValueAt("./img/" + img.getName(), i, IMG);
						break;
					}
				}
			}
			else
			{
				img = new File(imgfile);
				// Rows whose image file is missing are logged and skipped; the check resolves the
				// stored name against the working directory.
				if (!img.getAbsoluteFile().exists())
				{
					logger.warning(i + "行目：存在しないファイル名＝"
							+ imgfile);
					continue;
				}
				/*
				 * 空のキャッシュ削除
				 */
				try
				{
					File f;

					// Cache names are the image's base name plus .png, as in getIconFromCachFile;
					// a missing cache file also reports length 0, and deleting it just fails
					// quietly.
					f = new File(cashS + getNotSuffix(img.getName()) + ".png");
					f = f.getCanonicalFile();
					if (f.length() <= 0)
					{
						f.delete();
					}
					f = new File(cashM + getNotSuffix(img.getName()) + ".png");
					f = f.getCanonicalFile();
					if (f.length() <= 0)
					{
						f.delete();
					}
					f = new File(cashL + getNotSuffix(img.getName()) + ".png");
					f = f.getCanonicalFile();
					if (f.length() <= 0)
					{
						f.delete();
					}
				}
				catch (Exception e)
				{
					logger.warning(e.toString());
					continue;
				}
			}
		}
	}

	/**
	 * アイコンイメージをすべて画像キャッシュファイルに吐き出す
	 * @param isdo キャッシュ機能が動いているか？
	 */
	public void flashImageCash(boolean isdo)
	{
		// Writes each icon already held in memory to the disk cache folder for the current size;
		// rows whose icon was never read have no entry, and saveIconCashFile returns on a null
		// icon.
		if ( ! isdo )
			return;
		if ( docFileDir == null )
			return;

		String cdirname="S";
		switch (iconsize)
		{
		case ICON_MIDDLE:	//320*240
			cdirname="M";
			break;
		case ICON_LARGE:	//640*480
			cdirname="L";
			break;
		default:	//160*120
			break;
		}

		try
		{
			String cashDirName = docFileDir.getCanonicalPath();
			cashDirName += File.separator;
			cashDirName += "img";
			cashDirName += File.separator;
			cashDirName += cdirname;
			File cashDir = new File( cashDirName );
			// Creates img/S, img/M or img/L under the document folder first; an IOException here
			// abandons the whole flush.
			cashDir.getCanonicalFile().mkdirs();
		}
		catch (IOException ioe)
		{
			return ;
		}


		String imgfile;
		for (int i = 0; i < this.getRowCount(); i++)
		{
			imgfile = this.getImgNameAt(i);
			if (imgfile == null || imgfile.length() <= 0)
			{
				continue;
			}
			try
			{
				String key = (String) this.getValueAt(i, KEY);
				ImageIcon icon = icons.get(key);
				// キャッシュファイルとして保存
				saveIconCashFile(imgfile,icon,cdirname);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				logger.warning(e.toString());
				continue;
			}
		}
	}

	/**
	 * イメージアイコンをキャッシュファイルに保存する
	 * @param imgfilename
	 * @param icon
	 * @param cdirname
	 */
	private void saveIconCashFile(String imgfilename, ImageIcon icon, String cdirname)
	{
		// Does nothing without a document folder, a name, an icon or a folder name.
		if( ( docFileDir == null ) ||( imgfilename == null ) || ( icon == null ) || ( cdirname == null ) )
			return;
		File readImgFile = new File(imgfilename);

		Image img = icon.getImage();
		if ( img == null )
			return;
		// An image still loading reports -1, so it is not saved this time.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if ( w <= 0 || h <= 0 )
			return;
		// The icon is copied into an opaque 3-byte BGR buffer, so transparent areas come out over
		// black in the cache file.
		BufferedImage bimg = new BufferedImage(w,h,BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = bimg.createGraphics();
		g.drawImage(img, 0, 0, null);
		try
		{
			String cashDirName = docFileDir.getCanonicalPath();
			cashDirName += File.separator;
			cashDirName += "img";
			cashDirName += File.separator;
			cashDirName += cdirname;
			String cashFileName = cashDirName+ File.separator +getNotSuffix(readImgFile.getName()) + ".png";
			File cashFile = new File(cashFileName);
			// Writes only when the cache is older than the source; a missing cache file reports
			// lastModified 0 and is written, and an up-to-date one is left alone.
			if ( cashFile.getCanonicalFile().lastModified() < readImgFile.getCanonicalFile().lastModified() )
			{
				cashFile.getCanonicalFile().delete();
				ImageIO.write(bimg, "png", cashFile.getCanonicalFile());
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			logger.warning(e.toString());
		}
		finally
		{
			g.dispose();
			bimg.flush();
			bimg = null;
		}

	}

	/**
	 * ブックマークリストにデータを登録する
	 *
	 * @param row
	 *            ブックマークする行
	 * @param keyword
	 *            キー(ブックマーク登録時のタイトルになる)
	 */
	public void addBookmark(int row, String keyword)
	{
		// 指定行のキー
		String point = (String) this.getValueAt(row, KEY);
		if (bookmarks == null)
		{
			bookmarks = new DefaultListModel<BookmarkItem>();
		}
		BookmarkItem item = new BookmarkItem(keyword,point);
		// Bookmarks are kept in order of the row their KEY points to, and entries whose name no
		// longer resolves to a row are removed during this scan.
		if (!bookmarks.isEmpty())
		{
			// 今まで登録されているブックマークと比較して最初に大きい位置を検索する
			// そこに登録するか最後に追加する
			int max = bookmarks.getSize();
			int i;
			BookmarkItem it;
			int line;
			for (i = 0; i < max; i++)
			{
				it = (BookmarkItem) bookmarks.getElementAt(i);
				// Looks up by bookmark name, so with duplicate names the row of the last matching
				// entry is used.
				line = getBookmarkRow(it.key);
				if (line < 0)
				{
					logger.info("不正しおり="+i);
					// 不正しおり
					bookmarks.remove(i);
					// Removing shifts later entries down, so i and max step back to revisit the
					// same index.
					max--;
					i--;
				}
				else if (row < line)
				{
					// The new item goes in front of the first later bookmark, keeping row order.
					bookmarks.add(i, item);
					break;
				}
			}
			// Reaching the end without inserting means the new row comes after every bookmark, so
			// it is appended.
			if (i >= max)
			{
				bookmarks.addElement(item);
			}
		}
		else
		{
			bookmarks.addElement(item);
		}
	}

	/**
	 * ブックマークしたキーワードが存在するか調べて、今でも存在するならば現在の行を返す 存在しないならば、-1を返す
	 *
	 * @param keyword
	 * @return int 行 | -1
	 */
	public int getBookmarkRow(String keyword)
	{
		int row = -1;
		if (bookmarks == null)
			return row;
		// ブックマークのなかからキーワードで検索
		String point = null;
		// The scan does not stop at the first match, so the last bookmark with this name decides
		// the point.
		for (int i = 0; i < bookmarks.getSize(); i++)
		{
			BookmarkItem item = (BookmarkItem) bookmarks.getElementAt(i);
			if (item.key.equals(keyword))
			{
				point = item.point;
			}
		}
		if (point == null)
			return row;
		// 行キーから行番号を割り出す
		String key;
		int max = this.getRowCount();
		// The point is a row KEY, so the current row is found by searching KEY; a deleted row
		// gives -1.
		for (int i = 0; i < max; i++)
		{
			key = (String) this.getValueAt(i, KEY);
			if (point.equals(key))
			{
				row = i;
				break;
			}
		}
		return row;
	}

	/**
	 * 登録されているブックマークのキーの配列を返す
	 *
	 * @return ブックマークのキー
	 */
	String[] getBookmarkKeys()
	{
		String[] ret;
		if (bookmarks != null)
		{
			ret = new String[bookmarks.size()];
			for (int i = 0; i < ret.length; i++)
			{
				BookmarkItem item = (BookmarkItem) bookmarks.elementAt(i);
				ret[i] = item.key;
			}
		}
		else
		{
			// Callers get null, not an empty array, when no list exists yet.
			ret = null;
		}
		return ret;
	}
	/**
	 * ブックマークの数を返す
	 * @return
	 */
	int getBookMarkSize()
	{
		if ( bookmarks == null )
			return 0;
		return bookmarks.size();
	}

	/**
	 * bookmarks を空にする
	 */
	void clearBookmark()
	{
		if (bookmarks != null)
		{
			bookmarks.clear();
		}
	}

	/**
	 * ブックマークリストを得る
	 * @return
	 */
	DefaultListModel getBookmarks()
	{
		return bookmarks;
	}

	void setTitle(String s)
	{
		// A null title is ignored, but the model is still marked edited.
		if (s != null)
		{
			title = s;
		}
		setEditing();
	}
	String getTitle()
	{
		return title;
	}

	void setPos(int x, int y)
	{
		// Cursor changes do not mark the model edited.
		cur_x = x;
		cur_y = y;
	}
	int getPosX()
	{
		// The fallbacks match the constructors' start position.
		if ( cur_x == null )
			return 1;
		return cur_x;
	}
	int getPosY()
	{
		if ( cur_y == null )
			return 0;
		return cur_y;
	}

	String getDocID()
	{
		return docid;
	}
	/**
	 * 印刷行数を指定する
	 * @param p
	 */
	void setLinesParPage(int p)
	{
		linesparpage = p;
		setEditing();
	}
	/**
	 * 行数を返す
	 * @return linesparpage
	 */
	int getLinesParPage()
	{
		return linesparpage;
	}


	/**
	 * スペース行を削除する (末尾の空き行を削除)
	 */
	int removeSpace()
	{
		int lastrow;
		// Walks up from the last row until one has an image, description, words or seconds; CUT
		// and KEY are not checked, so a row with only a cut number counts as empty. IMG is read
		// through getValueAt, so a row whose image cannot load reads as "" here.
		int rowc = getRowCount()-1;
		for (lastrow=rowc;lastrow>=0;lastrow--)
		{
			//	余計な行を消す
			if (this.getValueAt(lastrow,IMG).toString().length()>0	//イメージ
					|| this.getValueAt(lastrow,DESC).toString().length()>0	//説明
					|| this.getValueAt(lastrow,WORDS).toString().length()>0	//スピーチ
					|| this.getValueAt(lastrow,SEC).toString().length()>0  )	//時間
				break;
		}
		// Rows below lastrow are cut in one setRowCount call; when every row is empty, lastrow is
		// -1 and the table is emptied.
		if ( lastrow < rowc )
		{
			super.setRowCount(lastrow + 1);
		}
		// The cursor row is pulled back to the last kept row, or -1 when none remain.
		if ( lastrow < cur_y )
			cur_y = lastrow;
		return lastrow;
	}

	/**
	 * スペース行を削除する (すべての空き行を削除)
	 */
	int removeSpaceAll()
	{
		int delrow;
		int rowc = getRowCount()-1;
		// Walks from the bottom so a removal does not shift rows still to be checked, and removes
		// any empty row wherever it sits, through removeRow(int), which leaves files alone. The
		// loop always runs to the end, so the returned delrow is -1.
		for (delrow=rowc;delrow>=0;delrow--)
		{
			if (this.getValueAt(delrow,IMG).toString().length()<=0	//イメージ設定なし
					&& this.getValueAt(delrow,DESC).toString().length()<=0	//説明なし
					&& this.getValueAt(delrow,WORDS).toString().length()<=0	//スピーチなし
					&& this.getValueAt(delrow,SEC).toString().length()<=0  )	//時間なし
				removeRow(delrow);
		}
		return delrow;
	}

	/**
	 * イメージを左右反転する。 png以外は pngに変換して保存する。ファイル名は別になる
	 *
	 * @return 形式変更true ／変更なしfalse
	 */
	public boolean flipImage(int row)
	{
		boolean pngflg = false;
		String srcfilename = this.getImgNameAt(row);
		if (srcfilename == null)
			return false;
		if (srcfilename.length() <= 0)
			return false;
		// 読み込み
		File f = new File(srcfilename);
		BufferedImage image;
		try
		{
			// Reads the stored file name, resolved against the working directory, and mirrors it
			// with Hanten.RightSideLeft.
			image = ImageIO.read(f.getAbsoluteFile());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		Hanten hanten = new Hanten(image);
		BufferedImage dstimage = hanten.RightSideLeft();

		String dstfilename=null;
		String extension=getSuffix(srcfilename);
		// とりあえず拡張子を png にする。
		if (!"png".equalsIgnoreCase(extension))
		{
			dstfilename = getNotSuffix(srcfilename) + ".png";
			extension = "png";
			pngflg = true;
		}
		else
		{
			dstfilename = srcfilename;
		}
		File dest = new File(dstfilename);
		try
		{
			ImageIO.write(dstimage, extension, dest.getAbsoluteFile());
			if (pngflg)
				setValueAt(dstfilename, row, IMG);
		} catch (Exception ex) {
			ex.printStackTrace();
			pngflg = false;
		}
		image.flush();
		image = null;
		return pngflg;
	}

	/**
	 * クリップボードのイメージを該当カットにペーストする
	 */
	public boolean pasteImage(int row)
	{
		boolean ret = true;
		try
		{
			// The clipboard image is written to img/<KEY>.png under the working directory and
			// stored in the row, which loads its icon. An empty clipboard still returns true; any
			// exception, including a clipboard image that is not a BufferedImage, returns false.
			Image tmpimg = SystemClip.getImage();
			if (tmpimg != null)
			{
				BufferedImage image = (BufferedImage) tmpimg;
				String imgfilename = "."
						+ File.separator + "img"
						+ File.separator
						+ getValueAt(row, KEY)
						+ ".png";
				File dest = new File(imgfilename);
				ImageIO.write(image, "png", dest.getAbsoluteFile());
				setValueAt(imgfilename, row, IMG);
				image.flush();
				image = null;
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 絶対ファイル名から拡張子を切り出す
	 */
	private String getSuffix(String filename)
	{
		// The dot must come after the first character and before the last: "c1.JPG" gives "jpg",
		// while "c1." and a name with no dot give "".
		int i = filename.lastIndexOf('.');
		if (i > 0 && i < filename.length() - 1)
		{
			return filename.substring(i + 1).toLowerCase();
		}
		return "";
	}

	/**
	 * 絶対ファイル名から拡張子部分を除いたファイル名を返す
	 */
	private String getNotSuffix(String filename)
	{
		// Same dot rule as getSuffix: "img/c1.jpg" gives "img/c1", and a name without a usable dot
		// comes back unchanged.
		int i = filename.lastIndexOf('.');
		if (i > 0 && i < filename.length() - 1)
		{
			return filename.substring(0, i);
		}
		return filename;
	}

	/**
	 * 指定ファイルの名前をもとに、カットごとのディレクトリを作成する
	 * @param pFilename
	 */
	public void makeDIRS(String pFilename)
	{
		if ( pFilename == null )
			return;
		if ( pFilename.length() <= 0 )
			return;
		String imagedir = pFilename.substring(0,pFilename.lastIndexOf('.'));
		imagedir = imagedir+"_CUT";
		imagedir = imagedir+File.separator;
		try
		{
			File f = new File(imagedir);
			f.mkdirs();
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
		}
		String keta=null;
		// The zero-padding pattern depends on row count: over 999 rows pads to 4 digits, over 99
		// to 3, over 9 to 2, otherwise no padding.
		if ( getRowCount() > 999 )
			keta = "0000";
		else if ( getRowCount() > 99 )
			keta = "000";
		else if ( getRowCount() > 9 )
			keta = "00";
		else
			keta = "#####";

		for (int i = 0; i < getRowCount(); i++)
		{
			Object ob = getValueAt(i, CUT);
			Float cutno;
			try
			{
				cutno = new Float( ob.toString() );
			}
			catch (Exception e)
			{
				cutno = new Float(-1);
			}
			// Cut text that is not a number becomes -1 and, like zero or negative cuts, gets no
			// folder.
			if ( cutno > 0 )
			{
				String cutnum="";
				Float intf = new Float(cutno.intValue());
				// Whole cuts are formatted as integers, so with 150 rows cut 7 gives C007;
				// fractional ones keep up to four decimals with the point changed to '_', so 7.5
				// gives C007_5.
				if ( cutno.compareTo(intf) <= 0  )
				{
					DecimalFormat exFormat = new DecimalFormat(keta);
					cutnum = exFormat.format(intf.intValue());
				}
				else
				{
					//	小数以下４桁まで
					DecimalFormat exFormat = new DecimalFormat(keta+".####");
					cutnum = exFormat.format(cutno);
					cutnum = cutnum.replace('.', '_');
				}
				String cutdir = imagedir+"C"+cutnum;
				try
				{
					File cf = new File(cutdir);
					cf.mkdirs();
				} catch (Exception e) {
					logger.warning("ディレクトリ作成失敗 "+e.toString());
				}
			}
		}
	}

	/**
	 * 行番号をロックするか返す
	 * @return
	 */
	boolean getLineLock()
	{
		return line_lock;
	}
	/**
	 * 行ロックを設定する
	 * @param p
	 */
	void setLineLock(boolean p)
	{
		line_lock = p;
		setEditing();
	}
	/**
	 * 一秒のフレーム数を返す
	 * @return
	 */
	int getFrameRate()
	{
		return frameRate;
	}
	/**
	 * フレームレートをセットする
	 * @param p
	 */
	void setFrameRate(int p)
	{
		frameRate = p;
		setEditing();
	}
	/**
	 * 作成者を返す
	 * @return
	 */
	public String getAuthor()
	{
		// The fallback is stored, so only a later setAuthor(null) makes the next call read
		// user.name again.
		if ( author == null )
			author = System.getProperty("user.name");
		return author;
	}
	/**
	 * 作成者をセットする
	 * @param p
	 */
	public void setAuthor(String p)
	{
		author = p;
		setEditing();
	}
	/**
	 * ドキュメントファイル名を登録する
	 */
	public void setDocFileName(String p)
	{
		docFileName = p;
		// docFileDir, the parent of p, is the base from which the disk icon cache and
		// flashImageCash build their img paths.
		docFileDir = new File(p).getParentFile();
		logger.info("filename="+p+" docdir="+docFileDir.toString());
	}

	/**
	 * プロパティーを初期化する
	 */
	public void clearProperties()
	{
		// Resets only title, author, frame rate and line lock; the other header values and all
		// rows stay.
		title = null;
		author = null;
		frameRate = 24;
		line_lock = false;
	}
	/**
	 * 開いているドキュメントのディレクトリを返す
	 * @return
	 */
	public File getDocFileDir()
	{
		return docFileDir;
	}
	/**
	 * サブタイトルをセットする
	 * @param p
	 */
	public void setSubTitle(String p)
	{
		// Unlike setTitle and setAuthor, this and the company and editor setters do not mark the
		// model edited, and getDocument does not save these values.
		subtitle = p;
	}
	/**
	 * サブタイトルを返す
	 * @return
	 */
	public String getSubTitle()
	{
		return subtitle;
	}
	/**
	 * レーベルをセットする
	 * @param p
	 */
	public void setCompany(String p)
	{
		company = p;
	}
	/**
	 * レーベルを返す
	 * @return
	 */
	public String getCompany()
	{
		return company;
	}
	/**
	 * 編集者（スタッフ クレジットの）をセットする
	 * @param p
	 */
	public void setEditor(String p)
	{
		editor = p;
	}
	/**
	 * 編集者（スタッフ クレジットの）を返す
	 * @return
	 */
	public String getEditor()
	{
		return editor;
	}

	/**
	 * WzMemo形式(テキストファイル)で書き出す
	 */
	void outWzMemo(String filename) throws Exception
	{
		WzMemo wz = new WzMemo(this,bookmarks);
		wz.write(filename);
	}
	/**
	 * WzMemo形式(テキストファイル)で読み込む
	 */
	void inWzMemo(String filename) throws Exception
	{
		// The bookmark list is emptied or created first and handed to WzMemo before read, so
		// WzMemo works on the same list object this model keeps.
		if ( bookmarks != null )
			bookmarks.clear();
		else
			bookmarks = new DefaultListModel<BookmarkItem>();
		WzMemo wz = new WzMemo(this,bookmarks);
		wz.read(filename);
	}
	
	/**
	 * 各時間算出処理を実行
	 */
	public void AuxiTimeCalc()
	{
		// Passes the current bookmark list, which may still be null.
		WzMemo wz = new WzMemo(this,bookmarks);
		wz.calcTimes();
	}

	/**
	 * キャラクターリストの取得
	 */
	public CharacterTableModel getCharList()
	{
		// Created on first request with zero rows and kept for later calls.
		if ( charList == null )
		{
			charList = new CharacterTableModel(0);
			logger.info("リスト作成:列＝"+charList.getColumnCount()+" 行＝"+charList.getRowCount());
		}
		return charList;
	}

	/**
	 * Nazo形式(テキストファイル)で読み込む
	 */
	void inNazoh(String filename) throws Exception
	{
		// As with inWzMemo, the shared bookmark list is emptied or created before Nazoh reads into
		// it.
		if ( bookmarks != null )
			bookmarks.clear();
		else
			bookmarks = new DefaultListModel<BookmarkItem>();
		Nazoh nz = new Nazoh(this,bookmarks);
		nz.read(filename);
	}

	/**
	 * 台詞走査処理の呼び出し
	 * @return
	 */
	public ArrayList<Integer> checkWords()
	{
		WzMemo wz = new WzMemo(this,bookmarks);
		return wz.checkWords();
	}
	/**
	 * 編集状態にあるなら trueを返す
	 * @return
	 */
	public boolean isEditing()
	{
		return editing;
	}

	private void setEditing()
	{
		editing = true;
	}
	private void resetEditing()
	{
		editing = false;
	}

	/**
	 * ファイルを開いて一覧を作成した後に呼び出す
	 */
	public void initEnd()
	{
		// Call after a file is opened and its rows built, so the cell writes made while loading do
		// not count as an edit.
		resetEditing();
	}

}
