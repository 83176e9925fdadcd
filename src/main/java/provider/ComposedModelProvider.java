/*
 * Builds a ModelProvider from a fixed model loader and transcoder plus a DataProvider that
 * supplies the encoders and decoders. The loader and transcoder are returned as stored. The four
 * encoding and decoding getters forward to the data provider on each call.
 */
package provider;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.File;

public final class ComposedModelProvider<A, T, Z, R> implements ModelProvider<A, T, Z, R> {
    public final ModelLoader<A, T> modelLoader;
    public final ResourceTranscoder<Z, R> transcoder;
    public final DataProvider<T, Z> dataProvider;

    public ComposedModelProvider(ModelLoader<A, T> modelLoader, ResourceTranscoder<Z, R> transcoder,
                          DataProvider<T, Z> dataProvider) {
        // Only the model loader is checked here; the transcoder and the data provider are stored
        // as given.
        if (modelLoader == null) {
            throw new NullPointerException("ModelLoader must not be null");
        }
        this.modelLoader = modelLoader;
        this.transcoder = transcoder;
        this.dataProvider = dataProvider;
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        // Each call forwards to the data provider, so the result is whatever that provider returns
        // at the time.
        return dataProvider.getSourceEncoder();
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        return modelLoader;
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        return transcoder;
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return dataProvider.getEncoder();
    }

    @Override
    public ResourceDecoder<T, Z> getDecoder() {
        return dataProvider.getDecoder();
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return dataProvider.getCacheDecoder();
    }
}
