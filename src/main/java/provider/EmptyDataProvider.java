package provider;

import codec.ResourceDecoder;
import codec.ResourceEncoder;
import codec.SourceEncoder;

import java.io.File;

/**
 * Every getter returns null, so callers must accept a missing codec. EMPTY is raw-typed, so one
 * instance serves any T and Z.
 */
public final class EmptyDataProvider<T, Z> implements DataProvider<T, Z> {
    public static final EmptyDataProvider EMPTY = new EmptyDataProvider();

    @Override
    public SourceEncoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return null;
    }

    @Override
    public ResourceDecoder<T, Z> getDecoder() {
        return null;
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return null;
    }
}
