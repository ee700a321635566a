/*
 * Converts between Android bitmap pixels, color strings and packed int arrays. Bitmap readers copy
 * every pixel with getPixels into a row-major array and return null if that call throws. The text
 * parsers nest: parsePoints splits on commas and calls parsePoint, which splits on '|' and hands
 * its third field to parseRange, which splits on '-' and calls parseColor. Any color that fails to
 * parse becomes 0, so 0 stands for both black and bad input.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils
{
    //以第一个颜色不等于color的像素为锚点，记录其余像素相对锚点的偏移和颜色
    public static LocatedCode floodFillRegion(Bitmap bmp, int color, float similar)
    {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixelArray = new int[w * h];
        LocatedCode anchor = new LocatedCode();
        try
        {
            bmp.getPixels(pixelArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        }
        catch (Exception e)
        {
            return null;
        }
        int x = 0, y = 0, ax = 0, ay = 0;
        int[][] offsetClrs = new int[pixelArray.length][];
        // Scans in row-major order and skips pixels equal to color. The first other pixel becomes
        // the anchor, of which only the RGB is kept. Each later one stores {dx, dy, argb, 0} at
        // its own index, so the anchor and matching slots stay null. Example with w = 3: an anchor
        // at i = 2 is (2,0), and pixel i = 4 is (1,1), so it gets offset (-1,1). If every pixel
        // matches, rgb stays null.
        for(int i = 0; i < pixelArray.length; i++)
        {
            int rgb = pixelArray[i];
            if(rgb == color)
            {
                pixelArray[i] = 0;//找到相同的颜色
                continue;
            }
            x = i % w;
            y = i / w;
            if(anchor.rgb == null)
            {
				anchor.rgb = toRgb(pixelArray[i]);
                ax = x;
                ay = y;
            }
            else
            {
				offsetClrs[i] = new int[]{x - ax, y - ay, pixelArray[i], 0};
            }
        }
        anchor.offsets = offsetClrs;

        return anchor;
    }

	public static int[] toRgb(int rgb)
	{
		// Alpha is dropped, so 0xFF336699 gives {51, 102, 153}.
		int r = (rgb & 0x00ff0000) >> 16;
		int g = (rgb & 0x0000ff00) >> 8;
		int b = (rgb & 0x000000ff);
		return new int[]{r, g, b};
	}

    //解析颜色范围，例如：#111111-#222222
    public static int[] parseRange(String s)
    {
        // Null or empty input gives {0, 0}, and a single color with no '-' leaves the second entry
        // 0.
        int[] rs = new int[2];
        if(s == null || s.length() <= 0)
        {
            return rs;
        }

        String[] rss = s.split("-");
        int v1 = 0x0, v2 = 0x0;
        if(rss.length >= 1)
        {
            v1 = parseColor(rss[0]);
        }
        if(rss.length >= 2)
        {
            v2 = parseColor(rss[1]);
        }

        rs[0] = v1;
        rs[1] = v2;
        return rs;
    }
    
    /**
		* 获取二维数组bmp 
		* @param bmp 指定Bitmap对象
	   */
	public static int[][] toPixelRows(Bitmap bmp){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		int[] pixelArray = new int[w * h];
		
		int[][] pixels = new int[h][];
		
		long time = System.currentTimeMillis();
		
		try
		{
			bmp.getPixels(pixelArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		}
		catch (Exception e)
		{
			return null;
		}
		time = System.currentTimeMillis();
		
		// Each row gets its own copy of w pixels, so the result is indexed as pixels[y][x].
		for(int i = 0; i < h; i++)
		{
			int[] row = new int[w];
			System.arraycopy(pixelArray, i * w,row, 0, w);
			pixels[i] = row;
		}
		
		return pixels;
	}
	

    
    public static int[] parsePoint(String s)
    {
        if(s == null)
        {
            return null;
        }
        String[] ss = s.split("\\|");
        // Anything other than exactly x, y and a range yields null, as do non-integer coordinates.
        if(ss.length != 3)
        {
            return null;
        }
        // The layout is {x, y, low, high}, so "79|12|#111111-#222222" gives {79, 12, 0xFF111111,
        // 0xFF222222}.
        int[] point = {0,0,0,0};
        try
        {
           point[0] = Integer.parseInt(ss[0]);
           point[1] = Integer.parseInt(ss[1]);
        }
        catch (Exception e)
        {
            return null;
        }

        int[] range = parseRange(ss[2]);
        point[2] = range[0];
        point[3] = range[1];
        return point;
    }
    
	public static int[] parseRanges(String s){
		if (s == null) {
			return null;
		}
		
		int[] rgbs = new int[0];
		String[] regionArray = s.split(",");
		// Every range adds two ints, and the array is regrown by copying, so n ranges give length
		// 2n.
		for(String region : regionArray){
			int[] rgb = parseRange(region);
			if(rgb == null){
				continue;
			}
			int c = rgbs.length;
			int[] rgb_ = new int[rgbs.length + rgb.length];
			System.arraycopy(rgbs, 0, rgb_,0, rgbs.length);
			System.arraycopy(rgb, 0, rgb_, c, rgb.length);
			rgbs = rgb_;
		}
		return rgbs;
	}
    
    /**
		*  获取颜色点阵
		* @param strPoints 颜色点信息，例如：79|12|#111111-#222222,80|13|#111111-#222222
	   */
    public static int[] parsePoints(String strPoints)
    {
        if(strPoints == null)
        {
            return null;
        }

        int[] points = new int[0];
        String[] strItems = strPoints.split(",");
        // Malformed items are skipped, so two valid items give eight ints in input order.
        for(String s : strItems)
        {
            int[] point = parsePoint(s);
            if(point == null)
            {
                continue;
            }
            int c = points.length;
            int[] point_ = new int[ points.length +  point.length];
            System.arraycopy(points, 0, point_, 0, points.length);
            System.arraycopy(point, 0, point_, c, point.length);
            points = point_;
        }
        
        return points;
    }

    public static int parseColor(String s)
    {
		Exception e;
		// Black written as "#000000" or "0x000000" returns 0 directly instead of the opaque value
		// 0xFF000000.
		if(s != null && !"0x000000".equalsIgnoreCase(s) && !"#000000".equalsIgnoreCase(s))
		{
			if(s.startsWith("#"))
			{//#000000
				try
				{
					return Color.parseColor(s);
				}
				catch(Exception e2)
				{
					e = e2;
				}
			}
			else if(s.startsWith("0x"))
			{//0x000000
				// The "0x" prefix is rewritten to "#", so "0x336699" parses as 0xFF336699. A parse
				// failure prints the stack trace and returns 0.
				String rgb = s.replace("0x", "#");
				try
				{
					return Color.parseColor(rgb);
				}
				catch(Exception e2)
				{
					e = e2;
				}
			}
			else if(s.startsWith("0X"))
			{
				try
				{
					//0X000000
					String rgb = s.replace("0X", "#");
					return Color.parseColor(rgb);
				}
				catch(Exception e2)
				{
					e = e2;
				}
			}
			else
			{
				return 0;
			}
			e.printStackTrace();
		}
		return 0;
    }
	
	public static String formatColor(int rgb)
	{
		// The output is lowercase hex without alpha: 0xFF336699 gives "#336699".
		int r = (rgb & 0x00ff0000) >> 16;
		int g = (rgb & 0x0000ff00) >> 8;
		int b = (rgb & 0x000000ff);
		String rs = String.format("%02x", r);
		rs += String.format("%02x", g);
		rs += String.format("%02x", b);
		return "#"+ rs;
	}

}
