package unnamed;

import com.lansavan.ads.core.AdContainer;

/**
 * One ad request: its type (1 banner, 3 rewarded, 5 MREC), ad unit and the container it fills.
 */
public class Placement {
    public static final int BANNER = 1, REWARDED = 3, MREC = 5;

    private final int type;
    private final String adUnit;
    private final AdContainer container;

    public Placement(int type, String adUnit, AdContainer container) {
        this.type = type;
        this.adUnit = adUnit;
        this.container = container;
    }

    public int getType() {
        return type;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public AdContainer getContainer() {
        return container;
    }
}
