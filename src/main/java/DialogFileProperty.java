/*
 * Modal two-column form that edits a document's title, author, frame rate, lines per page and a
 * cut-number lock flag. The caller seeds values through the setters, shows the dialog, then reads
 * the getters after it closes. OK copies the text fields into the private fields. The lock flag
 * instead follows the box as it is toggled, and Cancel restores it from the copy saved by
 * setLielock. Frame rate and lines per page are kept as text and only parsed to int in their
 * getters.
 */
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DialogFileProperty extends JDialog  implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	private String docdesc=null;
	private boolean line_lock=false;
	private boolean line_lock_given=false;
	private String frameRate="24";
	private String author=null;
	private String linesparpage="5";	
	JTextField f_docdesc,f_author,f_framerate,f_linesparpage;
	JCheckBox f_line_lock;
	
	
	DialogFileProperty(JFrame p_f, String filename)
	{
		super(p_f, "プロパティ",true);	
		Container contentPane = getContentPane();	
		
		// Zero rows with two columns lets the grid add rows as needed: the fourteen components
		// below fill seven label/value rows, and the empty label pads the checkbox row.
		GridLayout layout = new GridLayout(0,2);
		contentPane.setLayout(layout);
		
		if(filename==null || filename.length()<=0)
	  		filename="未保存";
			
		f_docdesc=new JTextField("無題",15);
		f_author=new JTextField("",15);
		f_framerate=new JTextField("24",3);
		f_linesparpage=new JTextField("5",3);
		f_line_lock=Create.createCheckBox("カット番号固定","chk",this);
		
		JButton bt=Create.createButton("OK","ok",this);
		JButton bt2=Create.createButton("Cancel","close",this);
		
		contentPane.add(new JLabel("ファイル名"));
		contentPane.add(new JLabel(filename));	
		contentPane.add(new JLabel("タイトル"));
		contentPane.add(f_docdesc);
		contentPane.add(new JLabel("作者"));
		contentPane.add(f_author);
		contentPane.add(new JLabel("フレームレート"));
		contentPane.add(f_framerate);
		contentPane.add(new JLabel("１ページあたりの行"));
		contentPane.add(f_linesparpage);
		contentPane.add(f_line_lock);
		contentPane.add(new JLabel(""));
		contentPane.add(bt);
		contentPane.add(bt2);
		
		setSize(400,200);
				
	}
	
	
	public void actionPerformed(ActionEvent e){
		
		// Copies every text field on OK. The checkbox is tracked live in itemStateChanged, so
		// Cancel puts back the value given by setLielock.
		if (e.getActionCommand().equals("ok")) {
			// Text is stored unchecked; a non-integer frame rate or lines value only surfaces when
			// getFrameRate or getLinesParPage calls Integer.parseInt, which throws
			// NumberFormatException.
			docdesc=f_docdesc.getText();
			author=f_author.getText();
			frameRate=f_framerate.getText();
			linesparpage=f_linesparpage.getText();
			dispose();
		}
		else if (e.getActionCommand().equals("close")){
			line_lock=line_lock_given;
			dispose();
		}
	}
	
	public void itemStateChanged(ItemEvent e) {

		JCheckBox source=(JCheckBox)(e.getItemSelectable());
		
		if (source == this.f_line_lock) {
		
			// Only SELECTED and DESELECTED change the flag, so line_lock mirrors the box while the
			// dialog is open.
			if(e.getStateChange() == ItemEvent.SELECTED)
	            this.line_lock = true;
			else if(e.getStateChange() == ItemEvent.DESELECTED)
	            this.line_lock = false;
	      
		}
	}
	
	void setFileTitle(String p){
		this.docdesc=p;
		f_docdesc.setText(this.docdesc);
	}
	void setAuthor(String p){
		this.author=p;
		f_author.setText(this.author);
	}
	void setFrameRate(int p){
		this.frameRate=Integer.toString(p);
		f_framerate.setText(this.frameRate);
	}
	void setLinesParPage(int p){
		this.linesparpage=Integer.toString(p);
		f_linesparpage.setText(this.linesparpage);
	}
	/**
	 * If this is never called, line_lock_given keeps its default of false and Cancel sets the flag
	 * to false.
	 */
	void setLielock(boolean p){
		this.line_lock=p;
		this.line_lock_given=p;
		f_line_lock.setSelected(this.line_lock);
	}
	
	void setupPane(){
	}
	
	/**
	 * Returns null until setFileTitle is called or OK is pressed, because docdesc starts null
	 * although the field shows a default title.
	 */
	String getFileTitle(){
		return this.docdesc;
	}
	String getAuthor(){
		return this.author;
	}
	
	boolean getLinelock(){
		return this.line_lock;
	}	
	int getFrameRate(){
		return Integer.parseInt(this.frameRate);
	}
	int getLinesParPage(){
		return Integer.parseInt(this.linesparpage);
	}
}
