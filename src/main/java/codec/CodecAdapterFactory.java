/*
 * Builds an AsyncCodecAdapter from a CodecConfiguration; creating the codec may throw IOException.
 */
package codec;

import java.io.IOException;

public interface CodecAdapterFactory {
   AsyncCodecAdapter createCodec(CodecConfiguration configuration) throws IOException;
}
