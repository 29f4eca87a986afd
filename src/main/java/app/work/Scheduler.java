/*
 * Runs a task right away or after a delay, as an implementation decides.
 */
package app.work;

public interface Scheduler {

	void schedule(long delay, Runnable code);

	void execute(Runnable code);

}
