/*
 * Supplies Glide's source encoder, resource encoder, decoder from T and decoder from a cached File
 * for resource type Z.
 */
package provider;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.Encoder;

import java.io.File;

public interface DataProvider<T, Z> {

    Encoder<T> getSourceEncoder();

    ResourceEncoder<Z> getEncoder();

    ResourceDecoder<T, Z> getDecoder();

    ResourceDecoder<File, Z> getCacheDecoder();
}
