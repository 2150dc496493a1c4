/*
 * Cooperative scheduler that runs each Task on its own thread but lets only the current one
 * proceed, in the order kept by the pending priority queue. A task gives up control through sleep,
 * await, start or detach: it takes the next task from pending, marks it running, sets the clock to
 * that task's nextTime and notifies it, then waits on its own monitor until it is marked running
 * again. A detached task runs outside this hand-off, for example while joining, and attach brings
 * it back. abort wakes every task with its aborted flag set, so each throws AbortException at its
 * next checkAborted, and then joins their threads.
 */
package welratec;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Queue;

public class Scheduler {
	static public double DEFAULT_ZOOM = 0.25;
    private Scheduler() {}
	static private Scheduler sched = new Scheduler();
    static public final Scheduler getScheduler() {
		return sched;
	}
    Sequencer seq;
    public Sequencer getSequencer() { return seq; }
    public void setSequencer(Sequencer seq) {
    	assert seq != null;
    	this.seq = seq;
    	// The thread that calls this becomes the awt task, which starts as current at time 0 with
    	// every queue emptied.
    	awtEventThread = Thread.currentThread();
	
		// create a task representing awtEventThread
		awt = new Task(awtEventThread) {
			public void run() {}
		};
		current = awt;
		currTime = 0;
		minZoom = 0.0;
		maxZoom = DEFAULT_ZOOM;
		defaultZoom = DEFAULT_ZOOM;
		aborted = false;
		pending.clear();
		allTasks.clear();
    }
    static class AbortException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		};
	static Task awt;
	static Thread awtEventThread;
	Task current;
	static long lasttime = System.currentTimeMillis();;
	static void show(String msg) {
		long now = System.currentTimeMillis();
		System.out.println(now - lasttime + " -> " + msg);
		lasttime = now;
	}
	final PriorityQueue<Task> pending = new PriorityQueue<Task>();
	HashSet<Task> allTasks = new HashSet<Task>();
	double currTime;
	double minZoom = 0;
	double maxZoom = DEFAULT_ZOOM;
	double defaultZoom = DEFAULT_ZOOM;

	public final void doubleSpeed() {
		setDefaultZoom(defaultZoom / 2);
	}

	public final double getMinZoom() { return minZoom; }
	public final double setMinZoom(double newMinZoom) { 
		double old = minZoom;
		minZoom = newMinZoom;
		return old;
	}
	public final double getMaxZoom() { return maxZoom; }
	public final double setMaxZoom(double newMaxZoom) {
		double old = maxZoom;
		maxZoom = newMaxZoom; 
		return old;
	}
	/**
	 * A default of 0.25 with a max of 0.125 yields 0.125.
	 */
	public final double getDefaultZoom() { return Math.min(defaultZoom, maxZoom); }
	public final double setDefaultZoom(double zoom) {
		defaultZoom = zoom;
		return defaultZoom;
	}
	/**
	 * Requeues the caller at currTime plus rdelay and takes the head; if that is the caller
	 * itself, resume marks it running and suspend returns at once. Holding prev's monitor during
	 * the hand-off means another thread's resume of prev blocks until prev is waiting, so its
	 * notify is not lost.
	 */
	final void sleep(double rdelay) {
		Task prev = Task.getCurrentTask();
		assert prev == current;
		Task next;
		synchronized(pending) {
			current.nextTime = currTime + rdelay;
			pending.add(current);
			next = pending.remove();
		}
		synchronized (prev) {
			prev.running = false;
			resume(next);
			suspend();
		}
	}
	final void resume(Task next) {
		synchronized (next) {
			next.running = true;
			current = next;
			currTime = next.nextTime;
			next.notifyAll(); // notifying all required for correctness
		}
	}
	final void suspend() {
		try {
			Task task = Task.getCurrentTask();
			checkAborted();
			// Loops because a wake-up counts only once resume or abort has set running.
			while (!task.running) {
				task.wait();
				checkAborted();
			}
			assert task == current;
		} catch (InterruptedException e) {
			Log.error("interrupted exception");
		}
	}
	/**
	 * The new task inherits the caller's nextTime and becomes current at once while the caller
	 * waits in pending; the thread starts inside prev's monitor so it cannot resume prev before
	 * prev waits.
	 */
	final void start(Task next) {
		assert Task.getCurrentTask() == current;
		allTasks.add(next);
		Thread thread = new TaskThread(next);
		next.nextTime = current.nextTime;
		Task prev = current;
		synchronized (prev) {
			prev.running = false;
			next.running = true;
			current = next;
			synchronized(pending) {
				pending.add(prev);
			}
			thread.start();
			suspend();
		}
	}

	/**
	 * Detaching lets other tasks run while this thread blocks until the target's finished flag is
	 * set and notified by TaskThread's finally; an already detached caller stays detached.
	 */
	final void join(Task task) {
		try {
			Task thisTask = Task.getCurrentTask();
			boolean detached = thisTask.detached;
			if (!detached) detach();
			synchronized(task) {
				checkAborted();
				while (!task.finished) {
					task.wait();
					checkAborted();
				}
			}
			if (!detached) attach();
		} catch (InterruptedException e) {
			Log.error("interrupted exception");
		}
	}
	/**
	 * The small offset places awt before currTime, where sleep(0) then requeues the caller.
	 */
	public final void doBreak() {
		synchronized( pending ) {
			pending.remove(awt);
			awt.nextTime = currTime - 0.001;
			pending.add(awt);
		}
		sleep(0);
	}
	boolean aborted = false;
	final void abort() {
		assert current == awt;
		try {
			synchronized(pending) {
				aborted = true;
			}
			// Each task is made current and running in turn so its suspend loop exits and
			// checkAborted throws.
			for (Task task: allTasks) {
				synchronized (task) {
					current = task;
					task.running = true;
					task.aborted = true;
					task.notifyAll();
				}
			}
			for (Task task: allTasks) {
				task.thread.join();
			}
			current = awt;
			pending.clear();
		} catch (InterruptedException e) {
			Log.error("abort interrupted?");
		} finally {
		seq = null;
		}
	}
	final void checkAborted() {
		Task thisTask = Task.getCurrentTask();
		// abortThrown limits each task to a single AbortException.
		if (thisTask.aborted && 
			!thisTask.abortThrown && 
			!thisTask.finished) {
			// call to checkAborted may cause a receiver, say, to respond
			// to an abort, but then its receiver complains by checking
			// its sender too...
			// Here we allow only the abort to be thrown for a task
			thisTask.abortThrown = true;
			throw new AbortException();
		}
	}
	final void attach() {
		Task thisTask = Task.getCurrentTask();
		assert thisTask.detached && thisTask.running;
		thisTask.detached = false;
		synchronized(thisTask) {
		boolean idle;
		synchronized(pending) {
			checkAborted();
			thisTask.nextTime = currTime;
			// current is null only after a detach found pending empty; in that case the attaching
			// task takes over directly instead of waiting.
			idle = (current == null);
			if (!idle) {
				pending.add(thisTask);
			} else if (!aborted) {
				current = thisTask;
			}
		}
		if (!idle) {
			thisTask.running = false;
			suspend();
		} else {
			Log.line(currTime + ": attaching " + thisTask.getName() + " as current");
		}
		}
	}
	final void detach() {
		checkAborted();
		Task thisTask = Task.getCurrentTask();
		Task next = null;
		assert !thisTask.detached && 
			thisTask == current && thisTask.running;
		synchronized(pending) {
			if (pending.isEmpty()) {
				current = null;
			} else {
				next = pending.remove();
			}
		}
		thisTask.detached = true;
		if (next != null) resume(next);
	}
	/**
	 * The caller waits in the given queue, not in pending, so it runs again only after wakeupAll
	 * moves it back; pending must hold a task, since remove throws on an empty queue.
	 */
	public void await(Queue<Task> queue) {
		Task task = Task.getCurrentTask();
		assert task != awt;
		queue.offer(task);
		Task next;
		synchronized(pending) {
		    checkAborted();
		    next = pending.remove();
		}
		synchronized(task) {
			task.running = false;
		    resume(next); // after this point the current task may be dispatched
				// to another taskThread
			suspend();
			// current task may run after this point on another thread
		}
	}
	public void wakeupAll(Queue<Task> queue) {
		synchronized( pending ) {
			while (!queue.isEmpty()) {
				Task task = queue.remove();
				task.nextTime = currTime;
				pending.offer(task);
			}
		}
	}
	static class TaskThread extends Thread {
		Task task;
		TaskThread(Task task) {
			this.task = task;
			task.thread = this;
		}
		public void run() {
			Scheduler sched = Scheduler.getScheduler();
			try {
				task.run(); // do the work :)
			} catch (AbortException e) {
				Log.line(sched.currTime + ": TaskThread.run aborted: " +
					 task.getName());
			} finally {
				// Setting finished and notifying releases joiners, and detaching hands control on
				// so the scheduler does not stall on the ended task.
				task.finished = true;
				if (!task.detached) sched.detach();
				synchronized (task) {
					task.notifyAll();
				}
			}
		}
	}
}
