/*
 * Resizes an image file, optionally filling a box and cropping the overflow, and cuts an image
 * into a rounded transparent shape. The public file methods check that the source exists, create
 * the target folder, read through ImageIO and hand the pixels to the in-memory methods. GIF input
 * instead goes frame by frame through the gif decoder and encoder, so the animation and the frame
 * delays are kept. The private resize does all the size math and serves both resize paths. A
 * missing file, an unreadable image or an unwritable format comes back as false, while I/O errors
 * propagate as IOException.
 */
package com.calrefen.image;

import com.calrefen.Path;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.madgag.gif.fmsware.GifDecoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtils
{



	/**
	 * 改变图片大小
	 * @param filename 源文件
	 * @param newFileName 结果文件
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param isCropEdge 裁剪边缘，宽不够剪高，高不够剪宽
	 * @return ture or false
	 * @throws IOException
	 */
	public static boolean resize(String filename,String newFileName,int width,int height,boolean isCropEdge) throws IOException{
		File file = new File(filename);
		if(!file.exists()) {
			return false;
		}
		
		// Absolute, so a bare file name has its folder too.
		File newFile = new File(newFileName).getAbsoluteFile();
		if(!newFile.getParentFile().exists()){
			newFile.getParentFile().mkdirs();
		}
		// The source extension picks the GIF branch and is also the ImageIO format name used for
		// writing, so the target gets the source's format whatever its own name says.
		String extension= Path.getExtension(file.getPath());	// 取得图片读写类型
		if(null==extension || extension.isEmpty()) {
			return false;
		}
		boolean success=false;
		if(extension.equalsIgnoreCase("gif"))
		{
			FileOutputStream stream=new FileOutputStream(newFileName);
			AnimatedGifEncoder gifEncoder=new AnimatedGifEncoder();
			// 0 makes the encoded GIF loop without end.
			gifEncoder.setRepeat(0);
			gifEncoder.start(stream);
			 
			
			GifDecoder gifDecoder=new GifDecoder();
			// From the file itself: read(String) lower-cases the name. The decoder closes the stream.
			gifDecoder.read(new FileInputStream(file));
			int frameCount=gifDecoder.getFrameCount();
			// The decoder's frame size serves as the source size for every frame, so all frames
			// scale to one target size.
			int imgHeight=(int) gifDecoder.getFrameSize().getHeight();
			int imgWidth=(int) gifDecoder.getFrameSize().getWidth();
			for(int i=0;i<frameCount;++i)
			{
				BufferedImage image=gifDecoder.getFrame(i); // frame i
				BufferedImage newImage=resize(image,imgWidth,imgHeight,width,height, isCropEdge);
				// Each frame keeps its own display delay.
				gifEncoder.setDelay(gifDecoder.getDelay(i));
				gifEncoder.addFrame(newImage); // frame i
				
			}
			// finish writes the GIF trailer, and its result is the method's result for GIFs; the
			// stream is closed only after it.
			success=gifEncoder.finish();
			stream.flush();
			stream.close();
			
		}else {
			
			BufferedImage bufferedImage = ImageIO.read(file);
			if(bufferedImage == null) {
				return false;
			}
			int imgHeight=bufferedImage.getHeight();
			int imgWidth=bufferedImage.getWidth();
			BufferedImage newImage=resize(bufferedImage,imgWidth,imgHeight,width,height, isCropEdge);
			// ImageIO.write returns false when no writer exists for the extension, for example a
			// format it can read but not write.
			success=ImageIO.write(newImage, extension, newFile);
		}
		return success;
	}
	
	
	public static boolean createRoundImage(String fileName, String newFileName)  throws IOException
	{
		File file = new File(fileName);
		if(!file.exists()) {
			return false;
		}
		
		// Absolute, so a bare file name has its folder too.
		File newFile = new File(newFileName).getAbsoluteFile();
		if(!newFile.getParentFile().exists()){
			newFile.getParentFile().mkdirs();
		}
		String extension= Path.getExtension(file.getPath());	// 取得图片读写类型
		if(null==extension || extension.isEmpty()) {
			return false;
		}
		boolean success=false;
		BufferedImage bufferedImage = ImageIO.read(file);
		if(bufferedImage == null) {
			return false;
		}
		BufferedImage newImage=createRoundImage(bufferedImage);
		// The extension is only checked above; the output is always PNG, since the cut-away
		// corners need an alpha channel.
		success=ImageIO.write(newImage, "png",newFile);
		return success;
		
	}
	
	public static BufferedImage createRoundImage(BufferedImage image)
	{
		int imgWidth=image.getWidth();
		int imgHeight=image.getHeight();
		BufferedImage newImage = new BufferedImage(imgWidth,imgHeight,  
		BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = newImage.createGraphics();  
		// 这段代码是关键，处理透明部分  
		int dia=(imgWidth>imgHeight)?imgWidth:imgHeight;
		// Src writes the white shape with full alpha onto a canvas that starts fully transparent,
		// so everything outside the shape stays transparent.
		g.setComposite(AlphaComposite.Src);  

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);  

		g.setColor(Color.WHITE);  
		g.fill(new RoundRectangle2D.Float(0, 0, imgWidth, imgHeight,dia,dia));  

		// SrcAtop draws the source only where the shape already has alpha and keeps the shape's
		// alpha, so the corners stay clear and the antialiased edge blends.
		g.setComposite(AlphaComposite.SrcAtop);  
		g.drawImage(image, 0,0,null);  

		g.dispose();  
		return newImage;
	}
	
	/**
	 * Computes the target size, scales with SCALE_SMOOTH, optionally crops to the box, then
	 * redraws into a BufferedImage of the source's type.
	 */
	private static BufferedImage resize(BufferedImage bufferedImage,int imgWidth,int imgHeight,int width,int height,boolean isCropEdge)
	{
		int newWidth=width;
		int newHeight=height;
		// A side given as 0 follows from the other side by aspect ratio: 1600x1200 with height 600
		// gives width 1600*0.5=800.
		if(newWidth==0&&newHeight>0){
			newWidth=(int) (imgWidth*((float)newHeight/imgHeight)); 
		}else if(newHeight==0&&newWidth>0){ 
			newHeight=(int) (imgHeight*((float)newWidth/imgWidth));
		}else if(newHeight>0&&newWidth>0){
			float imgScale=(float)imgWidth/imgHeight;
			float newScale=(float)width/height;
			// Without crop the image fits inside the box: 1600x1200 into 800x800 has imgScale 1.33
			// against newScale 1.0, so the height becomes 800/1.33=600, giving 800x600.
			if(!isCropEdge){ 
				if(imgScale<newScale){
					newWidth=(int) (height*imgScale); 
				}else{
					newHeight=(int) (width/imgScale);
				}
			}else{
				// With crop the image covers the box: the same case gives width 800*1.33=1066, so
				// 1066x800, which is later cropped to 800x800.
				if(imgScale<newScale){
					newHeight=(int) (width/imgScale);
				}else{
					newWidth=(int) (height*imgScale); 
				}
			} 
		} 
		// If both sizes are 0, no case above applies and getScaledInstance rejects the zero size
		// with IllegalArgumentException.
		Image image=bufferedImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
		// Only a box with both sides given is cropped to.
		if(isCropEdge && width>0 && height>0){ 
			// The crop is centred: for 1066x800 into 800x800 the offset is ((1066-800)/2, 0) =
			// (133, 0).
			ImageFilter cropFilter =new CropImageFilter((newWidth-width)/2, (newHeight-height)/2,width, height);  
			image = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(),cropFilter));
			newWidth=width;
			newHeight=height;
		}

		int type = bufferedImage.getType();
		BufferedImage newImage=null; 
		if (type == BufferedImage.TYPE_CUSTOM) {
			// 自定义类型无法按类型创建，使用源图的颜色模型创建
			ColorModel cm = bufferedImage.getColorModel();
			WritableRaster raster = cm.createCompatibleWritableRaster(newWidth, newHeight);
			boolean alphaPremultiplied = cm.isAlphaPremultiplied();
			newImage = new BufferedImage(cm, raster, alphaPremultiplied,
					null);
		} else {
			newImage = new BufferedImage(newWidth, newHeight, type);
		}
		Graphics2D g=newImage.createGraphics();
		g.drawImage(image, 0, 0,newWidth,newHeight,null);
		g.dispose();
		return newImage;
	}
	
 
	
	
	/**
	 * Sample run that resizes and crops to 800x800, then rounds that result into a PNG.
	 */
	public static void main(String[] args) throws IOException {

		ImageUtils.resize("/Users/example/Desktop/1.jpg", "/Users/example/Desktop/11.jpg", 800, 800, true);
		ImageUtils.createRoundImage("/Users/example/Desktop/11.jpg", "/Users/example/Desktop/22.png");
	}
	
}
