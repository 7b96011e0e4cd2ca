/*
 * Contract for fetching app set ID information as an AsyncResult rather than as a direct value.
 */
package app.appset;

import async.AsyncResult;

public interface AppSetIdClient {
    AsyncResult<AppSetIdInfo> getAppSetIdInfo();
}
