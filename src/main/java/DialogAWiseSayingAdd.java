/*
 * Non-modal dialog with two text fields. Pressing the action button looks up the text of the top
 * field through the same SOAP quote service and writes the formatted results into the second
 * field. The close button disposes the dialog, and failures are logged and shown in a message box.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jp.co.esm.objectclub.webservice.AWiseSaying.AWSInfo;
import jp.co.esm.objectclub.webservice.AWiseSaying.AWiseSayingLocator;
import jp.co.esm.objectclub.webservice.AWiseSaying.AWiseSayingSoap;

public class DialogAWiseSayingAdd extends JDialog
	implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Logger logger;
	private JTextField word;	
	private JTextField author;	
	public DialogAWiseSayingAdd(JFrame p_f
			, Logger p_log
			){
		super(p_f,"名言登録",false);
		logger = p_log;
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JButton bt = Create.createButton("登録", "go", this);
		JButton bt2 = Create.createButton("閉じる", "cancel", this);
		word = new JTextField();
		author = new JTextField();
		contentPane.add(word,BorderLayout.NORTH);
		contentPane.add(bt,BorderLayout.EAST);
		contentPane.add(author,BorderLayout.CENTER);
		contentPane.add(bt2,BorderLayout.SOUTH);
		
		setSize(400,200);
	}
	//ボタン押した時の動作-----------------------------------------------
	public void actionPerformed(ActionEvent e){
		// Only "go" and "cancel" are handled, and any other command is ignored.
		if (e.getActionCommand().equals("go")){
			search();
		} else 	if (e.getActionCommand().equals("cancel")){
			dispose();
		}	
	}
	/**
	 * Same flow as the search dialog: get the endpoint, stop with a message if that fails, then
	 * look up the top field's text.
	 */
	private void search(){
		AWiseSayingSoap service;
		try{
			AWiseSayingLocator locator = new AWiseSayingLocator();		
			 service = locator.getAWiseSayingSoap();
		}catch (Exception e){
			String errmsg = "WEBサービスエンドポイント取得失敗。原因＝"+e.toString();
			logger.warning(errmsg);
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				  getContentPane() , errmsg, "名言検索サービス接続失敗", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try{
			String uptxt = word.getText();
			logger.info(uptxt);
			if (uptxt != null){
				// A null or empty entry skips the call silently.
				if (uptxt.length()>0){
					AWSInfo[]  ret = service.lookup(uptxt);
					if (ret.length > 0){
						StringBuffer sb = new StringBuffer();
						for (int i=0;i< ret.length;i++){
							sb.append("「");
							sb.append(ret[i].getWord());
							sb.append("」\n\t");
							sb.append(ret[i].getAuthor());
							sb.append("\n");
						}
						// The formatted results overwrite whatever was typed in the second field.
						author.setText(sb.toString());
					}else{
						// When nothing matches, a message names the key and the second field is
						// left unchanged.
						JOptionPane.showMessageDialog(
							  getContentPane() , 
							  "見つからない。key="+uptxt, 
							  "名言検索サービス実行失敗", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		}catch (Exception e){
			// Any exception from reading the field or calling the service ends up here. It is
			// logged as a warning with its stack trace and shown to the user.
			String errmsg = "WEBサービス実行失敗。\n原因＝"+e.toString();
			logger.warning(errmsg);
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				  getContentPane() , errmsg, "名言検索失敗", JOptionPane.INFORMATION_MESSAGE);				
		}
	}
}
