package com.welronix.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.WeakHashtable;

/**
 * All draw methods share the static scratch rects and point, so drawing must not run on more than
 * one thread at once.
 */
public class ImageManager
{
	private static BitmapFactory.Options bitmapOptions;
	private static LayoutDictionary bitmapNames;
	private static LayoutDictionary bitmapMetadata;
	private static WeakHashtable bitmaps;
	private static Paint paint;
	/**
	 * Scratch objects reused on every draw; initStatics replaces them.
	 */
	private static Rect.Int tempRect = new Rect.Int(0, 0, 0, 0);
	private static Point.Int tempPoint = new Point.Int(0, 0);
	private static android.graphics.Rect globalRect = new android.graphics.Rect(0, 0, 0, 0);
	private static android.graphics.Rect localRect = new android.graphics.Rect(0, 0, 0, 0);
	
	private ImageManager()
	{
		
	}

    public static void drawImage(Canvas canvas, int x, int y, Bitmap image, Rect dirty)
    {
    	// Aliases the shared tempRect, in x, y, width, height form, while the android Rects take
    	// left, top, right, bottom.
    	Rect.Int localRect = tempRect;
    	localRect.set(x, y, image.getWidth(), image.getHeight());
    	if (localRect.doesIntersect(dirty))
    	{
    		localRect.intersect(dirty);
            
    		// The source is the clipped area shifted back by the draw origin. A 64x64 image at
    		// (100,50) clipped to (120,60) size 30x30 copies source (20,10)-(50,40) to destination
    		// (120,60)-(150,90).
    		ImageManager.localRect.set(localRect.x - x, localRect.y - y, localRect.x - x + localRect.w, localRect.y - y + localRect.h);
    		ImageManager.globalRect.set(localRect.x, localRect.y, localRect.x + localRect.w, localRect.y + localRect.h);
            
            canvas.drawBitmap(image, ImageManager.localRect, ImageManager.globalRect, paint);
    	}
    }
    
    /**
     * Draw a part of an image. The point is the top left of the area that the image part will be drawn.
     * @param canvas Canvas to draw the image onto
     * @param point Where the top-left corner of the image will be drawn.
     * @param part Part of the image to draw
     * @param image Image to draw part of.
     */
    public static void drawImagePart(Canvas canvas, Point point, Rect part, Bitmap image)
    {
    	
    	// The android Rect takes right and bottom, so width and height are added to each origin.
    	ImageManager.localRect.set(part.getX(), part.getY(), part.getX() + part.getWidth(), part.getY() + part.getHeight());
    	ImageManager.globalRect.set(point.getX(), point.getY(), point.getX() + part.getWidth(), point.getY() + part.getHeight());
        
        canvas.drawBitmap(image, ImageManager.localRect, ImageManager.globalRect, paint);
    }
    
    /**
     * Draws part of an image aligned by some anchor alignment.
     * @param canvas Canvas to draw
     * @param point Point to align the image part to
     * @param imagePart The image part to get drawn
     * @param image The image themselves
     * @param alignment Anchor alignment for the image part
     */
    public static void drawImagePart(Canvas canvas, Point point, Rect imagePart, Bitmap image, int alignment)
    {
    	point = Point.clone(point);
    	int x = point.getX();
    	int y = point.getY();
    	
    	x = AnchorAlignment.alignX(x, imagePart.getWidth(), alignment);
    	y = AnchorAlignment.alignY(y, imagePart.getHeight(), alignment);
    	
    	point.setX(x);
    	point.setY(y);
    	
    	drawImagePart(canvas, point, imagePart, image);
    }
    
    /**
     * Draws part of an image aligned by some anchor alignment. Only that part of the image part will be drawn
     * that intersects the dirty rect.
     * @param canvas Canvas to draw
     * @param point Point to align the image part to
     * @param imagePart The image part to get drawn
     * @param image The image themselves
     * @param alignment Anchor alignment for the image part
     */
    public static void drawImagePart(Canvas canvas, Point point, Rect imagePart, Bitmap image, int alignment, Rect dirty)
    {
    	int x = point.getX();
    	int y = point.getY();
    	
    	// Writes the shared tempPoint, which the overload it calls reads.
    	tempPoint.set(AnchorAlignment.alignX(x, imagePart.getWidth(), alignment), AnchorAlignment.alignY(y, imagePart.getHeight(), alignment));
    	
    	drawImagePart(canvas, tempPoint, imagePart, image, dirty);
    }
    
    public static void drawImagePart(Canvas canvas, Point point, Rect part, Bitmap image, Rect dirty)
    {
    	tempRect.set(point.getX(), point.getY(), part.getWidth(), part.getHeight());
    	if (tempRect.doesIntersect(dirty))
    	{
    		tempRect.intersect(dirty);
    		
    		// The source is the part's origin plus how far the clip moved from point. A part at
    		// (32,0) drawn at (10,10) and clipped to start at (15,10) copies from source x 37.
    		localRect.set(part.getX() + tempRect.x - point.getX(), part.getY() + tempRect.y - point.getY(), part.getX() + tempRect.x - point.getX() + tempRect.w, part.getY() + tempRect.y - point.getY() + tempRect.h);
    		globalRect.set(tempRect.x, tempRect.y, tempRect.x + tempRect.w, tempRect.y + tempRect.h);
            
            canvas.drawBitmap(image, localRect, globalRect, paint);
    	}
    }
    
