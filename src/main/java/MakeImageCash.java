/*
 * Warms the image cache. It first checks that the model and its document folder exist. Then it
 * reads each row's IMG value, posting the row index as progress and stopping when lock.getState()
 * turns false. It ends with flashImageCash(true) and a garbage collection.
 */
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * 画像のメモリキャッシュ作成
 *
 */
public class MakeImageCash extends MakeTemplate{

	public MakeImageCash(String p_filename
			,String p_path
			,SBDTableModel p_model
			,DialogProgress p_dlg){
		super(p_filename,p_path,p_model,p_dlg);
	}

	@Override
	void exec(){

		if(this.model==null){
			logger.warning("model is null.");
			return;
		}
		File docdir = this.model.getDocFileDir();
    	if(docdir == null){
    		logger.warning("model.getDocFileDir() is null.");
    		return;
    	}
    	else{
    		try {
				// Uses the canonical file for the existence test; an IOException while resolving
				// also ends the run.
				if(!docdir.getCanonicalFile().exists()){
	    			logger.warning(docdir.getCanonicalPath()+" is not exist.");
	    			return;//not exist.
	    		}
			} catch (IOException e) {
				e.printStackTrace();
				logger.warning(e.getMessage());
				return;
			}
    	}
		logger.info("画像キャッシュ処理開始");
		for(int i=0;i<model.getRowCount();i++){
	    	if(!lock.getState()){
				logger.warning("メインスレッドからの指示で画像読み込み中断");
				break;
	    	}    			                        
			//画像を読み込ませてキャッシュに載せる
			model.getValueAt(i, SBDTableModel.IMG);
			try {
				this.prog=i;
				SwingUtilities.invokeLater(updateAComponent);
			} catch (Exception ex) {
				logger.warning(ex.toString());
			}
		}
		// Runs after a normal finish and after an early break alike.
		model.flashImageCash(true);
		System.gc();

		
	}
	

	
	
}
