package diagnostics;

import logging.Logger;

/**
 * The tree planted in debug mode: every message, of every priority, goes to the console.
 */
public class DebugLogTree extends Logger.ConsoleTree {
}
