/*
 * Non-modal search dialog for a SOAP quote lookup service. The user types a keyword in the top
 * field and presses the run button, which calls the service and fills the scrolling text area with
 * each matching quote and its author. The close button disposes the dialog. Failures are logged to
 * the supplied Logger and shown in a message box.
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jp.co.esm.objectclub.webservice.AWiseSaying.AWSInfo;
import jp.co.esm.objectclub.webservice.AWiseSaying.AWiseSayingLocator;
import jp.co.esm.objectclub.webservice.AWiseSaying.AWiseSayingSoap;

public class DialogAWiseSaying extends JDialog
	implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Logger logger;
	private JTextField intxt;	
	private JTextArea outtxt;	
	public DialogAWiseSaying(JFrame p_f
			, Logger p_log
			){
		super(p_f,"名言検索",false);
		logger = p_log;
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JButton bt = Create.createButton("実行", "go", this);
		JButton bt2 = Create.createButton("閉じる", "cancel", this);
		intxt = new JTextField();
		outtxt = new JTextArea();
		outtxt.setLineWrap(true);
		JScrollPane sc =new JScrollPane(outtxt);
		contentPane.add(intxt,BorderLayout.NORTH);
		contentPane.add(bt,BorderLayout.EAST);
		contentPane.add(sc,BorderLayout.CENTER);
		contentPane.add(bt2,BorderLayout.SOUTH);
		
		setSize(400,200);
	}
	//ボタン押した時の動作-----------------------------------------------
	public void actionPerformed(ActionEvent e){
		// Commands come from the buttons built in the constructor: "go" runs the lookup and
		// "cancel" disposes the dialog.
		if (e.getActionCommand().equals("go")){
			search();
		} else 	if (e.getActionCommand().equals("cancel")){
			dispose();
		}	
	}
	/**
	 * Called from actionPerformed on the event thread, so the dialog waits while the service call
	 * completes.
	 */
	private void search(){
		AWiseSayingSoap service;
		try{
			AWiseSayingLocator locator = new AWiseSayingLocator();		
			 // If getting the endpoint fails, the method reports the error and returns, so no
			 // lookup is attempted.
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
			String uptxt = intxt.getText();
			logger.info(uptxt);
			// An empty keyword does nothing: no call, no message, and the text area keeps its old
			// content.
			if (uptxt != null){
				if (uptxt.length()>0){
					AWSInfo[]  ret = service.lookup(uptxt);
					// Each result becomes the quoted word on one line and the tab-indented author
					// on the next, and the whole text area is replaced.
					if (ret.length > 0){
						StringBuffer sb = new StringBuffer();
						for (int i=0;i< ret.length;i++){
							sb.append("「");
							sb.append(ret[i].getWord());
							sb.append("」\n\t");
							sb.append(ret[i].getAuthor());
							sb.append("\n");
						}
						outtxt.setText(sb.toString());
					}else{
						JOptionPane.showMessageDialog(
							  getContentPane() , 
							  "見つからない。key="+uptxt, 
							  "名言検索サービス実行失敗", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		}catch (Exception e){
			String errmsg = "WEBサービス実行失敗。\n原因＝"+e.toString();
			logger.warning(errmsg);
			e.printStackTrace();
			JOptionPane.showMessageDialog(
				  getContentPane() , errmsg, "名言検索失敗", JOptionPane.INFORMATION_MESSAGE);				
		}
	}
}
