/*
 * A modal dialog for choosing a target language. The combo lists the second column of langList in
 * row order, so the selected index maps straight back to a row. OK stores that row's first-column
 * key, which getSecond then returns. Any other command leaves the key null.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 翻訳先の言語を選択する。
 *
 */
class DialogTranslate extends JDialog implements ActionListener{
	private String second_trans=null;
	private javax.swing.JComboBox com;
	
	private Logger logger;
	/**
	 * Each row is {key returned to caller, label shown in the combo}; rows must stay in the same
	 * order as the combo items.
	 */
	private String[][] langList = {
		 {"JapaneseTOEnglish","英語"}
		 ,{"EnglishTOChinese","中国語"}
		 ,{"EnglishToDutch","オランダ語"}
		 ,{"EnglishTOFrench","フランス語"}
		 ,{"EnglishTOGerman","ドイツ語"}
		 ,{"EnglishTOItalian","イタリア語"}
		 ,{"EnglishTOKorean","韓国語"}
		 ,{"EnglishTOPortuguese","ポルトガル語"}
		 ,{"EnglishToRussian","ロシア語"}
		 ,{"EnglishTOSpanish","スペイン語"}
	};
	private static final long serialVersionUID = 1L;
	public DialogTranslate(
			JFrame p_f
			,Logger p_log){
		super(p_f, "翻訳", true);
		logger=p_log;
		Container contentPane = getContentPane();
		contentPane.setLayout(new FlowLayout());
		// The action commands "ok" and "cancel" are what actionPerformed tests.
		JButton bt = Create.createButton("OK", "ok", this );
		JButton bt2 = Create.createButton("キャンセル", "cancel", this );
		com = new javax.swing.JComboBox<>();
		prepareTransList();
		contentPane.add(com);
		contentPane.add(bt);
		contentPane.add(bt2);
		setSize(200,200);
	}
	public String getSecond(){
		return second_trans;
	}
	void prepareTransList(){
		for(int i=0;i<langList.length;i++){
			com.addItem(langList[i][1]);			
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
   		if(e.getActionCommand().equals("ok")){
   			int index = com.getSelectedIndex();
   			second_trans=langList[index][0]; 
   			logger.info(second_trans);
	   		dispose();
   		}
   		else{
   			second_trans=null; 
	   		dispose();
   		}
	}
}
