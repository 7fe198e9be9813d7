import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AquaRush2d extends MIDlet
{
	/**
	 * Set only on the first start; a later startApp finds it non-null and just resumes the sounds.
	 */
	static GameScreen gameScreen;
	
	protected void startApp()
	{
		// Coming back from a pause: resume the sounds
		if(gameScreen != null)
		{
			gameScreen.soundPlayer.unsuspend();
			return;
		}
		
		// Show the screen, then load the texts in the device's language and the sounds
		gameScreen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(gameScreen);
		// The four menus, indexes 0 to 3, must exist before localize, whose Localizer fills them.
		MenuText.allocateMenus(4);
		gameScreen.localize(System.getProperty("microedition.locale"));
		// Must come before showMenu(0), which plays sound 0 through soundPlayer.
		gameScreen.loadSounds();
		
		// Start at the title menu
		gameScreen.showMenu(0);
		gameScreen.render();
	}
	
	protected void pauseApp()
	{
		gameScreen.soundPlayer.suspend();
	}
	
	protected void destroyApp(boolean unconditional)
	{
	}
}
