package app.resource;

/**
 * Base of the static game helper; it holds nothing of its own.
 */
public abstract class GameBase {
}
