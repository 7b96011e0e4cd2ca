/*
 * Deprecated empty final class with no members and no behaviour.
 */
package ads;

@Deprecated
public final class LegacyAdsMarker {

}
