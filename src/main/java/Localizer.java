import java.io.InputStream;
import java.util.Hashtable;

public class Localizer
{
	protected String language = null;
	protected String variant = null;
	
	public String getLanguage() { return language; }
	
	static public String[] localStrings;
	
	public static String[] headingLines;
	public static byte wrappedLineCount;
	public static byte headingCount;
	public static byte[] headingIndexes;

	/**
	 * Two passes over the same text. With record false it only counts wrapped lines into
	 * wrappedLineCount and headings into headingCount. With record true it fills arrays sized from
	 * those counts, so both passes must make the same wrap decisions.
	 */
	static String[] wrapText(boolean record, String input)
	{
		int lineEnd, lineStart, wordEnd, wordStart;
		boolean wrap, iconIndent;
		String line, word, lineBuffer;
		
		lineEnd = 0;
		// The byte count is masked so it reads as 0-255.
		String[] output = new String[wrappedLineCount & 0xff];
		int headingIX = 0;
		int outputIX = 0;
		
		while(lineEnd < input.length() - 1)
		{
			iconIndent = false;
			wrap = false;
			
			lineStart = lineEnd;
			
			// Extract the next line and check its markers
			lineEnd = input.indexOf('\n', lineEnd);
			// Every line, the last one included, must end in '\n'. The newline stays in line,
			// which is why the word loops stop one short of its length.
			line = input.substring(lineStart, ++lineEnd);
			// The line now starts with a space, so a %C% or %L% after %I% is not recognised.
			if(line.startsWith("%I%"))
				line = " " + input.substring(lineStart + 3, lineEnd);
			// The %C% marker is put back on every wrapped line this entry produces.
			if(line.startsWith("%C%"))
			{
				line = input.substring(lineStart + 3, lineEnd);
				wrap = true;
			}
			if(line.startsWith("%L%"))
			{
				// This line starts a heading
				iconIndent = true;
				// The heading text runs from after %L% up to the next %R%, which must exist.
				int pos = input.indexOf("%R%", lineStart + 3);
				
				// Add the heading line to the heading arrays
				if(record)
				{
					// Record the heading and the index of the output line it belongs to
					headingLines[headingIX] = input.substring(lineStart + 3, pos);
					// outputIX is the index of the first output line of this entry.
					headingIndexes[headingIX++] = (byte)outputIX;
				}
				else
					// Otherwise add one to the counter
					headingCount++;
				
				// Cut the heading marks from the line
				line = "            " + input.substring(pos + 3, lineEnd);
			}

			// Split the line into words
			wordEnd = 0;
			// Only continuation lines lose their leading space, so the first line keeps, for
			// example, the space from %I%.
			boolean firstLine = true;
			lineBuffer = "";
			while(wordEnd < line.length() - 1)
			{
				// wordStart sits on the space that ended the previous word, so each word carries
				// its leading spaces.
				wordStart = wordEnd;
				wordEnd = wordStart + 1;
				
				// Skip initial word-splitting characters
				while(wordEnd < line.length() - 1)
				{
					if(!line.substring(wordEnd, wordEnd + 1).equals(" "))
					{
						wordEnd++;
						break;
					}
					wordEnd++;
				}
				
				// Extend to the end of the word
				while(wordEnd < line.length() - 1
						&& !(line.substring(wordEnd, wordEnd + 1).equals(" ")))
					wordEnd++;
				
				// Create a word of the extracted characters
				word = line.substring(wordStart, wordEnd);
				// 126 is the pixel width a wrapped line may take in GameScreen.font.
				if(GameScreen.font.stringWidth(lineBuffer + word) > 126)
				{
					// The line is full; emit it and start a new one with this word
					if(record)
					{
						// Remove the leading space added at the start of the subsequent lines
						if(lineBuffer.startsWith(" ")
								&& !firstLine)
						{
							// Remove the leading space
							if(!iconIndent)
								lineBuffer = lineBuffer.substring(1);
							
							// If we are indenting under icons
							if(iconIndent
									&& lineBuffer.startsWith("             "))
							{
								// The 12-space indent plus the word's own space makes 13; dropping
								// one leaves exactly 12.
								lineBuffer = lineBuffer.substring(1);
							}
						}
						
						if(wrap)
							lineBuffer = "%C%" + lineBuffer;
						output[outputIX++] = lineBuffer;
					}
					else
						wrappedLineCount++;

					// Set current word
					firstLine = false;
					lineBuffer = (iconIndent? "            " + word : word);
				}
				else
					lineBuffer += word;
			}
			
			// Check the last line for irregularities
			if(record)
			{
				// Same trimming for the last, partial line of the entry.
				if(lineBuffer.startsWith(" ")
						&& !firstLine)
				{
					// Remove the leading space
					if(!iconIndent)
						lineBuffer = lineBuffer.substring(1);
					
					// If we are indenting under icons
					if(iconIndent
							&& lineBuffer.startsWith("             "))
					{
						lineBuffer = lineBuffer.substring(1);
					}
				}
				if(wrap)
					lineBuffer = "%C%" + lineBuffer;
				output[outputIX++] = lineBuffer;
			}
			else
				wrappedLineCount++;
		}
		
		line = null;
		word = null;
		lineBuffer = null;

		return (record)? output : null;
	}
	
