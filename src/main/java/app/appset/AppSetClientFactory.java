/*
 * Builds the app set ID client by wrapping the given Context in an AppSetIdClientImpl.
 */
package app.appset;

import android.content.Context;

import appsetimpl.AppSetIdClientImpl;

public final class AppSetClientFactory {
    public static AppSetIdClient create(Context context) {
        return new AppSetIdClientImpl(context);
    }
}
