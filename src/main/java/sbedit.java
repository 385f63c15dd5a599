import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Logger;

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

/**
 * 絵コンテエディタのメインウィンドウ
 */
public class sbedit extends JFrame implements ActionListener, TableModelListener
{
	private static final long serialVersionUID = 1L;
	static final String TITLE = "絵コンテエディタ";
	// カラム名 (SBDTableModel のカラム番号順)
	static final String[] columnNames = {"カット", "画面", "内容", "台詞", "秒", "計", "キー"};

	Logger logger;
	/**
	 * 実行パス(プログラムのあるフォルダ)
	 */
	String execPath;
	SBDTableModel model;
	SBDTable table;
	JLabel statusBar;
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
		model = new SBDTableModel(logger, this, columnNames);
		table = new SBDTable(model, statusBar, Locale.JAPANESE, logger);
		// キーは内部管理の値なので表示しない
		table.removeColumn(table.getColumnModel().getColumn(SBDTableModel.KEY));
		addEmptyRows();
		model.initEnd();
		model.addTableModelListener(this);
		setRowHeight();

		setJMenuBar(createMenuBar());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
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
		return UUID.randomUUID().toString();
	}

	/**
	 * 実行中の jar (またはクラスフォルダ) のあるフォルダ
	 */
	static String getExecPath()
	{
		try {
			File f = new File(sbedit.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return f.getParentFile().getCanonicalPath();
		} catch (Exception e) {
			return new File(".").getAbsolutePath();
		}
	}

	private JMenuBar createMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("ファイル");
		addItem(file, "終了", "exit");
		bar.add(file);
		return bar;
	}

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
		String cmd = e.getActionCommand();
		if (cmd.equals("exit")) {
			exit();
		}
	}

	/**
	 * カットか秒が変わったら(行の追加・削除も)カット番号と合計時間を振り直す
	 */
	public void tableChanged(TableModelEvent e)
	{
		int col = e.getColumn();
		if (col == SBDTableModel.CUT || col == SBDTableModel.SEC || col == TableModelEvent.ALL_COLUMNS) {
			renum();
		}
	}

	void renum()
	{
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
		if (!model.isEditing())
			return true;
		int ret = JOptionPane.showConfirmDialog(this, "保存しますか", TITLE, JOptionPane.YES_NO_CANCEL_OPTION);
		return ret == JOptionPane.NO_OPTION;
	}

	void exit()
	{
		if (!confirmSave())
			return;
		dispose();
		System.exit(0);
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new sbedit().setVisible(true);
			}
		});
	}
}
