/*
 * Holds a link verdict as a kind code, an applink flag and a value, and renders only kind 3 as
 * readable text.
 */
package app.deeplink;

/** A link-kind verdict: a kind code, an applink flag and an optional value. */
public final class LinkClassification {

    public final int kind;
    public final boolean applink;

    /**
     * Kind 1 gives a non-applink verdict; every other kind, including 3, gives an applink one,
     * both with an empty value.
     */
    public LinkClassification(int kind) {
        this.kind = kind;
        switch (kind) {
            case APP_TYPE:
                this.applink = false;
                this.value = "";
                return;
            default:
                this.value = "";
                this.applink = true;
                return;
        }
    }

    public final String value;

    private static final int APP_TYPE = 1;

    private static final int APPLINK_TYPE = 3;

    public LinkClassification(boolean applink, String value, int kind) {
        this.kind = kind;
        this.applink = applink;
        this.value = value;
    }

    public LinkClassification(String value, boolean applink, int kind) {
        this.kind = kind; this.value = value; this.applink = applink;
    }

    @Override public String toString() {
        switch (this.kind) {
            case APP_TYPE:
            default:
                return super.toString();
            // Kind 3 prints the label plus the value in parentheses when it is non-null, so an
            // empty value gives Applink(); other kinds use Object's text.
            case APPLINK_TYPE:
                String label = this.applink ? "Applink" : "Unclassified";
                String suffix = this.value != null ? "(" + this.value + ")" : "";
                return label + suffix;
        }
    }

}
