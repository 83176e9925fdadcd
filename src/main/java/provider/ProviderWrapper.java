/*
 * Wraps a ModelProvider so that its decoder and source encoder can be replaced, while the other
 * getters forward to the delegate. A null override falls back to the delegate's value. clone and
 * copy make shallow copies, so an override set on a copy leaves the original alone, though both
 * share one delegate.
 */
package provider;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.File;

public final class ProviderWrapper<A, T, Z, R> implements ModelProvider<A, T, Z, R>, Cloneable {
    /**
     * While null, getDecoder returns the delegate's decoder; assigning a value overrides it.
     */
    public ResourceDecoder<T, Z> decoder;
    public Encoder<T> sourceEncoder;
    public final ModelProvider<A, T, Z, R> delegate;

    public ProviderWrapper(ModelProvider<A, T, Z, R> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Encoder<T> getSourceEncoder() {
        return sourceEncoder != null ? sourceEncoder : delegate.getSourceEncoder();
    }

    @Override
    public final Object clone() {
        try {
            // Implementing Cloneable is what lets Object.clone succeed, so the catch is
            // unreachable while the class keeps that interface.
            return (ProviderWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * The same shallow copy as clone, returned with its generic type so that callers need no cast.
     */
    public final ProviderWrapper<A, T, Z, R> copy() {
        try {
            return (ProviderWrapper<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final ModelLoader<A, T> getModelLoader() {
        return delegate.getModelLoader();
    }

    @Override
    public final ResourceTranscoder<Z, R> getTranscoder() {
        return delegate.getTranscoder();
    }

    @Override
    public final ResourceDecoder<T, Z> getDecoder() {
        return decoder != null ? decoder : delegate.getDecoder();
    }

    @Override
    public final ResourceEncoder<Z> getEncoder() {
        return delegate.getEncoder();
    }

    @Override
    public final ResourceDecoder<File, Z> getCacheDecoder() {
        return delegate.getCacheDecoder();
    }
}
