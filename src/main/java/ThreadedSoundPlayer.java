/**
 * Runs SoundPlayer's operations on a background thread started by the constructor, so callers only
 * enqueue requests. Each synchronized request method waits while the 128-entry queue is full, then
 * stores an opcode in bits 0-7, the sound id in bits 8-15 and, for play, the absolute flag at bit
 * 16. The thread runs queued commands in order through the superclass, then under the lock shifts
 * commands added meanwhile to the front and wakes waiting callers. It exits once game is set and
 * GameScreen.quitRequested is true. isPlaying yields until the queue drains, and stopAll runs on
 * the caller's thread.
 */
public class ThreadedSoundPlayer extends SoundPlayer
	implements Runnable
{
	volatile GameScreen game;
	
	int[] commandQueue = new int[128];
	volatile int queueTop = -1;
	
	public ThreadedSoundPlayer() 
	{
		this(true, true);
	}

	public ThreadedSoundPlayer(boolean enabled, boolean threaded) 
	{
		super(enabled, threaded);
		
		new Thread(this).start();
	}
	
	public void run() 
	{
		for(;;)
		{
			if(game != null && GameScreen.quitRequested)
				return;
			
			int index, command, parameter, flag;
			
			// Each command holds the opcode in bits 0-7, the sound id in bits 8-15 and a flag in bits 16-23
			for(index = 0; index <= queueTop; index++)
			{
				parameter = commandQueue[index];
				
				command = parameter & 0xff;
				parameter >>= 8;
				flag = (parameter >> 8) & 0xff;
				parameter &= 0xff;
				
				switch(command)
				{
				case 0:
					super.playSound(parameter, flag != 0);
					break;
					
				case 1:
					super.stopSound(parameter);
					break;
					
				case 2:
					super.cancelSound(parameter);
					break;
					
				case 3:
					super.resume();
					break;
					
				case 4:
					super.pause();
					break;
					
				case 5:
					super.suspend();
					break;
					
				case 6:
					super.unsuspend();
					break;
					
				case 7:
					super.reset();
					break;

				case 8:
					super.stopAll();
					break;
				}
			}
			if(index > 0)
				synchronized(this)
				{
					// Move commands queued meanwhile to the front, and wake callers waiting for room
					queueTop -= index;
					System.arraycopy(commandQueue, index, commandQueue, 0, queueTop + 1);
					notifyAll();
				}
			
			Thread.yield();
		}
	}

	private void waitForRoom()
	{
		// Callers hold the lock: wait while the queue is full, until the sound thread has run a batch
		while(queueTop == commandQueue.length - 1)
			try { wait(); }
			catch(InterruptedException ex) {}
	}
	
	public boolean isPlaying(int id)
	{
		while(queueTop >= 0)
			Thread.yield();
		
		return super.isPlaying(id);
	}
	
	public synchronized void reset() 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 7 | (0 << 8);
		queueTop++;
	}
	
	public synchronized void suspend() 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 5 | (0 << 8);
		queueTop++;
	}
	
	public synchronized void stopSound(int id) 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 1 | (id << 8);
		queueTop++;
	}
	
	public synchronized void playSound(int id, boolean absolute) 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 0 | (id << 8) | (absolute? 1 << 16 : 0);
		queueTop++;
	}
	
	public synchronized void unsuspend() 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 6 | (0 << 8);
		queueTop++;
	}
	
	public void stopAll() 
	{
		try { super.stopAll(); }
		catch(Exception ex) {}
	}
	
	public synchronized void cancelSound(int id) 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 2 | (id << 8);
		queueTop++;
	}
	
	public synchronized void pause() 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 4 | (0 << 8);
		queueTop++;
	}
	
	public synchronized void resume() 
	{
		waitForRoom();
		commandQueue[queueTop + 1] = 3 | (0 << 8);
		queueTop++;
	}
}
