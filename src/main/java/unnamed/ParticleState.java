package unnamed;

/**
 * The states a FallingBill moves through; see FallingBill.update for the order.
 */
public class ParticleState {
    public static final int WAITING = 0, FADING_IN = 1, FALLING = 2, LANDED = 3, FADING_OUT = 4, RISING = 5;

    // Given to landed bills when they are flushed (swipe, shake, interval): they rise and fade.
    public static int finishedState = RISING;
}
