/**
 * A queue of the given capacity; the reader only creates it.
 */
public final class RequestQueue {
    public RequestQueue(int capacity) {
    }
}
