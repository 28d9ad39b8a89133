package application.khassida.touba.com;

/** An action a screen keeps for later; the screens declare a field of it and call nothing on it. */
final class PendingAction {
}
