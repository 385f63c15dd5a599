/*
 * Sends each selected row's description and dialogue to a remote translation service and writes
 * the results back into the model row by row. A non-English target is reached through English,
 * with control, space and non-ASCII characters blanked before the second hop. The first failure,
 * including error text returned as a normal reply, shows a dialog and stops the job, leaving
 * earlier rows already translated.
 */
import javax.swing.SwingUtilities;

import net.webservicex.www.Language;
import net.webservicex.www.TranslateServiceLocator;
import net.webservicex.www.TranslateServiceSoap;

/**
 * Translates DESC and WORDS of rows min..max inclusive: Japanese to English first, then to the
 * language named by fileName unless that name is JapaneseTOEnglish.
 */
public class MakeTranslate extends MakeTemplate {
	private int min;
	private int max;
	
	public MakeTranslate(
					String p_filename,int p_min,int p_max,
					String p_path,
					SBDTableModel p_model,
					DialogProgress p_dlg
					)
	{
		super(p_filename,p_path,p_model,p_dlg);
		min = p_min;
		max = p_max;
	}

	void exec() {
		// 翻訳サービスに接続
		TranslateServiceSoap trans;
		try {
			TranslateServiceLocator locator = new TranslateServiceLocator();
			trans = locator.getTranslateServiceSoap();
		} catch (Exception e) {
			String errmsg = "WEBサービスエンドポイント取得失敗。原因＝"+e.toString();
			logger.warning(errmsg);
			e.printStackTrace();
			showError(errmsg, "翻訳サービス接続失敗");
			return;
		}
		// Cancellation is checked once per row, so a row already sent to the service is finished
		// before stopping.
		for (int i=min;i<=max;i++){
			if(!lock.getState()){
				logger.warning("メインスレッドからの指示で翻訳中断");
				break;
			}
			// Null or empty cells are skipped and written back unchanged.
			String desc = (String)model.getValueAt(i,SBDTableModel.DESC);
			String words = (String) model.getValueAt(i,SBDTableModel.WORDS);
			try{
				if(desc != null && desc.length() > 0){
					// 説明の翻訳
					desc =
						trans.translate(
								Language.JapaneseTOEnglish,
								desc);
					// The service returns errors as normal text, so known error phrases are turned
					// into an exception, wherever they stand.
					if(	desc.indexOf("remote server returned an error:") >= 0
							|| desc.indexOf("support@webservicex.net") >= 0)
					{
						throw new IllegalStateException(desc);
					}
					logger.info("desc="+desc.indexOf("remote server returned an error:"));
				}
				if(words != null && words.length() > 0){
					// 台詞の翻訳
					words =
						trans.translate(
								Language.JapaneseTOEnglish,
								words);
					if(	words.indexOf("remote server returned an error:") >= 0
							|| words.indexOf("support@webservicex.net") >= 0)
					{
						throw new IllegalStateException(words);
					}
				}
				if(!fileName.equalsIgnoreCase("JapaneseTOEnglish")){
					// これより下は英語以外の言語を指定した場合のみ実行
					Language lang = Language.fromString(fileName);
					// The second hop translates the English result, not the original Japanese.
					if(desc != null && desc.length() > 0){
						// ここで意味不明文字を削除する
						desc =
							trans.translate(
									lang,
									deleteNotAlpha(desc));
						if(	desc.indexOf("remote server returned an error:") >= 0
								|| desc.indexOf("support@webservicex.net") >= 0)
						{
							throw new IllegalStateException(desc);
						}
					}
					if(words != null && words.length() > 0){
						// ここで意味不明文字を削除する
						words =
							trans.translate(
									lang,
									deleteNotAlpha(words));
						if(	words.indexOf("remote server returned an error:") >= 0
								|| words.indexOf("support@webservicex.net") >= 0)
						{
							throw new IllegalStateException(words);
						}
					}
				}
				// Both cells are written only after every translation for the row succeeded, so a
				// failed row keeps its original text.
				model.setValueAt(desc,i,SBDTableModel.DESC);
				model.setValueAt(words,i,SBDTableModel.WORDS);
			}catch(Exception e){
				String errmsg = "WEBサービス実行失敗。\n原因＝"+e.toString();
				logger.warning(errmsg);
	            e.printStackTrace();
				showError(errmsg, "翻訳失敗");
				return;				
			}
			try {
				prog = i;
				// Progress failures are ignored silently here, unlike in the other jobs.
				SwingUtilities.invokeLater(updateAComponent);
			} catch (Exception ex) {
			}
		}
	}
	// 制御文字・空白・非ASCII文字を空白に置き換えて返す
	private String deleteNotAlpha(String inp){
		// Length is preserved: each replaced character becomes exactly one space, so "A\tB"
		// becomes "A B".
		StringBuilder charstr = new StringBuilder(inp);
		for(int i=0;i<charstr.length();i++){
			if(charstr.charAt(i) <= 0x20 || charstr.charAt(i) >= 0x7f){
				charstr.setCharAt(i, ' ');
			}
		}
		return charstr.toString();
	}
}
