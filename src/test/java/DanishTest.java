import static org.junit.Assert.*;

import org.junit.Test;

/* The game started on a Danish phone, then quit from its title menu. */
public class DanishTest
{
	@Test
	public void startsInDanishAndQuits() throws Exception
	{
		// A Danish locale shows Danish menus whose language item offers "EN".
		GameScreen game = Game.start("da");
		assertEquals(100, game.loadProgress);
		assertArrayEquals(new String[]{"Nyt spil", "Rangliste", "Indstillinger", "Hjælp", "Om spillet", "EN"}, MenuText.menuItems[0]);
		assertEquals("Fortsæt", MenuText.menuItems[2][0]);
		assertEquals("Mål", Localizer.headingLines[0]);
		// The title music starts with the title menu.
		assertTrue(game.soundPlayer.isPlaying(0));
		
		// BACK on the title quits: the music stops and the sound thread ends
		Game.back();
		assertTrue(GameScreen.quitRequested);
		assertFalse(game.soundPlayer.isPlaying(0));
		// Waits up to 100 * 20 ms = 2 s for the sound thread to leave run.
		for(int wait = 0; wait < 100 && soundThreadRuns(); wait++)
			Thread.sleep(20);
		assertFalse(soundThreadRuns());
	}
	
	static boolean soundThreadRuns()
	{
		// The thread counts as running while any stack holds ThreadedSoundPlayer.run.
		for(StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for(StackTraceElement frame : stack)
				if(frame.getClassName().equals("ThreadedSoundPlayer") && frame.getMethodName().equals("run"))
					return true;
		return false;
	}
}
