package provider;

import codec.ResourceDecoder;
import codec.ResourceEncoder;
import codec.SourceEncoder;

import java.io.File;

/**
 * Supplies the codecs for data T and resource Z. getCacheDecoder turns a File back into Z.
 */
public interface DataProvider<T, Z> {

    SourceEncoder<T> getSourceEncoder();

    ResourceEncoder<Z> getEncoder();

    ResourceDecoder<T, Z> getDecoder();

    ResourceDecoder<File, Z> getCacheDecoder();
}
