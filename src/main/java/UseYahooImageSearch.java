/*
 * Walks every row of the table model. For each row that has a description but no image file found,
 * it passes the description, a per-row limit and a target file name to YahooRestXML, and it
 * records that name in IMG when the search's exec returns true. exec overrides the base class
 * method and uses the inherited logger, lock, model and fileName, checking lock before each row so
 * the caller can stop the run. Progress is reported by setting the inherited prog and queueing
 * updateAComponent on the Swing event thread.
 */
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Yahooの画像検索WEBサービスを呼び出します。
 * <br>
 */
public class UseYahooImageSearch extends MakeTemplate
{
        String queryStr;
        
        /**
         * 本クラスのコンストラクタ。
         *
         * @param p_filename ファイル名。
         * @param p_path　　　フォルダ。 
         * @param p_model SBDTableModel
         * @param p_dlg DialogProgress
         */
        public UseYahooImageSearch(String p_filename, String p_path,
                                   SBDTableModel p_model, DialogProgress p_dlg)
        {
                super(p_filename,p_path,p_model,p_dlg);
        }


        /**
         * 検索文字列を設定します。
         * @param p 検索文字列
         */
        public void setText(String p)
        {
                this.queryStr = p;
        }        
        
        
        /**
         * 処理を実行します。
         */
        @Override
        void exec()
        {
                logger.info("start");
                
                // 1行あたりの検索件数の上限
                int max_search = 5000 / model.getRowCount();
                
                for(int i = 0; i < model.getRowCount(); i++){
                    // Checked once per row, so a stop request takes effect between rows, never
                    // during a search.
                    if (lock.getState() == false){
                        logger.warning("メインスレッドからの指示で検索中断");
                        break;
                    }
                    String desc  = (String)model.getValueAt(i, SBDTableModel.DESC);
                    // Rows with a null or empty description are not searched but still report
                    // progress below.
                    if (desc != null && desc.length() > 0){
                        String imgfilename = model.getImgNameAt(i);
                        logger.info("desc=" + desc + " imgfilename=" + imgfilename);
                        // A name longer than four characters counts as set. If that file exists,
                        // the row is left with continue, which also skips the progress update. If
                        // canonicalizing fails, the error is ignored and the row is searched with
                        // that name.
                        if (imgfilename != null && imgfilename.length() > 4){
                            try{
                                File imgfile       = new File(imgfilename).getCanonicalFile();
                                if (imgfile.exists()){
                                    logger.info("画像が既にある＝" + imgfile 
                                                                  + " imgfilename.length="
                                                                  + imgfilename.length());
                                    continue;
                                }
                            }catch(IOException e){
                            }
                        }else{
                            try {
                                // 開いているファイルと同じフォルダの img 配下に、行のキー名で作る
                                imgfilename = new File(fileName).getCanonicalFile().getParent()
                                              + File.separator + "img" + File.separator
                                              + model.getValueAt(i, SBDTableModel.KEY) + ".png";
                                logger.info("新規作成＝" + imgfilename);
                            } catch (IOException ioe) {
                                // If the opened file's path cannot be made canonical, the row is
                                // skipped, again without a progress update.
                                logger.warning(ioe.toString()); 
                                continue;
                            }
                        }
                        try{
                            logger.info("WEBサービス呼び出し　desc=" + desc
                                                            + " imgfilename="
                                                            + imgfilename
                                                            + " max="
                                                            + max_search);
                            YahooRestXML y = new YahooRestXML(desc, 
                                                              max_search, 
                                                              imgfilename,
                                                              logger);
                            if (y.exec()){
                                // The path is stored in IMG only when the search reports
                                // success.
                                model.setValueAt(imgfilename, i, SBDTableModel.IMG);
                            }
                        }catch(Exception e){
                            String errmsg = "Yahoo画像検索WEBサービス実行失敗。"
                                            + "\n原因＝" + e.toString();
                            logger.warning(errmsg);
                            e.printStackTrace();
                            showError(errmsg, "Yahoo画像検索失敗");
                            // The first failure shows a dialog (unless cancelled) and stops every
                            // remaining row, and no further progress update is posted for them.
                            return;
                        }
                    }
                    // The row index is stored in prog before updateAComponent is queued with
                    // invokeLater, so the update runs later on the Swing event thread.
                    try{
                        prog = i;
                        SwingUtilities.invokeLater(updateAComponent);
                    }catch(Exception e){
                    }
                }
                
                logger.info("exit");
        }
}
