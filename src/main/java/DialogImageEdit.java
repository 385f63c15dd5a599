/*
 * Modal sketch editor over a BufferedImage: the caller builds it, calls setupPane with an image or
 * null, shows it, then reads getOkFlg and getImage. The inner panel draws mouse drags straight
 * into the image through the shared imageGraphics and repaints by copying the whole image. The
 * toolbar can replace the image from the clipboard or wipe it to white. cc holds the pen colour,
 * chosen on each press from the mouse button.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class DialogImageEdit extends JDialog  implements ActionListener{


	private static final long serialVersionUID = 1L;

	/**
	 * Line segment endpoints; mouseDragged draws from (x1,y1) to (x2,y2) and skips when they are equal.
	 */
	int x1=0,y1=0,x2=0,y2=0;
	BufferedImage image=null;
	Graphics imageGraphics;
	
	
	static final Color bc=Color.white;
	static final Color dc=Color.black;
	Color cc=dc;
	
	JToolBar toolBar;
	MyPanel pic;

	private boolean ok_flg=false;
	private boolean load_flg=false;	
	/**
	 * Decides the blank canvas height in setupPane, where only ICON_WIDE is tested.
	 */
	private int iconmode=SBDTableModel.ICON_NOMAL;
	
	DialogImageEdit(JFrame p_f, String filename, int p_iconmode)
	{
		super(p_f, filename,true);	
	
		setBackground(bc);

		Container contentPane = getContentPane();	
		contentPane.setLayout(new BorderLayout());

		toolBar=new JToolBar("イメージ編集");
		toolBar.setRollover(true);
		toolBar.add(Create.createButton("OK","ok",this));
		toolBar.add(Create.createButton("キャンセル","cansel",this));	
		toolBar.add(Create.createButton("ペースト","paste",this));
		toolBar.add(Create.createButton("クリア","clear",this));

		contentPane.add(toolBar, BorderLayout.NORTH);
		
		pic=new MyPanel();
	
		contentPane.add(pic,BorderLayout.CENTER);	
		
		iconmode=p_iconmode;
	}

	
	/**
	 * Must be called before showing the dialog. Null creates a blank 640 wide canvas that is 360
	 * tall in the wide icon mode and 480 tall otherwise.
	 */
	void setupPane(BufferedImage bf){
	  	
			if (bf != null) {
				image = bf;
				int w = image.getWidth();
				int h = image.getHeight();
				imageGraphics = image.createGraphics();
				
				// Only the height is padded, by twice the toolbar's preferred height; a 640x480
				// image under a 25-pixel toolbar gives setSize(640, 530).
				h += toolBar.getPreferredSize().height * 2;

				setSize(w, h);
			}
			else {
				int w=640,h;
				if(this.iconmode==SBDTableModel.ICON_WIDE)
					h=360;
				else
					h=480;
				
				// A fresh canvas is filled with bc, since a new TYPE_3BYTE_BGR image starts all
				// black.
				image= new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
				imageGraphics = image.createGraphics();
				imageGraphics.setColor(bc);
				imageGraphics.fillRect(0, 0, w, h);

				h += toolBar.getPreferredSize().height * 2;
			
				setSize(w, h);
			}   	 
			// Makes the next paint show the whole image.
			load_flg=true;
		}
	
	public void actionPerformed(ActionEvent e){
		
		if (e.getActionCommand().equals("ok")) {
			ok_flg=true;
			dispose();
		}
		else if (e.getActionCommand().equals("cansel")){
			ok_flg=false;
			dispose();
		}
		else if(e.getActionCommand().equals("paste")){
				try
				{
					Image tmpimg=SystemClip.getImage();
					if(tmpimg!=null){
						// The cast throws if the clipboard image is not a BufferedImage; the catch
						// below then leaves the current image and Graphics as they were.
						this.image=(BufferedImage) tmpimg;
						// The old Graphics belongs to the replaced image, so it is released and a
						// new one is made on the pasted image for later strokes.
						if(imageGraphics!=null)
							imageGraphics.dispose();
						this.imageGraphics=image.createGraphics();
						
						pic.repaint();
					}
				}catch(Exception err){err.printStackTrace();}
			
		}
		else if(e.getActionCommand().equals("clear")){
			int w = image.getWidth();
			int h = image.getHeight();
			
			imageGraphics.setColor(bc);
			imageGraphics.fillRect(0, 0, w, h);
			
			pic.repaint();
		}
	}
	
	public boolean getOkFlg(){
		return ok_flg;
	}
	
	/**
	 * Releases imageGraphics and sets it to null before returning the image; a second call skips
	 * the release and only returns the image.
	 */
	public BufferedImage getImage(){
		if(this.imageGraphics!=null){
			this.imageGraphics.dispose();
			this.imageGraphics =null;
		}
		return  this.image;
	}
	
	class MyPanel
	extends JLabel
	
	implements MouseMotionListener,MouseListener{
	
		private static final long serialVersionUID = 1L;

		public MyPanel(){
				addMouseListener(this);
				addMouseMotionListener(this);
			}
		
			// left button draws, right button erases
			public void mousePressed(MouseEvent e){
				// Both masks are tested separately, so a press with both buttons ends with the
				// erase colour.
				if((e.getModifiers() & InputEvent.BUTTON1_MASK)!=0)
					cc=dc;			
				if((e.getModifiers() & InputEvent.BUTTON3_MASK )!=0)
					cc=bc;
			
								
				// Setting both endpoints to the press point makes the first drag start there.
				x1=e.getX(); x2=x1;
				y1=e.getY(); y2=y1;
			}
			public void mouseDragged(MouseEvent e)
			{
				x1=x2; y1=y2; x2=e.getX(); y2=e.getY();
				// Each segment goes into the image here, so repaints that are coalesced lose none.
				if(x1 != x2 || y1 != y2){
					
					imageGraphics.setColor(cc);
					
					// Erasing draws the segment five times, once on the path and once shifted one
					// pixel left, right, up and down, so a drag from (10,10) to (20,10) clears
					// rows 9 to 11 and columns 9 to 21.
					if(cc==bc){ 
						imageGraphics.drawLine(x1, y1, x2, y2);
				  	imageGraphics.drawLine(x1-1, y1, x2-1, y2);
					imageGraphics.drawLine(x1+1, y1, x2+1, y2);
					imageGraphics.drawLine(x1, y1-1, x2, y2-1);
					imageGraphics.drawLine(x1, y1+1, x2, y2+1);	}
					else
						imageGraphics.drawLine(x1, y1, x2, y2);
				}	
				repaint();
			}
			public void mouseReleased(MouseEvent e)		{}
			public void mouseMoved(MouseEvent e)		{}
			public void mouseEntered(MouseEvent e)  	{	}
			public void mouseExited(MouseEvent e)	  	{}
			public void mouseClicked(MouseEvent e)		{ }         
			
			
			public void paint(Graphics g)
			{
				if( image ==null){						
					Dimension d = getSize();	
					int w = d.width;
					int h = d.height;
					
					// Fallback for a paint before setupPane: the canvas takes the panel's current
					// size and is cleared to bc.
					image= (BufferedImage) createImage(w, h);
					imageGraphics = image.createGraphics();
					imageGraphics.setColor(bc);
					imageGraphics.fillRect(0, 0, w, h);					
				}
					
				if(load_flg==true){
					g.drawImage(image, 0, 0, this);
					load_flg=false;
					return;
				}
					
				// Only the backing image is blitted, so the full sketch survives every repaint.
				g.drawImage(image, 0, 0, this);
				
			}
		}
}
