/*
 * Dialog asking what to do about image files after saving to another directory. A combo box offers
 * either doing nothing or copying the files under ./img/, and OK or Cancel closes it. The caller
 * reads getOkFlg to learn which button closed it and getSelectedItem for the chosen option index,
 * which matches the NONE and COPYIMG constants.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class DialogCheckSave extends JDialog{
	/**
	 * Starts at NONE, which matches the first combo item, so the value is right even if the user
	 * never changes the box.
	 */
	private int selected = NONE;
	private boolean ok_flg = false;
	private JComboBox cb;
	static public int NONE = 0;
	static public int COPYIMG = 1;
	static public int ABSOLUTEPATH = 2;
	
	DialogCheckSave(Frame owner, String title, boolean modal){
		super(owner, title, modal);

        //ペインを取得
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //メッセージ表示用のLabelを作成
        JLabel lb = new JLabel("別ディレクトリに保存しました。これまでの./img/配下の画像ファイルにアクセスできなくなります。");
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        cb = new JComboBox();
        cb.addItem("何もしない(別途自分でコピー)");
        cb.addItem("./img/配下のファイルもコピーする");

        // okButton(OK)ボタンを押したときの処理を記述
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	ok_flg = true;
            	dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	ok_flg = false;
            	dispose();
            }
        });
        cb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Fires on every selection change, so the index is already tracked before OK is
            	// pressed.
            	selected = cb.getSelectedIndex();
            }
        });


        Container up = new Container();
        up.setLayout(new FlowLayout());        
        up.add(lb);
        up.add(cb);
        Container dw = new Container();
        dw.setLayout(new FlowLayout());        
        dw.add(okButton);
        dw.add(cancelButton);
        
        contentPane.add(up, BorderLayout.NORTH);
        contentPane.add(dw, BorderLayout.SOUTH);
        // Size is the content pane's preferred size plus 100 wide and 50 high.
        int h=50;
        int w=100;
        h += contentPane.getPreferredSize().height;
        w += contentPane.getPreferredSize().width;
        setSize(w, h);
	}
	public boolean getOkFlg(){return ok_flg;}
	public int getSelectedItem(){
		return selected;
	}

}
