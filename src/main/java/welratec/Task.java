/*
 * Base for tasks that run on scheduler threads in virtual time, each holding its Java thread,
 * status flags, its own zoom and its next absolute virtual time. compareTo orders tasks by
 * nextTime, earliest first, and the static helpers act on the current task through the Scheduler
 * singleton.
 */
package welratec;

import java.util.Queue;

/**
 * Tasks are java threads that 
 * run in virtual time synchronized 
 * with the awt task.
 */
public abstract  class Task implements Comparable<Task> {
    Thread thread;
    boolean running = false;
    boolean detached = false;
    boolean finished = false;
    boolean aborted = false;
    boolean abortThrown = false;
    double zoom;
    // An absolute virtual time
    double nextTime; 

    Task() { }	

    Task(Thread thread) { 
	this.thread = thread;
	this.nextTime = 0; 
    }

    public int compareTo(Task task) {
	return (nextTime == task.nextTime? 0 : (nextTime > task.nextTime? 1 : -1));
    }

    public abstract void run() ;

    public String getName(){
	return  thread.getName();
    }

    public void setName(String name){
	thread.setName(name);
    }

    /**
     * Works only on the AWT event thread, which maps to Scheduler.awt, or on a
     * Scheduler.TaskThread; any other thread fails the cast.
     */
    public static Task getCurrentTask() {
	Thread javaThread = Thread.currentThread();
	if (javaThread == Scheduler.awtEventThread)
	    return Scheduler.awt;
	else {
	    Scheduler.TaskThread thread = (Scheduler.TaskThread)javaThread;
	    return thread.task;
	}
    }
	
    public void start() {
	Scheduler sched  = Scheduler.getScheduler();
	running = true;
	zoom = sched.getDefaultZoom();
	sched.start(this);
    }

    public void join() {
	Scheduler.getScheduler().join(this);
    }

    public static void detach() {
	Scheduler.getScheduler().detach();
    }

    public static void attach() {
	Scheduler.getScheduler().attach();
    }

    public void checkAborted() {
	Scheduler.getScheduler().checkAborted();
    }

    /**
     * The virtual delay is scaled by the clamped zoom, so 100 with zoom 2 sleeps 200; realSleep
     * passes its delay unscaled.
     */
    public static void sleep(int vdelay) {
	if (vdelay > 0) 
	    Scheduler.getScheduler().sleep(vdelay * getZoom());
    }

    public static void realSleep(int rdelay) {
	if (rdelay > 0) 
	    Scheduler.getScheduler().sleep(rdelay);
    }

    public static void await(Queue<Task> queue) {
	Scheduler.getScheduler().await(queue);
    }

    /**
     * Clamps the stored zoom to the scheduler range: with min 0.5 and max 4, a stored 10 gives 4.
     * setZoom stores the raw value and returns this clamped one.
     */
    public static double getZoom() {
	Scheduler sched  = Scheduler.getScheduler();
	Task task = getCurrentTask();
	double zoom = task.zoom;
	double min = sched.getMinZoom();
	double max = sched.getMaxZoom();
	if (zoom < min)
	    zoom = min;
	if (zoom > max)
	    zoom = max;
		
	return zoom;
    }

    public static double setZoom(double newZoom) {
	System.out.println("setZoom "+newZoom);
	Task task = getCurrentTask();
	task.zoom = newZoom;
	return getZoom();
    }
}
