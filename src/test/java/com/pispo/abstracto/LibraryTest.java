/*
 * Calls each library piece directly under Robolectric: AdView measuring and layout, QueryInfo
 * token generation, the app-set ID client, the safe-parcel creators for the app-set types, and the
 * custom-tabs service proxy. The parcel tests write objects with SafeParcelWriter, including a
 * field the creators skip. They then compare the parsed results with known values or expect
 * SafeParcelReader's ParseException.
 */
package com.pispo.abstracto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.appset.zza;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdView;
import ads.signal.QueryInfo;
import ads.signal.QueryInfoCallback;
import app.appset.AppSetClientFactory;
import app.appset.AppSetIdCreator;
import app.appset.AppSetIdInfo;
import app.appset.AppSetIdInfoCreator;
import browser.CustomTabsService;
import customtabs.CustomTabsCallback;
import customtabs.ICustomTabsService;
import k0.b_2;
import k0.f_2;

/**
 * The library parts, each called as a caller would, with the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void measure(View view) {
        // UNSPECIFIED lets the view choose its own size, which is what the assertions check.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }

    @Test
    public void adViewKeepsItsSettingsAndMeasuresToTheAdSizeOrItsChild() {
        AdView adView = new AdView(context);
        measure(adView);
        assertEquals(0, adView.getMeasuredWidth()); // no ad size can be read yet
        assertEquals(0, adView.getMeasuredHeight());
        AdListener listener = new AdListener() {
        };
        AdSize size = new AdSize(320, 50);
        adView.setAdUnitId("unidad");
        adView.setAdSize(size);
        adView.setAdListener(listener);
        assertEquals("unidad", adView.getAdUnitId());
        assertSame(size, adView.getAdSize());
        assertSame(listener, adView.getAdListener());
        measure(adView);
        // With an ad size set and no child, the measured size is the ad size converted to pixels.
        assertEquals(size.getWidthInPixels(context), adView.getMeasuredWidth());
        assertEquals(size.getHeightInPixels(context), adView.getMeasuredHeight());
        View child = new View(context);
        adView.addView(child, new ViewGroup.LayoutParams(100, 40));
        measure(adView);
        // A child's 100-pixel width takes the place of the ad size.
        assertEquals(100, adView.getMeasuredWidth());
        adView.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        adView.layout(0, 0, 300, 60);
        // Inside 300x60 the 100x40 child is centred: left is (300-100)/2 = 100 and top is
        // (60-40)/2 = 10.
        assertEquals(100, child.getLeft());
        assertEquals(10, child.getTop());
    }

    @Test
    public void queryInfoTokenComesFromTheAppAndTheFormat() {
        String[] tokens = new String[2];
        // A null format is accepted too and appears in the token as the text null.
        f_2[] formats = {f_2.BANNER, null};
        for (int i = 0; i < 2; i++) {
            int index = i;
            QueryInfo.generate(context, new b_2(), formats[i], new QueryInfoCallback() {
                @Override
                public void onSuccess(QueryInfo queryInfo) {
                    tokens[index] = queryInfo.getToken();
                }

                @Override
                public void onFailure(String error) {
                    throw new AssertionError(error);
                }
            });
        }
        // The callbacks have already run when generate returns, because the tokens are read
        // immediately; each token is the Base64 of the package name and the format joined by a
        // bar.
        assertEquals("com.pispo.abstracto|BANNER", new String(Base64.decode(tokens[0], 0)));
        assertEquals("com.pispo.abstracto|null", new String(Base64.decode(tokens[1], 0)));
    }

    @Test
    public void appSetIdIsTheSameOnEveryCallAndClient() throws Exception {
        AppSetIdInfo first = AppSetClientFactory.create(context).getAppSetIdInfo().get();
        AppSetIdInfo again = AppSetClientFactory.create(context).getAppSetIdInfo().get();
        // Two separate clients must report the same non-empty ID, with the scope SCOPE_APP.
        assertEquals(AppSetIdInfo.SCOPE_APP, first.getScope());
        assertFalse(first.getId().isEmpty());
        assertEquals(first.getId(), again.getId());
    }

    /** Fields 1 and 2 as SafeParcelWriter writes them, with an unknown field 3 between. */
    private static Parcel written(boolean secondIsInt) {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "id", false);
        // Field 3 sits between fields 1 and 2, so a reader has to skip an unknown field in the
        // middle of the object.
        SafeParcelWriter.writeLong(parcel, 3, 7L);
        if (secondIsInt) SafeParcelWriter.writeInt(parcel, 2, 2);
        else SafeParcelWriter.writeString(parcel, 2, "scope", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinding to 0 makes the creator start reading at the object header.
        parcel.setDataPosition(0);
        return parcel;
    }

    private static byte[] bytes(zza value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The marshalled bytes allow two objects to be compared as a whole.
        return parcel.marshall();
    }

    @Test
    public void creatorsReadTheSafeParcelFieldsAndSkipUnknownOnes() {
        zza id = (zza) new AppSetIdCreator().createFromParcel(written(false));
        // The creator's result must marshal to the same bytes as a zza built directly from "id"
        // and "scope".
        assertArrayEquals(bytes(new zza("id", "scope")), bytes(id));
        zzc info = (zzc) new AppSetIdInfoCreator().createFromParcel(written(true));
        assertEquals("id", info.zzb());
        // The string field 1 comes back through zzb() and the int field 2 through zza().
        assertEquals(2, info.zza());
        assertEquals(3, new AppSetIdCreator().newArray(3).length);
        assertEquals(4, new AppSetIdInfoCreator().newArray(4).length);
    }

    @Test
    public void creatorsRefuseAParcelCutShort() {
        Parcel cut = written(false);
        // Cutting the last four bytes makes the parcel shorter than its header claims.
        cut.setDataSize(cut.dataSize() - 4);
        assertThrows(SafeParcelReader.ParseException.class, () -> new AppSetIdCreator().createFromParcel(cut));
    }

    @Test
    public void customTabsProxySendsTransactionsAndReturnsTheServiceAnswer() throws Exception {
        // asInterface of null gives null rather than a proxy.
        assertNull(ICustomTabsService.Stub.asInterface(null));
        ICustomTabsService service = ICustomTabsService.Stub.asInterface(new CustomTabsService());
        // The proxy wraps a local CustomTabsService binder, so each call is answered by that
        // service.
        assertTrue(service.setFlags(5));
        assertFalse(service.setFlags(3)); // older than what the service has
        IBinder binder = new Binder();
        assertTrue(service.registerCallback(new CustomTabsCallback() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        }));
        // A null callback is refused with false.
        assertFalse(service.registerCallback(null));
    }
}
