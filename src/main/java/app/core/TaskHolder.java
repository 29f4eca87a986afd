/*
 * Generic holder class whose only member is a static logger.
 */
package app.core;

public class TaskHolder<ReturnValue, Task> {

    private static final TagLogger logger = TagLogger.forClass(TaskHolder.class);


}
