/*
 * Builds a Flash movie from the storyboard rows: each row's image is redrawn into a temporary JPEG
 * next to the output file, then appended as enough identical frames to cover the row's duration. A
 * row without an image reuses the previous row's image, if there is one, and cancellation is
 * checked before each row. open resets the movie, addFrame creates it lazily from the first
 * image's size, and close writes it, so the three must run in that order.
 */
import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.ImageUtil;
import com.anotherbigidea.flash.movie.Movie;
import com.anotherbigidea.flash.movie.Shape;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class MakeSWF extends MakeTemplate {
	Movie movie;
	int m_framerate;

	MakeSWF(String p_filename,
			SBDTableModel p_model,DialogProgress p_dlg){
		super(p_filename,null,p_model,p_dlg);
		model.removeSpace();
	}
	void exec(){
		if(fileName == null)
			return;
		if(fileName.length() <= 0)
			return;
		
		// The SWF runs at one sixth of the model frame rate; for example, a model rate of 24 gives
		// 4 frames per second.
		int swfFrameRate = model.frameRate/6;
		
		// Strips the extension: for out/story.swf the work image is out/story_work.jpg,
		// overwritten for every row.
		String imagedir = fileName.substring(0,fileName.lastIndexOf('.'));
		try {
			open(fileName,swfFrameRate);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		String save_dst=null;
		for (int i=0;i<model.getRowCount();i++){
			if(!lock.getState()){
				logger.warning("メインスレッドからの指示でSWF出力中断");
				break;
			}
			String src = model.getImgNameAt(i);
			String dst = null;
			if(src == null || src.length() <= 0){
				dst = save_dst;
				logger.info("画像なし。");
			}else{
				dst = imagedir+"_work.jpg";
				try {
					ImageIcon icon = model.getIcon(src);
					Image srcimg = icon.getImage();
					
					// イメージバッファの作成
					BufferedImage image = new BufferedImage(
							icon.getIconWidth(),icon.getIconHeight(),
							BufferedImage.TYPE_INT_RGB);
					Graphics dstgr = image.createGraphics();
					dstgr.drawImage(srcimg,0,0,null,null);
					File dstF = new File(dst);
					ImageIO.write(image,"jpg",dstF.getAbsoluteFile());
					dstgr.dispose();
					dstgr = null;
					image.flush();
					image = null;

				} catch (Exception e) {
					logger.warning(e.toString());
					// A failed image skips the rest of the row, so save_dst keeps the last good
					// image and no progress update is posted for this row.
					continue;
				}
			}
			if(dst != null){
				double sec = model.getSecond(i,SBDTableModel.SEC);
				int koma = model.getKoma(i,SBDTableModel.SEC);
				
				// Frames are seconds times the SWF rate plus the extra koma, rounded by adding 0.5
				// before the int cast; at 4 fps, 2 seconds and 1 koma give 9.5, so 9 frames.
				double count = sec * swfFrameRate + koma + 0.5;
				logger.info("Count="+count);
				if(count < 0){
					// かぞえかた異常
					// 3秒にする
					count = 3 * swfFrameRate;
				}
				String word = (String)model.getValueAt(i,SBDTableModel.WORDS);
				// A count of 1 or less adds no frame, but the image still becomes the one reused
				// by following empty rows.
				if(count > 1){
					try {
						addFrame(dst, word, (int)count);
					} catch (Exception e) {
						logger.warning(e.toString());
					}
				}
				save_dst = dst;
			}
			try {
				prog = i;
				SwingUtilities.invokeLater(updateAComponent);
			} catch (Exception e) {
				logger.warning(e.toString());
			}
		}
		try {
			close();
		} catch (Exception e) {
			logger.warning(e.toString());
		}
	}

    public void open(String outfilename,int framerate)throws Exception
    {
    	fileName = outfilename;
    	m_framerate = framerate;
    	
    	movie = null;
    }

    public void addFrame(String jpegfilename,String text,int count)throws Exception
    {
        //Read in a jpeg image and define it as a symbol.
        FileInputStream jpegIn = new FileInputStream( jpegfilename );
        int [] size = new int[2];
        Shape image = ImageUtil.shapeForImage( jpegIn, size ); 
        int width = size[0];
        int height = size[1];
        jpegIn.close();
        
        //draw the image as a square line drawing
        image.defineLineStyle( 1.0 , null );
        image.setLineStyle( 1 );
        image.line( width , 0 );
        image.line( width , height );
        image.line( 0 , height );
        image.line( 0 , 0 );
        
        // The movie is 10 pixels larger in each dimension to leave the 5-pixel margin on every
        // side.
        if(movie == null){
            //build the movie after the first image, to allow the use of the dimensions of the image
            //The target Flash version is 5.
            movie = new Movie( width + 10 , height + 10 , m_framerate , 5 , null );        	
        }
        for(int i=0;i<count;i++){
            //add a frame to the movie
            Frame f = movie.appendFrame();
            //place the drawing of the image on the frame with a 5 pixel margin
            f.placeSymbol( image , 5 , 5);
        }
    }

    public void close()throws Exception{
        //writes the movie
        movie.write( fileName );
    }
    
}
