import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/* Starts the MIDlet as the emulator does, without a window, and presses its keys. */
class Game
{
	static GameScreen start(String locale)
	{
		System.setProperty("microedition.locale", locale);
		Headless.main(new String[]{"--usesystemclassloader", "AquaRush2d"});
		// The screen is read from the static field that startApp sets.
		return AquaRush2d.gameScreen;
	}
	
	static void press(int... actions)
	{
		GameScreen game = AquaRush2d.gameScreen;
		for(int action : actions)
			game.keyPressed(game.getKeyCode(action));
	}
	
	static void back()
	{
		// commandAction acts the same for any command, so the Back command stands for all of them.
		AquaRush2d.gameScreen.commandAction(AquaRush2d.gameScreen.backCommand, AquaRush2d.gameScreen);
	}
	
	// Chooses the item that many steps down the current menu
	static void choose(int item)
	{
		// Counts from item 0, where showMenu leaves the selection.
		for(int index = 0; index < item; index++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
	}
}
