package ads.signal;

import androidx.annotation.RecentlyNonNull;

/**
 * Receives the outcome of {@link QueryInfo#generate}.
 */
public abstract class QueryInfoCallback {

    /**
     * Subclasses must implement both methods; failure carries only a String error.
     */
    public abstract void onSuccess(@RecentlyNonNull QueryInfo queryInfo);

    public abstract void onFailure(@RecentlyNonNull String error);
}
