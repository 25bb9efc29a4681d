package mediacodec;

import java.io.IOException;

/** Creates codec adapters for a given configuration. */
public interface AdapterFactory {
    CodecAdapter createAdapter(AdapterConfig config) throws IOException;
}
