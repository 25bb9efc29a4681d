/*
 * Immutable record of one media track's renderer type, track group index, supported formats,
 * dimensions, channel count, bitrate and format list, all set once by the constructor.
 */
package app.media;

import common.ValueList;

public final class MediaTrackInfo {
    public final int width;
    public final int height;
    public final int trackIndex;
    public final int channelCount;
    public final int bitrate;

    public final int[] supportedFormats;
    public final int rendererType;

    public final ValueList format;

    public MediaTrackInfo(int renderer, int trackGroupIndex, int[] supportedFormats, int width, int height, int channelCount, int bitrate, ValueList format) {
        this.rendererType = renderer;
        this.trackIndex = trackGroupIndex;
        // The array is stored by reference, so later changes to the caller's array show through
        // this field.
        this.supportedFormats = supportedFormats;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.format = format;
    }
}
