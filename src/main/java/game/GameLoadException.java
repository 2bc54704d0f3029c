package game;

/**
 * Thrown when the game's sections cannot be loaded for the signed-in user.
 */
public class GameLoadException extends Exception {

    public GameLoadException() {
        super();
    }
}
