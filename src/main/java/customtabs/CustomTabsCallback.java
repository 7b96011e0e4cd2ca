package customtabs;

import android.os.IInterface;

/**
 * The callback that ICustomTabsService.registerCallback sends to the browser as a binder.
 */
public interface CustomTabsCallback extends IInterface {
}
