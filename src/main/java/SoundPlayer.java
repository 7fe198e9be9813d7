import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer
{
	/* Manages a collection of sound files, keeping track of low-level details
	 * like MIME type, channel number, priority and repeat count. Requests for
	 * sounds that were not loaded are ignored.
	 * 
	 * Stopping a sound repeats the stop request until the player no longer
	 * reports itself as started.
	 */
	
	protected String[] soundFiles;
	
	/**
	 * Per-sound arrays, indexed by sound id and as long as soundFiles. A channel is 0 for the
	 * single channel or -1 for one picked at play time. A loop count of 0 loops endlessly.
	 */
	protected int[] channels;
	protected int[] priorities;
	protected int[] loopCounts;
	protected Player[] players;
	protected boolean[] restartOnResume;
	/**
	 * channelSounds holds the id last played on each channel, or -1 for none. channelUsage counts
	 * the sounds bound to each channel.
	 */
	protected int[] channelSounds;
	protected int[] channelUsage;
	
	protected boolean enabled = true;
	protected boolean paused = false;
	protected boolean loopSupported = true;
	
	protected int nextSoundIndex = 0;
	
	public SoundPlayer(boolean enabled, boolean threaded)
	{
		this.enabled = enabled;
	}
	
	public SoundPlayer() 
	{
		enabled = true;
	}
	
	/**
	 * soundFiles must not be null. The fields are set before the length check, so they hold the
	 * new arrays even when it throws. A null channels array puts every sound on a dynamic channel.
	 */
	public void initSoundSettings(String[] soundFiles, int[] channels, int[] priorities, int[] loopCounts) 
	throws IllegalArgumentException 
	{
		boolean reassignment;
		boolean freeChannel;
		int index;
		
		// Copy parameters
		this.soundFiles = soundFiles;
		this.channels = channels;
		this.priorities = priorities;
		this.loopCounts = loopCounts;
		
		// Sanity check the arrays
		if((channels != null && soundFiles.length != channels.length)
				|| (priorities != null && soundFiles.length != priorities.length)
				|| (loopCounts != null && soundFiles.length != loopCounts.length))
			throw new IllegalArgumentException("initSoundSettings: lengths of arrays do not match");
		
		// Initialize data structures
		players = new Player[soundFiles.length];
		restartOnResume = new boolean[soundFiles.length];
		channelSounds = new int[1];
		// Channel loops run from 0 down to 0, that is once: there is a single channel.
		for(index = 0; index >= 0; index--) channelSounds[index] = -1;
		
		// Disable loop-play if loop counts are not available
		if(loopCounts == null) loopSupported = false;
		
		// Count the sounds bound to each channel and note whether any sound needs a dynamic channel
		reassignment = false;
		freeChannel = false;
		if(channels != null)
		{
			channelUsage = new int[1];
			for(index = 0; index >= 0; index--) channelUsage[index] = 0;
			for(index = channels.length - 1; index >= 0; index--)
			{
				// Any channel other than 0 or -1 nulls the file name in the caller's array, so
				// loadNextSound skips that sound.
				if(channels[index] >= 0 && channels[index] < 1)
				{
					// Sound is bound to a channel available on this device
					channelUsage[channels[index]]++;
				}
				else if(channels[index] == -1)
				{
					// Sound gets its channel assigned when played
					reassignment = true;
				}
				else
				{
					// Channel not supported on this device
					soundFiles[index] = null;
				}
			}
			
			// Dynamic assignment needs at least one channel without bound sounds
			for(index = 0; index >= 0; index--)
				if(channelUsage[index] == 0)
				{
					freeChannel = true;
					break;
				}
			// A sound bound to channel 0 plus any -1 sound leaves nothing to assign.
			if(reassignment && !freeChannel)
				throw new IllegalArgumentException("initSoundSettings: dynamic assignment not possible");
		}
	}
	
	/**
	 * Call until it returns 0; each call returns 1 for one sound, loaded or skipped. The index
	 * advances even when the call throws.
	 */
	public int loadNextSound()
	throws Exception
	{
		int index;
		String soundFile, soundType;
		
		// Load a sound if any more need loading
		index = nextSoundIndex++;
		if(index >= soundFiles.length)
		{
			// No more sounds to load
			return 0;
		}
		else if((soundFile = soundFiles[index]) == null)
		{
			// This sound will not be used; denote it as "fake-loaded" and continue
			return 1;
		}
		
		// The extension, matched case-insensitively, picks the MIME type. A file name without '.'
		// makes substring throw.
		soundType = soundFile.substring(soundFile.lastIndexOf('.')).toLowerCase();

		if(soundType.equals(".mid"))
			soundType = "audio/midi";
		else if(soundType.equals(".mmf"))
			soundType = "application/x-smaf";
		else if(soundType.equals(".spf"))
			soundType = "application/x-smaf-phrase";
		else if(soundType.equals(".mp3"))
			soundType = "audio/mpeg";
		else if(soundType.equals(".amr"))
			soundType = "audio/amr";
		else if(soundType.equals(".wav"))
			soundType = "audio/x-wav";
		else if(soundType.equals(".awb"))
			soundType = "audio/amr-wb";
		else
			throw new Exception("loadNextSound: Unsupported sound type: " + soundType);
		
		players[index] = Manager.createPlayer(getClass().getResourceAsStream(soundFile), soundType);
		
		return 1;
	}
	
	/**
	 * id must be a valid sound index. The call is ignored while suspended or when the sound was
	 * not loaded.
	 */
	public void playSound(int id, boolean absolute)
	{
		int channel, minPriorityChannel, voidChannel, index;
		
		if(paused || players[id] == null) return;
		
		channel = (this.channels != null? channels[id] : -1);
		
		// Determine which channel should be used
		if(channel == -1)
		{
			// The order of preference is this sound's last channel, then an idle channel, then the
			// playing channel with the lowest priority.
			minPriorityChannel = -1;
			voidChannel = -1;
			for(index = 0; index >= 0; index--)
			{
				// Skip channels that have sounds bound to them
				if(channelUsage != null && channelUsage[index] != 0) continue;
				
				if(channelSounds[index] == id)
				{
					// This sound was last played on this channel; reuse it
					channel = index;
					break;
				}
				else if(channelSounds[index] != -1
						&& players[channelSounds[index]].getState() == Player.STARTED)
				{
					// Another sound is playing on this channel
					if(priorities == null)
					{
						// No priorities; any playing channel will do
						minPriorityChannel = index;
					}
					else if(minPriorityChannel == -1
							|| priorities[channelSounds[index]] < priorities[channelSounds[minPriorityChannel]])
					{
						// Set channel as priority option
						minPriorityChannel = index;
					}
				}
				else
				{
					// This channel is empty
					voidChannel = index;
				}
			}
			
			// If channel is not yet set, use the void channel; if none, use the minimum priority option
			if(channel == -1)
				channel = (voidChannel != -1? voidChannel : minPriorityChannel);
		}
		
		int prevID = channelSounds[channel];
		try
		{
			// If new sound is lower priority, don't play it
			if(prevID != -1 && players[prevID].getState() == Player.STARTED
					&& priorities != null && priorities[id] < priorities[prevID])
				return;
			
			// Stop previous sound if any
			if(prevID != -1 && id != prevID)
			{
				// Attempt to stop a sound up to 10 times
				for(index = 9; index >= 0; index--)
				{
					try
					{
						do try { players[prevID].stop(); }
						catch(Exception ex) {}
						while(players[prevID].getState() == Player.STARTED);
						
						players[prevID].deallocate();
						restartOnResume[prevID] = false;
						break;
					}
					catch(Exception ex) {}
				}
			}
			
			// Set new sound's start time
			if(absolute)
				try { players[id].setMediaTime(0); }
				catch(Exception ex) {}
			
			// Start playing the sound on the channel
			if(enabled)
			{
				// A loop count of 0 becomes -1 (endless); a count of 1 keeps the player's single
				// play.
				if(loopSupported && loopCounts[id] == 0) players[id].setLoopCount(-1);
				else if(loopSupported && loopCounts[id] > 1) players[id].setLoopCount(loopCounts[id]);
				
				try
				{
					players[id].start();
				}
				catch(Exception ex)
				{
					// Attempt to reset and try again
					try
					{
						do try { players[id].stop(); }
						catch(Exception ex1) {}
						while(players[id].getState() == Player.STARTED);
						
						players[id].deallocate();
						
						// Any further errors just mean that the sound doesn't play
						players[id].start();
					}
					catch(Exception ex1) {}
				}
			}
			
			channelSounds[channel] = id;
			
			// If looping, keep track of this for resume functions
			if(loopSupported && loopCounts[id] == 0)
				restartOnResume[id] = true;
		}
		catch(Exception ex) {}
	}

	/**
	 * Playback needs enabled set and paused clear. Loops restart here only if no suspend is in
	 * effect.
	 */
	public void resume()
	{
		enabled = true;
		
		if(!paused) restartLoops();
	}
	
	public void pause()
	{
		enabled = false;
		
		if(channelSounds == null) return;
		for(int index = 0; index >= 0; index--)
		{
			if(channelSounds[index] == -1)
				continue;
			
			do try
			{
				// Finish current loop
				finishLooping(channelSounds[index]);
				
				players[channelSounds[index]].stop();
			}
			catch(Exception ex) {}
			while(players[channelSounds[index]].getState() == Player.STARTED);
		}
	}
	
	public void suspend()
	{
		paused = true;
		
		if(channelSounds == null) return;
		// When disabled, pause has already stopped the channel.
		if(!enabled) return;
		
		for(int index = 0; index >= 0; index--)
		{
			if(channelSounds[index] == -1)
				continue;
			
			do try
			{
				// Finish current loop
				finishLooping(channelSounds[index]);
				
				players[channelSounds[index]].stop();
			}
			catch(Exception ex) {}
			while(players[channelSounds[index]].getState() == Player.STARTED);
		}
	}
	
	public void unsuspend()
	{
		paused = false;
		
		if(enabled) restartLoops();
	}
	
	/**
	 * Unlike pause, this also clears every restart flag, so no loop comes back on resume.
	 */
	public void stopAll()
	{
		// Stop the sounds on all channels
		for(int index = 0; index >= 0; index--)
		{
			if(channelSounds[index] == -1)
				continue;
			
			do try
			{
				// Finish current loop
				finishLooping(channelSounds[index]);
			
				players[channelSounds[index]].stop();
			}
			catch(Exception ex) {}
			while(players[channelSounds[index]].getState() == Player.STARTED);
		}
		
		// Reset looping indicators
		for(int index = restartOnResume.length - 1; index >= 0; index--)
			restartOnResume[index] = false;
	}
	
	private void restartLoops()
	{
		int index;
		
		if(!loopSupported) return;
		if(channelSounds == null) return;
		
		for(index = 0; index >= 0; index--)
		{
			if(channelSounds[index] == -1 || !restartOnResume[channelSounds[index]]) continue;
			
			// finishLooping may have set the count to 1; this restores endless looping.
			try { players[channelSounds[index]].setLoopCount(-1); }
			catch(Exception ex) {}
			
			try
			{
				// Attempt to restart
				players[channelSounds[index]].start();
			}
			catch(Exception ex)
			{
				// Failed to resume a sound; try to stop it and reset it
				try
				{
					do try { players[channelSounds[index]].stop(); }
					catch(Exception ex1) {}
					while(players[channelSounds[index]].getState() == Player.STARTED);
					
					players[channelSounds[index]].deallocate();
					players[channelSounds[index]].start();
				}
				catch(Exception ex1) {}
			}
		}
	}
	
	/**
	 * Covers every loaded player, not only the channel's; clears paused but leaves enabled as it
	 * is.
	 */
	public void reset()
	{
		// Stop every loaded sound and forget all loops
		if(players != null)
		{
			for(int index = players.length - 1; index >= 0; index--)
			{
				if(players[index] == null) continue;
				
				restartOnResume[index] = false;
				do try
				{
					// Finish current loop
					finishLooping(index);
					
					players[index].stop();
				}
				catch(Exception ex) {}
				while(players[index].getState() == Player.STARTED);
			}
		}
		
		// Reset pause flag
		paused = false;
	}
	
	public boolean isPlaying(int id)
	{
		// Test whether a sound is playing through the player's getState function
		return players[id] != null && players[id].getState() == Player.STARTED;
	}
	
	/**
	 * Keeps the restart flag, so a looping sound stopped here starts again on resume or unsuspend.
	 */
	public void stopSound(int id)
	{
		// Check if id is valid
		if(id < 0 || id >= players.length || players[id] == null)
			return;
		
		// Stop the sound, looping to be sure it is stopped
		do try
		{
			// Finish current loop
			finishLooping(id);
			
			players[id].stop();
		}
		catch(Exception ex) {}
		while(players[id].getState() == Player.STARTED);
	}
	
	/**
	 * Like stopSound, but clears the restart flag so the loop stays stopped.
	 */
	public void cancelSound(int id)
	{
		// Check if id is valid
		if(id < 0 || id >= players.length || players[id] == null)
			return;
		
		restartOnResume[id] = false;
		
		// Stop the sound, looping to be sure it is stopped
		do try
		{
			// Finish current loop
			finishLooping(id);
			
			players[id].stop();
		}
		catch(Exception ex) {}
		while(players[id].getState() == Player.STARTED);
	}
	
	/**
	 * Only endless sounds that are playing are changed; with no loopCounts array the exception is
	 * swallowed.
	 */
	private void finishLooping(int id)
	{
		// Let an endlessly looping sound end after its current loop
		try
		{
			if(loopCounts[id] == 0 && players[id].getState() == Player.STARTED)
				players[id].setLoopCount(1);
		}
		catch(Exception ex) {}
	}
}
