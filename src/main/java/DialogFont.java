/*
 * Modal dialog that picks two fonts, one for content and one for spoken lines, each through its
 * own FontChooser. The picked fonts are held in fields. OK only sets ok_flg, while Cancel also
 * clears both fonts to null, so a caller checks getOkFlg and treats a null font as not chosen.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class DialogFont extends JDialog {

	private static final long serialVersionUID = 1L;
	private Font descFont = null;
	private Font wordsFont = null;
	private JFrame myf;
	
	private boolean ok_flg=false;	
	public Font getDescFont(){return descFont;}
	public Font getWordsFont(){return wordsFont;}
	public boolean getOkFlg(){return ok_flg;};	

	
	DialogFont(JFrame p_f)
	{
		super(p_f, "フォント選択", true);
		myf=p_f;
		 Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		JButton descButton=new JButton("内容用");
		JButton wordsButton=new JButton("音声用");
		JButton okButton=new JButton("OK");
		JButton cancelButton=new JButton("Cancel");
		
		Container up=new Container();
		up.setLayout(new FlowLayout());
		up.add(descButton);
		up.add(wordsButton);
		
		Container dw=new Container();
		dw.setLayout(new FlowLayout());
		dw.add(okButton);
		dw.add(cancelButton);
		
		contentPane.add(up,BorderLayout.NORTH);
		contentPane.add(dw,BorderLayout.SOUTH);
		
			 
		 okButton.addActionListener(new ActionListener(){
			 public void actionPerformed(ActionEvent e){
				 ok_flg=true;
				 dispose();}});
		 
		 cancelButton.addActionListener(new ActionListener(){
			 public void actionPerformed(ActionEvent e){
				 descFont=null;
				 wordsFont=null;
				ok_flg=false;
				 dispose();}});
		 
			 
		descButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){				
				// The font is read right after setVisible returns and replaces any earlier pick,
				// null included; the chooser is disposed each time and a new one is built on the
				// next click.
				FontChooser fc=new FontChooser(myf);
				fc.setVisible(true);
				descFont=fc.getSelectedFont();
				fc.dispose();
		}});
			 
		wordsButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){		
					FontChooser fc=new FontChooser(myf);
					fc.setVisible(true);
					wordsFont=fc.getSelectedFont();				
					fc.dispose();
		}});
			
		// Pads the preferred size of the laid-out content by 100 wide and 50 tall; for example a
		// 220x70 preferred size gives a 320x120 dialog.
		int h = 50;
		int w = 100;
		
		h += contentPane.getPreferredSize().height;
		w += contentPane.getPreferredSize().width;
		
		setSize(w, h);
		}
}
