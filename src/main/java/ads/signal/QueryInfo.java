package ads.signal;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.wc0;
import com.google.android.gms.internal.ads.wv;

import k0.b_2;
import k0.f_2;

/**
 * Holds a query signal and generates new ones asynchronously.
 */
public class QueryInfo {
  private final wv delegate;

  /**
   * Stores the delegate without a null check; getToken reads from it.
   */
  public QueryInfo(wv queryInfo) {
    this.delegate = queryInfo;
  }

  /**
   * Starts generating a query signal; the result is delivered to {@code callback}.
   * {@code adFormat} may be null.
   */
  public static void generate(@RecentlyNonNull Context context,
      @RecentlyNonNull b_2 adRequest, f_2 adFormat,
      @RecentlyNonNull QueryInfoCallback callback) {
    // Calling a() on a null adFormat would throw, so null is forwarded instead.
    new wc0(
        context,
        adRequest,
        adFormat == null ? null : adFormat.a()).b(callback);
  }

  @RecentlyNonNull
  public String getToken() {
    return delegate.a();
  }
}
