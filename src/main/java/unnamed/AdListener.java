package unnamed;

/**
 * Receives interstitial-ad events.
 */
public interface AdListener {
}
