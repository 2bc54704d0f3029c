/*
 * Routes app log messages to a list of destination trees. Static calls go to a hidden forest tree.
 * Its base methods take the thread's pending tag once, then hand the priority, tag, message and
 * error to each planted tree's log. Trees are stored in a copy-on-write list, so other threads can
 * keep logging while trees are added.
 */
package logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's logger. Every message goes to each planted tree; with no tree planted nothing is
 * written. A tag given to tag(...) applies to the next message logged on the same thread.
 */
public final class Logger {

    private static final List<Tree> trees = new CopyOnWriteArrayList<>();

    /**
     * The tag is held per thread, so a tag set on one thread never labels another thread's
     * message; it stays set until some message on that thread consumes it.
     */
    private static final ThreadLocal<String> nextTag = new ThreadLocal<>();

    /**
     * Hands every message on to all planted trees.
     */
    private static final Tree forest = new Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable error) {
            // Calling log directly skips prepare, which would otherwise find the tag already taken
            // and pass null.
            for (Tree tree : trees) {
                tree.log(priority, tag, message, error);
            }
        }
    };

    private Logger() {
    }

    public static void plant(Tree tree) {
        // Nothing stops duplicates: planting one tree twice, or calling plantDefault twice, writes
        // each message twice.
        trees.add(tree);
    }

    /**
     * Plants the release tree: the console, from info up.
     */
    public static void plantDefault() {
        plant(new ConsoleTree(Log.INFO));
    }

    public static Tree tag(String tag) {
        // Returning forest lets a call like tag("Net").warn("...") attach the tag to that very
        // message.
        nextTag.set(tag);
        return forest;
    }

    public static void debug(String message) {
        forest.debug(message);
    }

    public static void debugWithError(Throwable error, String message) {
        forest.debugWithError(error, message);
    }

    public static void info(String message) {
        forest.info(message);
    }

    public static void infoWithError(Throwable error, String message) {
        forest.infoWithError(error, message);
    }

    public static void warn(String message) {
        forest.warn(message);
    }

    public static void warnWithError(Throwable error, String message) {
        forest.warnWithError(error, message);
    }

    /**
     * A destination for log messages.
     */
    public abstract static class Tree {

        public void verbose(String message) {
            prepare(Log.VERBOSE, message, null);
        }

        public void trace(String message) {
            prepare(Log.VERBOSE, message, null);
        }

        public void traceWithError(Throwable error, String message) {
            prepare(Log.VERBOSE, message, error);
        }

        public void debug(String message) {
            prepare(Log.DEBUG, message, null);
        }

        public void debugWithError(Throwable error, String message) {
            prepare(Log.DEBUG, message, error);
        }

        public void info(String message) {
            prepare(Log.INFO, message, null);
        }

        public void infoWithError(Throwable error, String message) {
            prepare(Log.INFO, message, error);
        }

        public void warn(String message) {
            prepare(Log.WARN, message, null);
        }

        public void warnWithError(Throwable error, String message) {
            prepare(Log.WARN, message, error);
        }

        private void prepare(int priority, String message, Throwable error) {
            String tag = nextTag.get();
            // The tag is cleared before logging, so it applies to one message only, even when no
            // tree is planted or a tree drops the message.
            nextTag.remove();
            log(priority, tag, message, error);
        }

        protected abstract void log(int priority, String tag, String message, Throwable error);
    }

    /**
     * Writes to android.util.Log every message at or above its lowest priority.
     */
    public static class ConsoleTree extends Tree {

        private final int minPriority;

        public ConsoleTree() {
            this(Log.VERBOSE);
        }

        public ConsoleTree(int minPriority) {
            this.minPriority = minPriority;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable error) {
            // Example: ConsoleTree(Log.INFO) drops debug messages, since Log.DEBUG is below
            // Log.INFO.
            if (priority < minPriority) {
                return;
            }
            // String.valueOf turns a null message into the text null, and a null tag falls back to
            // Logger below.
            String text = String.valueOf(message);
            if (error != null) {
                text += "\n" + Log.getStackTraceString(error);
            }
            Log.println(priority, tag != null ? tag : "Logger", text);
        }
    }
}
