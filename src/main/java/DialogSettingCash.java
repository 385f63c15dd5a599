/*
 * A settings dialog with two enabled/disabled combo boxes. The first controls whether the image
 * memory cache is written out. The second controls whether an image cache file is made on open.
 * Callers push current values in through the setters, which select a combo index. Each combo's
 * action listener turns the selected index back into its boolean field. After the dialog closes,
 * getOkFlg tells OK from Cancel, and the boolean getters give the chosen values.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * 環境設定/画像キャッシュ（メモリモード）設定
 */
public class DialogSettingCash extends javax.swing.JDialog{
	private static final long serialVersionUID = 1L;
	
	/**
	 * ON and OFF are combo indexes: item 0 is the enabled entry and item 1 the disabled entry, so
	 * they must match the order of addItem calls.
	 */
	public static final int ON=0;
	public static final int OFF=(ON+1);
	private javax.swing.JComboBox cbFlashImg, cbAutoMake;

	/**
	 * These mirror the combo indexes; the booleans change only inside the combo listeners.
	 */
	private int selectedF=ON, selectedA=OFF;
	private boolean ok_flg = false,isFlashImageCash=true,autoMakeCashFile=false;

	public boolean getOkFlg(){
		return ok_flg;
	}

	public boolean getIsFlashImageCash() {
		return isFlashImageCash;
	}
	/**
	 * Only valid after construction, since it touches the combo box. JComboBox notifies its action
	 * listeners when a selection is set, so this also updates isFlashImageCash through the
	 * listener.
	 */
	public void setIsFlashImageCash(boolean p_sel) {
		if(p_sel) selectedF=ON; else selectedF=OFF;
		cbFlashImg.setSelectedIndex(selectedF);
	}
	public boolean getAutoMakeCashFile() {
		return autoMakeCashFile;
	}
	public void setAutoMakeCashFile(boolean p_sel) {
		if(p_sel) selectedA=ON; else selectedA=OFF;
		cbAutoMake.setSelectedIndex(selectedA);
	}
	/**
	 * 環境設定/画像キャッシュ設定
	 * @param owner javax.swing.JDialogのowner
	 * @param title ダイアログのタイトル
	 * @param modal モーダル指定
	 */
	DialogSettingCash(java.awt.Frame owner, String title, boolean modal){
		super(owner, title, modal);
    	Container contentPane = getContentPane();
	    contentPane.setLayout(new BorderLayout());
		javax.swing.JLabel lb  = new javax.swing.JLabel("画像メモリキャッシュの書き出し");
		javax.swing.JLabel lb2  = new javax.swing.JLabel("オープン時に画像キャッシュファイル作成");
	    JButton okButton = new JButton("OK");
	    JButton cancelButton = new JButton("Cancel");
	    cbFlashImg = new javax.swing.JComboBox();
	    cbFlashImg.addItem("有効");
	    cbFlashImg.addItem("無効");
	    cbAutoMake = new javax.swing.JComboBox();
	    cbAutoMake.addItem("有効");
	    cbAutoMake.addItem("無効");
	    okButton.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		// The flag is set before dispose so a caller blocked in a modal setVisible reads
	    		// true once it returns.
	    		ok_flg = true;
	    		DialogSettingCash.this.dispose();
	    	}
	    }
	    );
	    cancelButton.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		ok_flg = false;
	    		DialogSettingCash.this.dispose();
	    	}
	    }
	    );
	    cbFlashImg.addActionListener(new ActionListener() {//Comboが押されたとき
	    	public void actionPerformed(ActionEvent e) {
	    		selectedF = cbFlashImg.getSelectedIndex();
	    		if(selectedF==ON) isFlashImageCash=true; else isFlashImageCash=false;
	    	}
	    });
	    cbAutoMake.addActionListener(new ActionListener() {//Comboが押されたとき
	    	public void actionPerformed(ActionEvent e) {
	    		selectedA = cbAutoMake.getSelectedIndex();
	    		if(selectedA==ON) autoMakeCashFile=true; else autoMakeCashFile=false;
	    	}
	    });
	    Container up = new Container();
	    up.setLayout(new FlowLayout());
	    up.add(lb);
	    up.add(cbFlashImg);
	    Container up2 = new Container();
	    up2.setLayout(new FlowLayout());
	    up2.add(lb2);
	    up2.add(cbAutoMake);
	    Container dw = new Container();
	    dw.setLayout(new FlowLayout());
	    dw.add(okButton);
	    dw.add(cancelButton);
	    // This replaces the BorderLayout set above with three stacked rows: flash setting,
	    // auto-make setting, buttons.
	    contentPane.setLayout(new GridLayout(3,1));
	    contentPane.add(up);
	    contentPane.add(up2);
	    contentPane.add(dw);
	    int h, w;
		// Size is the content's preferred size plus a margin; e.g. preferred 300x90 gives a
		// 400x140 dialog.
		h = 50;
		w = 100;
		h += contentPane.getPreferredSize().height;
		w += contentPane.getPreferredSize().width;
	    setSize(w, h);

	    		
	}
	
}
