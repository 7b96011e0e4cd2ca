/*
 * Declares an empty, deprecated class that carries no fields or methods.
 */
package ads.signal;

@Deprecated
public class LegacyMarker {

}
