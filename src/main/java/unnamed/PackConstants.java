package unnamed;

/**
 * The bill packs in assets/textures/packs: free ones, ones that come with the full version, and
 * (all others) ones bought one by one.
 */
public class PackConstants {
    public static String[] freePacks = {"usd"};
    public static String[] fullPacks = {"eur"};

    // A placeholder, plainly no key: the store's public key goes here. The renderer puts it
    // together from characters 49 to 89, then 0 to 49, then 97 on.
    public static String encodedKey = "PLACEHOLDER-NOT-A-KEY-PLACEHOLDER-NOT-A-KEY-PLACEHOLDER-NOT-A-KEY-"
            + "PLACEHOLDER-NOT-A-KEY-PLACEHOLDER-NOT-A-KEY-";
}
