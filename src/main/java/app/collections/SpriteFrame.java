/*
 * Cuts a packed sprite sheet into frames. loadSprites reads a .sprites text descriptor beside a
 * .png. For each <spr entry it clones that rectangle of the sheet into its own Bitmap, keeping the
 * trim offset and untrimmed size. Every frame from one load also references the same sheet Bitmap.
 * The dispose helpers free both bitmaps of each frame and null those fields.
 */
package app.collections;

import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class SpriteFrame {
	public int offsetX;
	public int offsetY;
	
	public Bitmap image;
	public Bitmap sheet;
	
	public int originalWidth;
	public int originalHeight;
	
	/**
	 * Elements must be non-null SpriteFrames, or the cast or field access throws.
	 */
	public static void disposeArray(Object[] arr) {
		int l = arr.length;
		for(int i=0; i<l; i++) {
			if(((SpriteFrame)arr[i]).image != null) {
				((SpriteFrame)arr[i]).image.dispose();
				((SpriteFrame)arr[i]).image = null;
			}
			if(((SpriteFrame)arr[i]).sheet != null) {
				((SpriteFrame)arr[i]).sheet.dispose();
				((SpriteFrame)arr[i]).sheet = null;
			}
		}
	}
	
	public static void disposeArrays(Object[][] arr) {
		for(Object[] arr2 : arr) {
			for(Object arr3 : arr2) {
				if(((SpriteFrame)arr3).image != null) {
					((SpriteFrame)arr3).image.dispose();
					((SpriteFrame)arr3).image = null;
				}
				if(((SpriteFrame)arr3).sheet != null) {
					((SpriteFrame)arr3).sheet.dispose();
					((SpriteFrame)arr3).sheet = null;
				}
			}
		}
	}
	
	public static SpriteFrame[] loadSprites(String path) throws IOException {
		
		// A trailing slash is dropped, so a/b/ reads a/b.sprites and a/b.png.
		if(path.endsWith("/")) path = path.substring(0, path.length() - 1);
		
		String xml = TextFileLoader.readText(path + ".sprites");
		
		int i = 0, countSprites=0;
		while((i=xml.indexOf("<spr", i+1)) != -1) ++countSprites;
		
		SpriteFrame[] sprites = new SpriteFrame[countSprites];
		
		Bitmap sheet = new Bitmap(path + ".png");
		i = 0;
		for(int t = 0; t<countSprites; ++t) {
			SpriteFrame sf = sprites[t] = new SpriteFrame();
			sprites[t].sheet = sheet;
			
			// Each attribute is found by scanning forward from the previous one, so an entry must
			// list name, x, y, w, h, fx, fy, fw, fh in that order, and non-integer values throw
			// NumberFormatException. For example, x 4, y 8, w 16, h 16, fx 2, fy 1, fw 20, fh 18
			// gives a 16x16 cut at (4,8) with offset (2,1) and original size 20x18.
			int i2 = xml.indexOf("<spr",i), i3 = 0, i4 = 0;
			
			int l = xml.indexOf("name=\"", i2)+6;
			String name = xml.substring(l, xml.indexOf("\"", l));
			
			l = xml.indexOf("x=\"", l)+3; i3 = xml.indexOf("\"", l);
			int x = Integer.parseInt(xml.substring(l, i3));
			l = xml.indexOf("y=\"", i3)+3; i4 = xml.indexOf("\"", l);
			int y = Integer.parseInt(xml.substring(l, i4));
			
			l = xml.indexOf("w=\"", i4)+3; i3 = xml.indexOf("\"", l);
			int w = Integer.parseInt(xml.substring(l, i3));
			l = xml.indexOf("h=\"", i3)+3; i4 = xml.indexOf("\"", l);
			int h = Integer.parseInt(xml.substring(l, i4));
			
			l = xml.indexOf("fx=\"", i4)+4; i3 = xml.indexOf("\"", l);
			sf.offsetX = Integer.parseInt(xml.substring(l, i3));
			l = xml.indexOf("fy=\"", i3)+4; i4 = xml.indexOf("\"", l);
			sf.offsetY = Integer.parseInt(xml.substring(l, i4));
			
			l = xml.indexOf("fw=\"", i4)+4; i3 = xml.indexOf("\"", l);
			sf.originalWidth = Integer.parseInt(xml.substring(l, i3));
			l = xml.indexOf("fh=\"", i3)+4; i4 = xml.indexOf("\"", l);
			sf.originalHeight = Integer.parseInt(xml.substring(l, i4));
			
			sf.image = Bitmap.cloneRegion(sheet, x, y, w, h);
			// Appends the frame name, giving each frame's image a distinct path under the sheet's.
			sf.image.path = sf.image.path + "/" + name;
			i = xml.indexOf("<spr",i4);
		}
		return sprites;
	}
}
