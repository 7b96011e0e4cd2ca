package appsetimpl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.appset.AppSetIdClient;
import app.appset.AppSetIdInfo;
import async.AsyncResult;

/**
 * Stand-in for Google Play services' app-set ID service, which is not here: one random ID for
 * this app, kept in its SharedPreferences, scope app.
 */
public class AppSetIdClientImpl implements AppSetIdClient {
    private final Context context;

    public AppSetIdClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public AsyncResult<AppSetIdInfo> getAppSetIdInfo() {
        AsyncResult<AppSetIdInfo> result = new AsyncResult<>();
        synchronized (AppSetIdClientImpl.class) {
            SharedPreferences settings = context.getSharedPreferences("appset", Context.MODE_PRIVATE);
            String id = settings.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                settings.edit().putString("id", id).commit();
            }
            result.complete(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
        }
        return result;
    }
}
