import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas
	implements CommandListener
{
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static String[] helpText;
	public static volatile boolean quitRequested = false;
	
	// Each language offers the other one on the title menu
	String[] localeOverrides = {"en", "da", "da", "en"};
	
	int loadProgress;
	
	static final int MENU = 0;
	static final int HELP = 1;
	static final int PLAY = 2;
	
	AquaRush2d midlet;
	Localizer localizer;
	ThreadedSoundPlayer soundPlayer;
	Command backCommand;
	
	int screen = MENU;
	int selected;
	int returnMenu;
	int helpTop;
	int playMode;
	boolean soundOn = true;
	boolean vibrationOn = true;
	
	public GameScreen(AquaRush2d midlet)
	{
		// false keeps key events coming to keyPressed rather than suppressing them.
		super(false);
		this.midlet = midlet;
		setCommandListener(this);
	}
	
	void localize(String locale)
	{
		localizer = new Localizer(locale);
		
		// The Back command's label follows the language
		if(backCommand != null)
			removeCommand(backCommand);
		// localStrings[0] is the Back label; the old command is removed first so a language switch
		// leaves only one Back.
		backCommand = new Command(Localizer.localStrings[0], Command.BACK, 1);
		addCommand(backCommand);
	}
	
	void loadSounds()
	{
		soundPlayer = new ThreadedSoundPlayer();
		soundPlayer.game = this;
		
		// The title music loops on the one channel; a sound that fails to load stays silent
		try
		{
			// One sound, index 0, the title music that showMenu plays and play cancels.
			soundPlayer.initSoundSettings(new String[]{"/title.mid"}, null, new int[]{0}, new int[]{0});
			while(soundPlayer.loadNextSound() != 0);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Fills at most lines.length entries and ignores further lines; slots not reached keep their
	 * old value, and any error keeps what was read so far.
	 */
	void readLines(String resource, String[] lines)
	{
		int c, index;
		StringBuffer b = new StringBuffer();
		
		try
		{
			InputStream i = getClass().getResourceAsStream(resource);
			
			// One line of the resource per entry
			index = 0;
			while(index < lines.length && (c = i.read()) != -1)
			{
				if(c == '\n')
				{
					lines[index++] = b.toString();
					b.setLength(0);
				}
				else if(c != '\r')
					b.append((char)c);
			}
			
			// Keep a last line that has no line break
			if(index < lines.length)
				lines[index] = b.toString();
			i.close();
		}
		catch(Exception e)
		{
		}
	}
	
	void renderLoading()
	{
		Graphics g = getGraphics();
		int width = getWidth();
		int y = getHeight() / 2;
		
		// Clear the screen and draw the bar's frame, filled as far as loading has come
		g.setColor(0x003366);
		g.fillRect(0, 0, width, getHeight());
		g.setColor(0xffffff);
		g.drawRect(10, y - 5, width - 21, 10);
		// loadProgress is a percentage of the inner width: a 176-px screen at 50 fills 152 * 50 /
		// 100 = 76 px.
		g.fillRect(12, y - 3, (width - 24) * loadProgress / 100, 7);
	}
	
	void render()
	{
		// A game that has quit is no longer shown
		if(quitRequested)
			return;
		
		Graphics g = getGraphics();
		int width = getWidth();
		int lineHeight = font.getHeight();
		int x, y;
		
		// Clear the screen
		g.setColor(0x003366);
		g.fillRect(0, 0, width, getHeight());
		g.setColor(0xffffff);
		g.setFont(font);
		
		if(screen == PLAY)
		{
			// Play is not part of this code: a blank field with the mode's name
			g.drawString(MenuText.menuItems[1][playMode], width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}
		else if(screen == HELP)
		{
			// The help text in a 126-px column from the top line scrolled to
			x = (width - 126) / 2;
			y = 2;
			int heading = 0;
			for(int index = 0; index < helpText.length; index++)
			{
				// A heading's title is marked in bold above its first line
				if(heading < Localizer.headingIndexes.length && (Localizer.headingIndexes[heading] & 0xff) == index)
				{
					// A heading above helpTop is counted but not drawn, so later headings stay
					// matched to their lines.
					if(index >= helpTop)
					{
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
						g.drawString(Localizer.headingLines[heading], x, y, Graphics.TOP | Graphics.LEFT);
						g.setFont(font);
						y += lineHeight;
					}
					heading++;
				}
				if(index < helpTop)
					continue;
				
				// Centred lines are drawn without their marker
				if(helpText[index].startsWith("%C%"))
					g.drawString(helpText[index].substring(3), width / 2, y, Graphics.TOP | Graphics.HCENTER);
				else
					g.drawString(helpText[index], x, y, Graphics.TOP | Graphics.LEFT);
				y += lineHeight;
			}
		}
		else
		{
			// The header and the items in a box as wide as the widest text
			String[] items = MenuText.menuItems[MenuText.menuIndex];
			int boxWidth = MenuText.maxWidth(font);
			x = (width - boxWidth) / 2;
			// Header plus items, centred: 6 items, 15-px lines and a 208-px screen give y = (208 -
			// 105) / 2 = 51.
			y = (getHeight() - (items.length + 1) * lineHeight) / 2;
			g.drawRect(x - 2, y - 2, boxWidth + 3, (items.length + 1) * lineHeight + 3);
			g.drawString(MenuText.headers[MenuText.menuIndex], width / 2, y, Graphics.TOP | Graphics.HCENTER);
			for(int index = 0; index < items.length; index++)
			{
				y += lineHeight;
				
				// Highlight the chosen item
				if(index == selected)
				{
					// Filled in the text colour, so the item's text is drawn in the background
					// colour and reset to white afterwards.
					g.fillRect(x, y, boxWidth, lineHeight);
					g.setColor(0x003366);
				}
				g.drawString(items[index], x, y, Graphics.TOP | Graphics.LEFT);
				
				// The options' state goes in the room that maxItemWidth leaves
				if(MenuText.menuIndex == 3)
					g.drawString(Localizer.localStrings[(index == 0? soundOn : vibrationOn)? 1 : 2],
							x + boxWidth, y, Graphics.TOP | Graphics.RIGHT);
				g.setColor(0xffffff);
			}
		}
		
		flushGraphics();
	}
	
	void showMenu(int menu)
	{
		screen = MENU;
		MenuText.menuIndex = (byte)menu;
		selected = 0;
		
		// The title music plays whenever the title menu is shown
		if(menu == 0)
			soundPlayer.playSound(0, true);
	}
	
	void open(boolean help)
	{
		// Options and help return to the menu they were opened from
		returnMenu = MenuText.menuIndex;
		if(help)
		{
			screen = HELP;
			helpTop = 0;
		}
		else
			showMenu(3);
	}
	
	void play(int mode)
	{
		screen = PLAY;
		playMode = mode;
		// A cancelled sound is not restarted by resume, so Sound on during play stays silent.
		soundPlayer.cancelSound(0);
	}
	
	void quit()
	{
		// Set before quitting so the render that follows commandAction draws nothing.
		quitRequested = true;
		soundPlayer.stopAll();
		midlet.notifyDestroyed();
	}
	
	void choose()
	{
		switch(MenuText.menuIndex)
		{
		case 0:
			// Title; Ranking and About belong to the game's missing parts
			if(selected == 0)
				showMenu(1);
			else if(selected == 2 || selected == 3)
				open(selected == 3);
			else if(selected == 5)
			{
				// The language item: the title menu again in the language offered
				localize(OverrideLookup.find(localeOverrides, localizer.getLanguage()));
				showMenu(0);
			}
			break;
			
		case 1:
			// Each mode starts play
			play(selected);
			break;
			
		case 2:
			// Pause
			if(selected == 0)
				play(playMode);
			else if(selected == 1 || selected == 2)
				open(selected == 2);
			else if(selected == 3)
			{
				soundPlayer.reset();
				showMenu(0);
			}
			else
				quit();
			break;
			
		case 3:
			// Options
			if(selected == 0)
			{
				soundOn = !soundOn;
				if(soundOn)
					soundPlayer.resume();
				else
					soundPlayer.pause();
			}
			else
			{
				vibrationOn = !vibrationOn;
				if(vibrationOn)
					Display.getDisplay(midlet).vibrate(200);
			}
			break;
		}
	}
	
	protected void keyPressed(int keyCode)
	{
		// Game actions let UP, DOWN and FIRE work whatever the device's key codes.
		int action = getGameAction(keyCode);
		
		if(screen == HELP)
		{
			// Scroll the help text
			if(action == UP && helpTop > 0)
				helpTop--;
			else if(action == DOWN && helpTop < helpText.length - 1)
				helpTop++;
		}
		else if(screen == MENU)
		{
			// Move through the items, or choose one
			int count = MenuText.menuItems[MenuText.menuIndex].length;
			if(action == UP)
				selected = (selected + count - 1) % count;
			else if(action == DOWN)
				selected = (selected + 1) % count;
			else if(action == FIRE)
				choose();
		}
		
		// Redraws after every key, even one that changes nothing.
		render();
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// Back: play pauses, help and options return, pause resumes, the mode menu goes to the title
		if(screen == PLAY)
			showMenu(2);
		else if(screen == HELP || MenuText.menuIndex == 3)
			showMenu(returnMenu);
		else if(MenuText.menuIndex == 2)
			play(playMode);
		else if(MenuText.menuIndex == 1)
			showMenu(0);
		else
			quit();
		
		render();
	}
}