	static String[] wrapLines(String input)
	{
		// Count and find heading lines and wrapped lines
		wrappedLineCount = 0;
		headingCount = 0;
		
		// Nothing to wrap
		if(input == null)
			return null;
		
		wrapText(false, input);
		
		// Initialize the heading line arrays
		headingLines = new String[headingCount & 0xff];
		headingIndexes = new byte[headingCount & 0xff];
		
		return wrapText(true, input);
	}
	
	Hashtable translations;
	
	/**
	 * Tries key_language_variant, then key_language, then the bare key, and returns null when none
	 * exists. It only works until the constructor drops translations.
	 */
	String translate(String key)
	{
		Object value;
		
		if((value = translations.get(key + "_" + language + "_" + variant)) != null)
			return (String)value;
		if((value = translations.get(key + "_" + language)) != null)
			return (String)value;
		else
			return (String)translations.get(key);
	}
	
	/**
	 * Reads /local.txt as key=value lines. If the resource is absent or a read fails, parsing
	 * stops and keeps the entries read so far.
	 */
	void loadTranslations()
	{
		int c;
		int lastNonSpace, equals;
		StringBuffer b;
		
		translations = new Hashtable();
		
		try
		{
			InputStream i = getClass().getResourceAsStream("/local.txt");
			b = new StringBuffer();
			lastNonSpace = equals = -1;
			do
			{
				// Read in a character
				c = i.read();
				// Decode two- and three-byte UTF-8 sequences
				if(c > 127)
				{
					int high;
					// A lead byte 1110xxxx takes two continuation bytes; any other byte above 127
					// is treated as a two-byte lead. Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C
					// = 0x20AC.
					if((c & 0xf0) == 0xe0)
						high = (c & 0xf) << 12 | (i.read() & 0x3f) << 6;
					else
						high = (c & 0x1f) << 6;
					c = high | i.read() & 0x3f;
				}
				
				// End of file counts as a line end, so a last line without '\n' is still stored.
				if(c != -1 && c != '\n')
				{
					switch(c)
					{
					// Spaces right after '=' or after a continuation newline are dropped. Trailing
					// ones, such as the '\r' of CRLF, are cut by setLength(lastNonSpace + 1).
					case ' ':
					case '\t':
					case '\r':
						// Keep whitespace only inside a value
						if(b.length() > 0 && lastNonSpace > equals && b.charAt(lastNonSpace) != '\n')
							b.append((char)c);
						// In a do-while, continue jumps to the c != -1 test, so no line-end
						// handling runs here.
						continue;
						
					case '#':
					case '!':
						// '#' and '!' start a comment only at a line start; elsewhere they are
						// ordinary characters.
						if(b.length() != 0 && b.charAt(lastNonSpace) != '\n')
						{
							lastNonSpace = b.length();
							b.append((char)c);
							continue;
						}
						
						// Skip entire comment
						while((c = i.read()) != -1
								&& c != '\n');
						continue;
						
					case '=':
						// Only the first '=' splits; later ones stay in the value.
						if(equals == -1)
							equals = b.length();
						break;
					}
					lastNonSpace = b.length();
					b.append((char)c);
				}
				// A trailing backslash continues the value on the next line
				else if(lastNonSpace >= 0 && equals >= 0 && b.charAt(lastNonSpace) == '\\')
				{
					// Insert a newline
					b.setCharAt(lastNonSpace, '\n');
					b.setLength(lastNonSpace + 1);
				}
				// Reset if line doesn't contain data, or resolve keyword
				else if(equals == -1)
				{
					lastNonSpace = -1;
					b.setLength(0);
				}
				else
				{
					b.setLength(lastNonSpace + 1);
					String all = b.toString();
					String key = all.substring(0, equals).trim();
					int underscore;
					
					// Skip keys with a locale suffix that does not match
					if((underscore = key.indexOf('_')) != -1)
					{
						String suffix = key.substring(underscore + 1);
						if(!suffix.equals(language + "_" + variant)
								&& !suffix.equals(language))
						{
							lastNonSpace = -1;
							equals = -1;
							b.setLength(0);
							continue;
						}
					}
					
					String translation = all.substring(equals + 1);
					translations.put(key, translation);
					
					lastNonSpace = -1;
					equals = -1;
					b.setLength(0);
				}
			}
			while(c != -1);
			i.close();
		}
		catch(Exception e) 
		{
		}
	}
	
