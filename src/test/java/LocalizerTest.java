/*
 * Checks that building a Localizer rewrites the shared static menu and string tables for a locale,
 * and that wrapLines splits marked help text into lines that fit a 126-pixel column.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* Localizer's rules: locale suffixes and the help text's wrapping. */
public class LocalizerTest
{
	@BeforeClass
	public static void start()
	{
		Game.start("en");
	}
	
	@Test
	public void localeVariantWinsOverLanguage()
	{
		// Each Localizer overwrites the static tables, so every assertion reads what the latest
		// one wrote; en-GB gives the same text as plain en.
		new Localizer("en-US");
		assertEquals("Practice", MenuText.menuItems[1][0]);
		new Localizer("en");
		assertEquals("Practise", MenuText.menuItems[1][0]);
		new Localizer("en-GB");
		assertEquals("Practise", MenuText.menuItems[1][0]);
		new Localizer("da");
		assertEquals("Øvelse", MenuText.menuItems[1][0]);
		assertEquals("Tilbage", Localizer.localStrings[0]);
		assertNull(Localizer.localStrings[41]);
	}
	
	@Test
	public void wrapsLinesToTheColumn()
	{
		// %L% opens a heading ending at %R%, %C% is kept for centring, %I% becomes one leading
		// space, and unmarked lines pass through.
		String[] lines = Localizer.wrapLines("%L%First%R%The water runs through every pipe of the town until it reaches the drain\n"
				+ "%L%Second%R%Short\n"
				+ "%C%Centred\n"
				+ "%I%Indented\n"
				+ "Plain\n");
		
		// The first heading wraps over several lines, each indented for its icon
		int second = Localizer.headingIndexes[1];
		assertTrue(second > 1);
		assertArrayEquals(new String[]{"First", "Second"}, Localizer.headingLines);
		assertEquals(0, Localizer.headingIndexes[0]);
		for(int index = 0; index < second; index++)
		{
			assertTrue(lines[index].startsWith("            "));
			assertTrue(GameScreen.font.stringWidth(lines[index]) <= 126);
		}
		assertEquals("            Short", lines[second]);
		assertEquals("%C%Centred", lines[second + 1]);
		assertEquals(" Indented", lines[second + 2]);
		assertEquals("Plain", lines[second + 3]);
		assertEquals(second + 4, lines.length);
	}
}
