/*
 * Non-modal help window with a one-line address field above a read-only HTML pane. The start page
 * loads in the constructor, and pressing Enter in the field loads whatever address it holds. An
 * activated hyperlink writes its URL into the field before loading it, so the field shows the last
 * page requested. Load failures are only printed.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DialogHelp extends JFrame implements ActionListener,HyperlinkListener {

	private static final long serialVersionUID = 1L;

	JEditorPane html=new JEditorPane(); 
	JTextField addr = new JTextField("http://help.example/soft/sbedit/");
	
	public DialogHelp(){
		super("絵コンテエディタ　ヘルプ");
	
		addr.addActionListener(this);
		
		html.setEditable(false);
		html.addHyperlinkListener(this);
	
		getContentPane().add(addr,BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(html));
		
		setSize(400,300);
	
		try{
			html.setPage(addr.getText());
		}catch(Exception err){err.printStackTrace();};
	}

	
	public void actionPerformed(ActionEvent e){
		try{
			html.setPage(addr.getText());
		}catch (Exception err){
			err.printStackTrace();
		}
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		HyperlinkEvent.EventType type = e.getEventType();
		// Hover events (ENTERED, EXITED) are ignored; only activation navigates.
		if(type != HyperlinkEvent.EventType.ACTIVATED) return;

		String url = e.getURL().toString();
		addr.setText(url);
		try {

			html.setPage(url);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
