package org.melmerel.ttframework;

/**
 * Told by a request model of each stage of its request; the model is handed back so the delegate can read its replies.
 */
public interface TTModelDelegate<T> {
    /**
     * Each stage gets the model itself. The parsed reply goes only to the handler.
     */
    void modelDidStartLoad(T model);

    void modelDidFinishLoad(T model);

    void modelDidFailLoadWithError(T model, Throwable error);

    void modelDidCancelLoad(T model);
}
