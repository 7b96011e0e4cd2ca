/*
 * Reads and writes booleans and ints in the private SharedPreferences file named guardado; each
 * method opens the file by that name, so all four share one store.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {


    /**
     * Returns preferenceDefaultValue when the key is absent; readInt does the same with its
     * default.
     */
    public static boolean readBoolean(Context context, String preferenceName, boolean preferenceDefaultValue) {
        SharedPreferences settings = context.getSharedPreferences("guardado", Context.MODE_PRIVATE);
        return settings.getBoolean(preferenceName, preferenceDefaultValue);
    }


    public static int readInt(Context context, String preferenceName, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("guardado", Context.MODE_PRIVATE);
        return settings.getInt(preferenceName, defaultValue);
    }

    public static void writeInt(Context context, String preferenceName, int value) {
        SharedPreferences settings = context.getSharedPreferences("guardado", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(preferenceName, value);
        // commit writes synchronously, blocking the calling thread until the value is stored; its
        // success result is ignored.
        editor.commit();
    }

    public static void writeBoolean(Context context, String preferenceName, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("guardado", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(preferenceName, value);
        editor.commit();
    }

}
