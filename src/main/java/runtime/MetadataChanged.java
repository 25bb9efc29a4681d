package runtime;

import model.SessionMetadata;

/** Event: the session metadata changed. */
public class MetadataChanged {
    public final SessionMetadata metadata;

    public MetadataChanged(SessionMetadata metadata) {
        this.metadata = metadata;
    }
}
