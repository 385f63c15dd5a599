/*
 * Base worker thread for export and edit jobs: the constructor wires the model, progress dialog
 * and shared UI lock, run lets only one job proceed at a time, and subclasses do their work in
 * exec, setting prog and posting updateAComponent to move the progress bar.
 */
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * アプリケーション共通処理スレッド
 *
 */
public abstract class MakeTemplate extends Thread {
	/**
	 * Static flag that lets only one worker run at a time; checked and set under the class lock.
	 */
	static volatile boolean executing = false;					// 誰か処理中であることを示す
	SBDTableModel model;	// レンダリングに必要なデータが収められたモデル
	String fileName;		// 作成するファイル名
	String execPath;		// 実行パス
	Locking lock;			// インタフェースをロックするための制御
	DialogProgress dlg;		// ファイル作成処理画面
	Runnable updateAComponent;
							// プログレスバーを更新するための非同期処理
	int prog = 0;			// プログレスバーを再描画するためのせってい
	// ログ出力のためのもの
	Logger logger;

	private MakeTemplate(){};

	MakeTemplate(
					String p_filename,String p_path,
					SBDTableModel p_model,
					DialogProgress p_dlg)
	{
		fileName = p_filename;
		execPath = p_path;
		model = p_model;
		dlg = p_dlg;
		// Two more steps than rows, while subclasses set prog to at most the last row index.
		dlg.setMaximum(model.getRowCount()+2);
		lock = Locking.getInstance();
		logger = Logger.getLogger("sbedit");
		updateAComponent =
				new Runnable() {
					public void run() {
						try{
							// While the lock is held this shows prog; after release, by
							// cancellation or by the finally block in run, the same runnable
							// disposes the dialog instead.
							if(lock.getState()){
								dlg.setValue(prog);
							}
							else{
								// ロックが解除されている = 中止された
								// 処理を終える
								if(dlg != null){
									dlg.dispose();
								}
								dlg = null;
							}
						}catch(Exception ex){
							logger.warning(ex.toString());						
						}
					};
				};

	}
	public void run(){
		boolean istart = false;
		try{
			// 本当にスタートする
			synchronized(MakeTemplate.class){
				// A job refused here leaves istart false, so its finally block neither clears the
				// flag nor releases a lock owned by the running job.
				if(executing){
					logger.warning("他スレッドが処理中なので終了");
					return;
				}
				executing = true;
			}
			// インタフェースをロックする
			lock.setState(true);
			istart = true;
			// ファイルを作成して
			exec();
		}catch(Exception e){
			logger.warning(e.toString());
		}finally{
			if(istart){
				executing = false;
				lock.setState(false);
			}
			// 画面を閉じて
			SwingUtilities.invokeLater(updateAComponent);
			// 処理を終える
			if(dlg != null){
				dlg.dispose();
			}
			dlg = null;
			logger.info("ワーカスレッド終了");
		}
	}
	/**
	 * 失敗をイベントスレッドで知らせる。中止されたときは知らせない
	 */
	void showError(final String errmsg, final String title){
		if(lock.getState()){
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(null, errmsg, title, JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
	}
	/**
	 * テンプレート内メソッド：継承して利用する
	 */
	abstract void exec();
}
