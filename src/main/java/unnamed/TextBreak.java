package unnamed;

/**
 * Splits text into measured lines; TextMeasurer takes the whole text as one line without it.
 */
public interface TextBreak {
    /** Index where the line starting at start ends (exclusive). */
    int lineEnd(String text, int start);
}
