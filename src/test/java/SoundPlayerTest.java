/*
 * Drives SoundPlayer and ThreadedSoundPlayer directly, with the title music loaded into two slots,
 * and checks what isPlaying reports after plays, pauses, suspends and cancels. The threaded cases
 * send commands back to back and check that the final state matches the last command sent.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/* SoundPlayer's rules, with the title music loaded twice as two looping sounds. */
public class SoundPlayerTest
{
	static SoundPlayer load(SoundPlayer sound, int[] priorities) throws Exception
	{
		// The third array gives each slot's priority and the fourth its loop setting;
		// loadNextSound is called until it returns 0.
		sound.initSoundSettings(new String[]{"/title.mid", "/title.mid"}, null, priorities, new int[]{0, 0});
		while(sound.loadNextSound() != 0);
		return sound;
	}
	
	@Test
	public void higherPriorityInterruptsLowerDoesNot() throws Exception
	{
		// Slot 0 has priority 1 and slot 1 has priority 0, so starting slot 0 stops slot 1, and
		// starting slot 1 while slot 0 plays is refused.
		SoundPlayer sound = load(new SoundPlayer(), new int[]{1, 0});
		sound.playSound(1, true);
		sound.playSound(0, true);
		assertTrue(sound.isPlaying(0));
		assertFalse(sound.isPlaying(1));
		
		sound.playSound(1, true);
		assertTrue(sound.isPlaying(0));
		assertFalse(sound.isPlaying(1));
		sound.stopAll();
	}
	
	@Test
	public void loopsRestartOnResumeUnlessCancelled() throws Exception
	{
		SoundPlayer sound = load(new SoundPlayer(), new int[]{0, 0});
		sound.playSound(0, true);
		sound.pause();
		assertFalse(sound.isPlaying(0));
		sound.resume();
		assertTrue(sound.isPlaying(0));
		sound.suspend();
		assertFalse(sound.isPlaying(0));
		sound.unsuspend();
		assertTrue(sound.isPlaying(0));
		
		// A cancelled loop stays silent through a later pause and resume.
		sound.cancelSound(0);
		assertFalse(sound.isPlaying(0));
		sound.pause();
		sound.resume();
		assertFalse(sound.isPlaying(0));
	}
	
	@Test
	public void threadedPlayerRunsEveryQueuedCommand() throws Exception
	{
		SoundPlayer sound = load(new ThreadedSoundPlayer(), new int[]{0, 0});
		sound.playSound(0, true);
		for(int round = 0; round < 500; round++)
		{
			// Give the idle sound thread time to spin before each command
			Thread.sleep(1);
			sound.pause();
			assertFalse(sound.isPlaying(0));
			sound.resume();
			assertTrue(sound.isPlaying(0));
		}
	}
	
	@Test
	public void soundsPlayWithoutPrioritiesOrLoopCounts() throws Exception
	{
		SoundPlayer sound = new SoundPlayer();
		// Null priority and loop arrays are accepted, and a newer play stops the older one.
		sound.initSoundSettings(new String[]{"/title.mid", "/title.mid"}, null, null, null);
		while(sound.loadNextSound() != 0);
		sound.playSound(1, true);
		assertTrue(sound.isPlaying(1));
		sound.playSound(0, true);
		assertTrue(sound.isPlaying(0));
		assertFalse(sound.isPlaying(1));
	}
	
	@Test
	public void threadedPlayerKeepsOrderOfCommandsQueuedBackToBack() throws Exception
	{
		SoundPlayer sound = load(new ThreadedSoundPlayer(), new int[]{0, 0});
		sound.playSound(0, true);
		
		// More commands than the queue holds, as a pause right after each start would queue them
		for(int round = 0; round < 100; round++)
		{
			sound.unsuspend();
			sound.suspend();
		}
		// The last command queued was suspend, so nothing plays until one more unsuspend.
		assertFalse(sound.isPlaying(0));
		sound.unsuspend();
		assertTrue(sound.isPlaying(0));
	}
	
	@Test
	public void badSettingsThrow() throws Exception
	{
		try
		{
			// A priorities array that is shorter than the resource list is rejected.
			new SoundPlayer().initSoundSettings(new String[]{"/title.mid", "/title.mid"}, null, new int[]{0}, null);
			fail("mismatched arrays accepted");
		}
		catch(IllegalArgumentException e)
		{
		}
		
		SoundPlayer sound = new SoundPlayer();
		sound.initSoundSettings(new String[]{"/title.ogg"}, null, new int[]{0}, new int[]{0});
		try
		{
			sound.loadNextSound();
			fail("unsupported type loaded");
		}
		catch(Exception e)
		{
			// An unsupported type fails on loading, not during initSoundSettings, and the message
			// names the extension.
			assertTrue(e.getMessage().indexOf(".ogg") != -1);
		}
	}
}
