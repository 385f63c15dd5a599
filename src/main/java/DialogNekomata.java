/*
 * Modal settings dialog for an external converter that records the converter's directory, the path
 * of a browser executable, and whether converter files are copied when saving. Paths change only
 * through the setters or the two file choosers, which write both the private field and its text
 * field at once; text typed into the fields is not read back. The copy flag is read from its
 * checkbox only on OK, and ok_flg tells the caller whether OK was pressed.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DialogNekomata extends JDialog {

	private static final long serialVersionUID = 1L;

	private JFrame myf;
	private boolean ok_flg=false;
	private String m_firefoxDir;
	private String m_sbdconvertDir;
	private boolean copy_flg=true;
	private JTextField fxText,sbdText;
	private JCheckBox copyChk;
	
	public boolean getOkFlg(){return ok_flg;}
	public boolean getCopyFlg(){return copy_flg;};
	/**
	 * Works only after construction, since copyChk is created in the constructor; it keeps the
	 * checkbox in step with the flag.
	 */
	public void setCopyFlg(boolean p){copy_flg=p;copyChk.setSelected(copy_flg);};
	public String getFirefoxDir(){return m_firefoxDir;};
	public String getSbdConvertDir(){return m_sbdconvertDir;};
	public void setFirefoxDir(String p){m_firefoxDir=p;fxText.setText(m_firefoxDir);};
	public void setSbdConvertDir(String p){m_sbdconvertDir=p;sbdText.setText(m_sbdconvertDir);};
	
	DialogNekomata(JFrame p_f)
	{
		super(p_f, "SBConvert設定", true);
		myf=p_f;
		
		
		BoxLayout  boxlayout=new BoxLayout(getContentPane(),BoxLayout.Y_AXIS);
	  Container contentPane = getContentPane();

		contentPane.setLayout(boxlayout);
		
	//sbd
		JPanel sbdPanel=new JPanel();
		sbdPanel.setBorder(new TitledBorder("SBConvertディレクトリ指定(必須)"));
		this.sbdText=new JTextField(20);
		JButton sbdButton=new JButton("指定");
		sbdPanel.add(sbdText);
		sbdPanel.add(sbdButton);
	//firefox
		JPanel fxPanel=new JPanel();
		fxPanel.setBorder(new TitledBorder("Firefox 実行ファイル指定"));
		this.fxText=new JTextField(20);
		JButton fxButton=new JButton("指定");
		fxPanel.add(fxText);
		fxPanel.add(fxButton);
	//copy	
		JPanel copyPanel=new JPanel();
		copyPanel.setBorder(new TitledBorder("sbd保存時にsbconvert関連ファイルも作成"));
		this.copyChk=new JCheckBox("コピーする",copy_flg );
		copyPanel.add(copyChk);
	//ok	
		JPanel okPanel=new JPanel();
		JButton okButton=new JButton("OK");
		JButton cancelButton=new JButton("キャンセル");
		JButton helpButton=new JButton("ヘルプ");
		okPanel.add(okButton);
		okPanel.add(cancelButton);
		okPanel.add(helpButton);

		contentPane.add(sbdPanel);
		contentPane.add(fxPanel);
		contentPane.add(copyPanel);
		contentPane.add(okPanel);
		
		//ok,cancel
		 okButton.addActionListener(new ActionListener(){
			 public void actionPerformed(ActionEvent e){
				 ok_flg=true;
				 // Only OK reads the checkbox, so Cancel leaves copy_flg at its earlier value even
				 // if the box was toggled.
				 copy_flg=copyChk.isSelected();
				 dispose();}});
		 
		 cancelButton.addActionListener(new ActionListener(){
			 public void actionPerformed(ActionEvent e){
				// Cancel does not undo paths already picked with the choosers, because those are
				// stored the moment a file is approved.
				ok_flg=false;
				 dispose();}});
		 
		helpButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){	
					String url="http://wiki.example/wiki.cgi?sbdConvert";
					try{
						// Opens the help page in the system browser; an IOException is only
						// printed.
						BrowserLauncher.openURL(url);
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
		}});	
		//sbd指定
	 	sbdButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){					    
		    FileExtFilter filter = new FileExtFilter();
		    filter.addExtension("js");
		    filter.setDescription("JavaScript");
		    JFileChooser chooser = new JFileChooser();		    
		    chooser.setFileFilter(filter);
		  
		   int returnVal=chooser.showOpenDialog(myf);
		   
		   if(returnVal ==  JFileChooser.APPROVE_OPTION) {
			   // The chooser picks the .js file but only its parent directory is kept, so choosing
			   // a script in /tools/conv stores /tools/conv.
			   m_sbdconvertDir=chooser.getSelectedFile().getParent();
			   sbdText.setText(m_sbdconvertDir);
		   }	
		}});
		//firefox指定
		fxButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){					    
				FileExtFilter filter = new FileExtFilter();
			    filter.addExtension("exe");
			    filter.setDescription("Executable");
			    JFileChooser chooser = new JFileChooser();		    
			    chooser.setFileFilter(filter);
			  
			   int returnVal=chooser.showOpenDialog(myf);
			   
			   if(returnVal ==  JFileChooser.APPROVE_OPTION) {
				   // Unlike the converter entry, the full path of the chosen executable is kept.
				   m_firefoxDir=chooser.getSelectedFile().getPath();
				   fxText.setText(m_firefoxDir);
			   }	
			}});
		
		// Pads the preferred size of the laid-out content by 100 wide and 50 tall.
		int h = 50;
		int w = 100;
		
		h += contentPane.getPreferredSize().height;
		w += contentPane.getPreferredSize().width;
		
		setSize(w, h);
		}
}
