/*
 * A single yes-or-no check of whether an implementation is active.
 */
package application.khassida.touba.com;

public interface StateCheck {
	boolean isActive();
}
