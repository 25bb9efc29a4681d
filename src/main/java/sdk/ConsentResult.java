package sdk;

/** The outcome of consent initialization. */
public class ConsentResult {
    public final boolean gdprApplies;

    public ConsentResult(boolean gdprApplies) {
        this.gdprApplies = gdprApplies;
    }
}
