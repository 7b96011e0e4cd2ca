package async;

import java.util.concurrent.CompletableFuture;

/**
 * The result of an asynchronous call: the caller gets the value, or the failure, when it is complete.
 */
public class AsyncResult<T> extends CompletableFuture<T> {
}
