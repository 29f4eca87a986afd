/*
 * The choices, REPLACE or KEEP, for work whose unique name is already taken.
 */
package app.work;

/**
 * 用于处理共享相同唯一工作名称的现有未完成工作的策略。
 *
 */
public enum ExistingWorkPolicy {

    REPLACE,

    KEEP

}
