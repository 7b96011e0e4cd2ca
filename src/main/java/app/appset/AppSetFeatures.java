/*
 * Declares the feature named app_set_id at version 1, plus a one-element array holding that same
 * instance.
 */
package app.appset;

import com.google.android.gms.common.Feature;

public final class AppSetFeatures {
    public static final Feature appSetIdFeature = new Feature("app_set_id", 1);
    public static final Feature[] appSetIdFeatures = {appSetIdFeature};

}
