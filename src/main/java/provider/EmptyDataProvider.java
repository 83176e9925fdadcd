/*
 * DataProvider whose four getters all return null, for places where a provider object is needed
 * but no codec is supplied.
 */
package provider;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.Encoder;

import java.io.File;

public final class EmptyDataProvider<T, Z> implements DataProvider<T, Z> {
    /**
     * One shared raw-typed instance serves every type pairing, because the class holds no state.
     */
    public static final EmptyDataProvider EMPTY = new EmptyDataProvider();

    @Override
    public Encoder<T> getSourceEncoder() {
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
