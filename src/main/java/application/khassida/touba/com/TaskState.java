/*
 * Plain constants with no fields or behavior, in declaration order.
 */
package application.khassida.touba.com;

/** State of a playlist storage or builder task. */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
