/*
 * Holds each menu's header and item list, selected by the shared menuIndex, and measures how wide
 * the current menu must be in a given font; allocateMenus must run before any menu is filled or
 * measured.
 */
import javax.microedition.lcdui.Font;

public class MenuText
{
	public static String[] headers;
	public static String menuItems[][];
	public static byte menuIndex;
	public static byte[] menuSizes;
	
	public static void allocateMenus(int numberOfMenus)
	{
		headers = new String[numberOfMenus];
		menuItems = new String[numberOfMenus][];
	}
	
	public static int maxItemWidth(Font cmpFont)
	{
		int width, index;
		String[] items;
		
		width = 0;
		if((items = menuItems[menuIndex]) != null)
		{
			for(index = items.length - 1; index >= 0; index--)
			{
				if(items[index] == null)
					continue;
				
				int itemWidth = cmpFont.stringWidth(items[index]);
				if(itemWidth > width)
					width = itemWidth;
			}
			
			// Each item gets 36 extra pixels; a menu without an item list yields 0, and null items
			// are skipped.
			width += 36;
		}
		
		return width;
	}
	
	public static int maxWidth(Font cmpFont)
	{
		int width;
		
		width = maxItemWidth(cmpFont);
		if(headers[menuIndex] != null)
		{
			// The header is compared without that 36-pixel margin.
			int headerWidth = cmpFont.stringWidth(headers[menuIndex]);
			if(headerWidth > width) width = headerWidth;
		}
		
		return width;
	}
}