	/**
	 * en-US gives language en and variant US. For zh-Hant-TW the variant is the part after the
	 * second dash, TW. Without a dash the string is used unchanged, not lowercased.
	 */
	public Localizer(String localeString)
	{
		// Initialize the progress indicator
		AquaRush2d.gameScreen.loadProgress = 0;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		// Set locale (as in en-US or da for English in the US and Danish respectively)
		int variantPosition = localeString.indexOf('-');
		if(variantPosition != -1)
		{
			language = localeString.substring(0, variantPosition).toLowerCase();
			
			String rest = localeString.substring(variantPosition + 1);
			variantPosition = rest.indexOf('-');
			if(variantPosition == -1)
				variant = rest;
			else
				variant = rest.substring(variantPosition + 1);
		}
		else
			language = localeString;
		
		AquaRush2d.gameScreen.loadProgress = 10;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		loadTranslations();

		AquaRush2d.gameScreen.loadProgress = 20;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		// Load in game interface strings from /loca.txt
		localStrings = new String[42];
		// Each of the 42 keys is replaced by its translation, or by null when no entry exists.
		AquaRush2d.gameScreen.readLines("/loca.txt", localStrings);
		for(int index = localStrings.length - 1; index >= 0; index--)
			localStrings[index] = translate(localStrings[index]);
		
		AquaRush2d.gameScreen.loadProgress = 30;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();

		// allocateMenus must already have created at least four menus.
		MenuText.headers[0] = translate("TitleH");
		MenuText.headers[1] = translate("ModeH");
		MenuText.headers[2] = translate("PauseH");
		MenuText.headers[3] = translate("OptinH");
		
		AquaRush2d.gameScreen.loadProgress = 40;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		String overrideLanguage;
		// A language found in localeOverrides adds a sixth title item, shown in upper case.
		if((overrideLanguage = OverrideLookup.find(AquaRush2d.gameScreen.localeOverrides, language)) != null)
		{
			overrideLanguage = overrideLanguage.toUpperCase();
			MenuText.menuItems[0] = new String[]{
					translate("NewGame"),
					translate("Ranking"),
					translate("Options"),
					translate("Help"),
					translate("About"),
					overrideLanguage
					};
		}
		else
			MenuText.menuItems[0] = new String[]{
					translate("NewGame"),
					translate("Ranking"),
					translate("Options"),
					translate("Help"),
					translate("About")
					};
		
		AquaRush2d.gameScreen.loadProgress = 50;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		MenuText.menuItems[1] = new String[]{
				translate("Prct"),
				translate("Basc"),
				translate("Expr"),
				translate("Endl")
				};
		
		AquaRush2d.gameScreen.loadProgress = 60;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		MenuText.menuItems[2] = new String[]{
				translate("Resume"),
				translate("Options"),
				translate("Help"),
				translate("BackToTitle"),
				translate("EndGame")
				};
		
		AquaRush2d.gameScreen.loadProgress = 70;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		MenuText.menuItems[3] = new String[]{
				translate("Sound"),
				translate("Vibration")
				};

		AquaRush2d.gameScreen.loadProgress = 80;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();

		GameScreen.helpText = wrapLines(translate("HelpText"));

		AquaRush2d.gameScreen.loadProgress = 100;
		AquaRush2d.gameScreen.renderLoading();
		AquaRush2d.gameScreen.flushGraphics();
		
		// translate cannot be used after this point.
		translations = null;
	}
}
