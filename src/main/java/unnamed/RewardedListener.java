package unnamed;

/**
 * Receives rewarded-ad events.
 */
public interface RewardedListener {
}
