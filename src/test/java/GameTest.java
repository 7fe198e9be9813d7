import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* The game as a player meets it, started in English. */
public class GameTest
{
	/**
	 * One game is shared by all tests, so a test's state carries into the next unless title resets
	 * it.
	 */
	static GameScreen game;
	
	@BeforeClass
	public static void start()
	{
		game = Game.start("en");
	}
	
	@Before
	public void title()
	{
		// Every test begins on the English title menu
		game.localize("en");
		game.showMenu(0);
	}
	
	@Test
	public void startShowsTheTitleMenu()
	{
		assertEquals(100, game.loadProgress);
		assertEquals(0, MenuText.menuIndex);
		assertEquals("Aqua Rush 2D", MenuText.headers[0]);
		assertArrayEquals(new String[]{"New game", "Ranking", "Options", "Help", "About", "DA"}, MenuText.menuItems[0]);
		assertEquals("Back", game.backCommand.getLabel());
	}
	
	@Test
	public void lastLineWithoutLineBreakIsRead()
	{
		String[] lines = new String[2];
		// The resource's last line has no line break, so "On" comes only from the step after the
		// read loop.
		game.readLines("/lastline.txt", lines);
		assertArrayEquals(new String[]{"Back", "On"}, lines);
	}
	
	@Test
	public void menusAreNavigatedAndDrawnToTheirWidth()
	{
		// Title -> options -> back to the title
		Game.choose(2);
		assertEquals(3, MenuText.menuIndex);
		// Options items get 36 px for their state text; the box is the wider of that and the
		// header.
		int widest = Math.max(GameScreen.font.stringWidth("Sound"), GameScreen.font.stringWidth("Vibration")) + 36;
		assertEquals(Math.max(widest, GameScreen.font.stringWidth("Options")), MenuText.maxWidth(GameScreen.font));
		Game.back();
		assertEquals(0, MenuText.menuIndex);
		
		// UP from the first item wraps to the last: the language item
		Game.press(Canvas.UP);
		// Six items, so UP from 0 wraps to 5.
		assertEquals(5, game.selected);
		
		// Title -> mode -> play -> pause -> back to title
		game.showMenu(0);
		Game.choose(0);
		assertEquals(1, MenuText.menuIndex);
		// Mode 3 is Endless; Back during play then opens the pause menu, index 2.
		Game.choose(3);
		assertEquals(GameScreen.PLAY, game.screen);
		assertEquals("Endless", MenuText.menuItems[1][game.playMode]);
		Game.back();
		assertEquals(2, MenuText.menuIndex);
		assertEquals("Paused", MenuText.headers[2]);
		
		// Options from the pause menu return to it
		Game.choose(1);
		assertEquals(3, MenuText.menuIndex);
		Game.back();
		assertEquals(2, MenuText.menuIndex);
		// The pause menu's fourth item goes back to the title.
		Game.choose(3);
		assertEquals(0, MenuText.menuIndex);
		assertEquals(GameScreen.MENU, game.screen);
	}
	
	@Test
	public void languageItemSwitchesTheMenus()
	{
		// Choosing the language item twice goes da and back to en through the override pairs.
		Game.choose(5);
		assertEquals("da", game.localizer.getLanguage());
		assertEquals(0, MenuText.menuIndex);
		assertArrayEquals(new String[]{"Nyt spil", "Rangliste", "Indstillinger", "Hjælp", "Om spillet", "EN"}, MenuText.menuItems[0]);
		assertEquals("Spiltype", MenuText.headers[1]);
		assertEquals("Tilbage", game.backCommand.getLabel());
		
		Game.choose(5);
		assertEquals("Options", MenuText.menuItems[0][2]);
	}
	
	@Test
	public void helpShowsTheWrappedTextAndScrolls()
	{
		Game.choose(3);
		assertEquals(GameScreen.HELP, game.screen);
		assertTrue(GameScreen.helpText.length > 20);
		// helpText keeps the %C% marker; only render strips it.
		assertEquals("%C%Good luck!", GameScreen.helpText[GameScreen.helpText.length - 1]);
		assertArrayEquals(new String[]{"Goal", "Keys", "Modes", "Points"}, Localizer.headingLines);
		for(int index = 0; index < GameScreen.helpText.length; index++)
			assertTrue(GameScreen.font.stringWidth(GameScreen.helpText[index]) <= 126);
		
		// Scrolling stops at the top and the last line
		Game.press(Canvas.UP);
		assertEquals(0, game.helpTop);
		// 40 presses reach the end only while help has at most 41 lines.
		for(int index = 0; index < 40; index++)
			Game.press(Canvas.DOWN);
		assertEquals(GameScreen.helpText.length - 1, game.helpTop);
		
		Game.back();
		assertEquals(GameScreen.MENU, game.screen);
		assertEquals(0, MenuText.menuIndex);
	}
	
	@Test
	public void titleMusicFollowsTheOptionsAndPauses()
	{
		ThreadedSoundPlayer sound = game.soundPlayer;
		assertTrue(sound.isPlaying(0));
		
		// Sound off stops it, on brings it back
		Game.choose(2);
		Game.press(Canvas.FIRE);
		assertFalse(sound.isPlaying(0));
		Game.press(Canvas.FIRE);
		assertTrue(sound.isPlaying(0));
		
		// The MIDlet's pause stops it, its start after a pause restarts it
		game.midlet.pauseApp();
		assertFalse(sound.isPlaying(0));
		game.midlet.startApp();
		assertTrue(sound.isPlaying(0));
		
		// Play has no music, and Sound on during play doesn't bring it back
		Game.back();
		// Title, mode menu, then the first mode: play cancels the music.
		Game.choose(0);
		Game.choose(0);
		assertFalse(sound.isPlaying(0));
		Game.back();
		Game.choose(1);
		// Sound off then on again: resume doesn't restart a cancelled sound.
		Game.press(Canvas.FIRE, Canvas.FIRE);
		assertFalse(sound.isPlaying(0));
		
		// Back to title starts it again
		Game.back();
		// The pause menu's fourth item shows the title, which plays the music again.
		Game.choose(3);
		assertTrue(sound.isPlaying(0));
	}
}
