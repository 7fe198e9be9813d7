public class OverrideLookup
{
	/* Finds the language offered instead of a language in a table of pairs
	 * such as {"en", "da", "da", "en"}: each pair is a language and the
	 * language that it offers. Returns null where there is none.
	 */
	public static String find(String[] table, String language)
	{
		// The length - 1 bound skips an unpaired last entry, so an odd-length table is never read
		// past its end.
		for(int index = 0; index < table.length - 1; index += 2)
			if(table[index].equals(language))
				return table[index + 1];
		
		return null;
	}
}
