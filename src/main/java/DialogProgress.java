/*
 * Progress dialog with a cancel button. It starts as an indeterminate bar with a status text and
 * switches to a counted bar once setMaximum is called, after which setValue moves it. Cancel sets
 * the Locking singleton's state to false before closing the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class DialogProgress extends JDialog implements ActionListener {

	JProgressBar bar;
	private static final long serialVersionUID = 6444601472834729089L;

	DialogProgress(JFrame p_owner,String p_title,boolean p_modal) 
  {	
		super(p_owner,p_title,p_modal);	
		
		Container contentPane = getContentPane();	
		
		contentPane.setLayout(new BorderLayout());		
		
		bar=new JProgressBar();			
		bar.setString("処理中");	
		bar.setStringPainted(true);
		bar.setIndeterminate(true);
		
		JButton cancelButton=new JButton("中止");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				 Locking.getInstance().setState(false);
				dispose();
			}
		});
		
		Container up=new Container();
		up.setLayout(new FlowLayout());
		up.add(this.bar);
		
		Container dw=new Container();
		dw.setLayout(new FlowLayout());
		dw.add(cancelButton);
		
		contentPane.add(up,BorderLayout.NORTH);
		contentPane.add(dw,BorderLayout.SOUTH);
		
		// Pads the preferred size by 50 in each direction.
		int h = 50;
		int w = 50;
		
		h += contentPane.getPreferredSize().height;
		w += contentPane.getPreferredSize().width;
		
		setSize(w, h);
	}

	/**
	 * Also hides the status text and leaves indeterminate mode, so it must run before setValue for
	 * the value to show as a filled fraction.
	 */
	public void setMaximum(int p){
		this.bar.setMaximum(p);
		bar.setStringPainted(false);
		bar.setIndeterminate(false);
	}
	
	public void setValue(int n){
		bar.setValue(n);
	}

	public void actionPerformed(ActionEvent arg0) {
		
		
	}
	
	
}