    /**
     * Draws a part of an image at point. You pass in an integer array of { x, y, width, height } for the part
     * of the image you want to get drawn.
     * @param canvas Canvas to draw the image on
     * @param point The point that the top-left corner of the image part will get drawn at
     * @param imagePart Part of the image to get drawn
     * @param image Image to get part of
     */
    public static void drawImagePart(Canvas canvas, Point point, int[] imagePart, Bitmap image)
    {
    	drawImagePart(canvas, point, new Rect.Int(imagePart[0], imagePart[1], imagePart[2], imagePart[3]), image);
    }
    
    public static void drawImagePart(Canvas canvas, Point point, int[] imagePart, Bitmap image, Rect dirty)
    {
    	drawImagePart(canvas, point, new Rect.Int(imagePart[0], imagePart[1], imagePart[2], imagePart[3]), image, dirty);
    }
    
    public static void drawImagePart(Canvas canvas, Point point, int[] imagePart, String imageName)
    {
    	drawImagePart(canvas, point, imagePart, getImage(imageName));
    }
    
    public static void drawImagePart(Canvas canvas, Point point, int[] imagePart, String imageName, Rect dirty)
    {
    	drawImagePart(canvas, point, imagePart, getImage(imageName), dirty);
    }
    
    private static Bitmap getBitmap(String filename) {
    	Resources res = ConcreteApplication.getConcreteApplication().getApplicationContext().getResources();
        return BitmapFactory.decodeResource(res, res.getIdentifier(filename, "drawable", ConcreteApplication.getConcreteApplication().getPackage()), bitmapOptions);
    }
    
    public static Bitmap getBitmapNoCache(String filename)
    {
        return getBitmap(getUniqueName(filename));
    }
    
    /**
     * Cached under the resolved name. A load exception is logged and null returned; nothing is
     * stored, so the next call tries again.
     */
    public static Bitmap getImage(String imageName)
    {
    	String uniqueName = getUniqueName(imageName);
    	Bitmap bitmap = (Bitmap)(bitmaps.get(uniqueName));
    	if (bitmap == null)
    	{
    		try
    		{
                bitmap = getBitmap(uniqueName);
				bitmaps.put(uniqueName, bitmap);
			}
    		catch (Exception e)
    		{
                System.err.println("Error getting image " + imageName + " : " + e);
			}
    	}
    	return bitmap;
    }
    /**
     * Skips the layout name map: the name, less a leading '/', is both the cache key and the
     * resource name. fileName must be non-empty.
     */
    public synchronized static Bitmap getImageFromFile(String fileName)
    {
        if (fileName.charAt(0) == '/')
            fileName = fileName.substring(1);
        
        Bitmap image = (Bitmap)bitmaps.get(fileName);
        if(image == null)
        {
            try
            {
                image = getBitmap(fileName);
                bitmaps.put(fileName, image);
            }
            catch(Exception e)
            {
                System.err.println("Error getting image " + fileName + " : " + e);
            }
        }
        return image;
    }

    public static Bitmap getImageIfLoaded(String imageName)
    {
        return (Bitmap)(bitmaps.get(getUniqueName(imageName)));
    }
    
    public static LayoutDictionary getImageMetadata(String imageName)
    {
        return bitmapMetadata.getDictionary(imageName);
    }
    
    private static String getUniqueName(String name) {
    	String uniqueName = (String)(bitmapNames.get(name));
    	if (uniqueName == null)
    	{
    		System.err.println("Unknown image name: " + name + ". Not defined in layout. Probably won't be found when we try to load it, either.");
    		uniqueName = name;
    	}
    	// Resource names carry no extension, so "a.png" becomes "a". Every name must contain a
    	// '.', or substring throws.
    	return uniqueName.substring(0, uniqueName.lastIndexOf('.'));
    }
    
    public static void initStatics()
    {
    	bitmapOptions = new BitmapFactory.Options();
    	// Decodes at the stored pixel size rather than scaling for screen density.
    	bitmapOptions.inScaled = false;
    	bitmapNames = null;
    	bitmaps = new WeakHashtable();
    	paint = new Paint();
    	tempRect = new Rect.Int(0, 0, 0, 0);
    	tempPoint = new Point.Int(0, 0);
    	globalRect = new android.graphics.Rect(0, 0, 0, 0);
    	localRect = new android.graphics.Rect(0, 0, 0, 0);
    	
    	relayout();
    	Layout.getDefaultLayout().addLayoutListener(new Layout.LayoutListener() {

			public void layoutChanged(LayoutDictionary dict)
			{
				relayout();
			}
    		
    	});
    }
    
    /**
     * Reloads both maps together when the layout changes.
     */
    private static synchronized void relayout() {
    	bitmapNames = Layout.getUniversalFileMap();
    	bitmapMetadata = Layout.getUniversalMetadataMap();
    }
}
