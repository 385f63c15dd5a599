/*
 * A modal stopwatch dialog. The switch button toggles between running and stopped, recording a
 * start and stop Date. On stop, the elapsed milliseconds are written into the text field as
 * seconds. OK and Cancel are disabled while running, so they can only be pressed after a stop.
 * Both buttons copy the field's current text, which the user may have edited, into m_time before
 * closing, and getOkFlg tells which one was pressed.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * ボタンと時間テキストを描く
 *
 */
public class DialogStopWatch extends javax.swing.JDialog{
	private static final long serialVersionUID = 1L;
	
	private boolean ok_flg = false;
	/**
	 * Stays null unless OK or Cancel closes the dialog.
	 */
	private String m_time = null;
	private boolean running = false;
	private Date startTime = null;
	private Date stopTime  = null;
	JButton switchButton;
	JButton okButton;
	JButton cancelButton;
	JTextField timeField;

	public boolean getOkFlg(){
		return ok_flg;
	}
	public String getTime(){
		return m_time;
	}

	public DialogStopWatch(java.awt.Frame owner){
		super(owner, "ストップウォッチ", true);
    	Container contentPane = getContentPane();
	    contentPane.setLayout(new BorderLayout());
	    timeField = new JTextField("",15);
		switchButton = new JButton("スタート");
	    okButton = new JButton("反映");
	    cancelButton = new JButton("キャンセル");
		Container up = new Container();
	    up.setLayout(new FlowLayout());
	    up.add(timeField);
	    up.add(switchButton);
	    Container dw = new Container();
	    dw.setLayout(new FlowLayout());
	    dw.add(okButton);
	    dw.add(cancelButton);
	    contentPane.add(up, BorderLayout.NORTH);
	    contentPane.add(dw, BorderLayout.SOUTH);
	    okButton.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		ok_flg = true;
	    		// The text is taken as-is, so it may be empty or a user-typed value rather than a
	    		// measured time.
	    		m_time = timeField.getText();
	    		DialogStopWatch.this.dispose();
	    	}
	    }
	    );
	    cancelButton.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		ok_flg = false;
	    		m_time = timeField.getText();
	    		DialogStopWatch.this.dispose();
	    	}
	    }
	    );
	    switchButton.addActionListener(new ActionListener() {//switchButtonが押されたとき
	    	public void actionPerformed(ActionEvent e) {
	    		if(running){//run->Not run
	    			stopTime = new Date();
	    			switchButton.setText("スタート");
	    			okButton.setEnabled(true);
	    			cancelButton.setEnabled(true);
	    			running = false;
	    			// For example, 1234 ms elapsed is shown as "1.234"; the -1 sentinel from
	    			// getResult leaves the field unchanged.
	    			long result = getResult();
	    			if(result>=0){
		    			timeField.setText(Double.toString(result/1000d));
	    			}
	    		}
	    		else{//not run->run
	    			startTime = new Date();
    				// The old reading is cleared so a stale value can't be applied while timing.
    				timeField.setText("");
	    			switchButton.setText("ストップ");
	    			okButton.setEnabled(false);
	    			cancelButton.setEnabled(false);
	    			running = true;
	    		}
	    	}
	    	// Returns -1 unless both times have been recorded; otherwise the difference in
	    	// milliseconds.
	    	private long getResult(){
	    		long ret=-1;
    			if(startTime != null&&stopTime != null){
	    			ret = stopTime.getTime()-startTime.getTime();
	    		}
    			return ret;
	    	}
	    });

	    int h, w;
		// Size is the content's preferred size plus a 100 by 50 margin.
		h = 50;
		w = 100;
		h += contentPane.getPreferredSize().height;
		w += contentPane.getPreferredSize().width;
	    setSize(w, h);

	    		
	}
	
}
