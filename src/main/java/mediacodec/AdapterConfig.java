package mediacodec;

/** Configuration of a codec adapter: the media format to decode. */
public final class AdapterConfig {
    public final Format format;

    public AdapterConfig(Format format) {
        this.format = format;
    }

    /** The media format; only its mime type is read. */
    public static final class Format {
        public final String sampleMimeType;

        public Format(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
        }
    }
}
