/*
 * Adds to DataProvider a model loader from A to T and a transcoder from Z to R.
 */
package provider;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public interface ModelProvider<A, T, Z, R> extends DataProvider<T, Z> {
    ModelLoader<A, T> getModelLoader();

    ResourceTranscoder<Z, R> getTranscoder();
}
