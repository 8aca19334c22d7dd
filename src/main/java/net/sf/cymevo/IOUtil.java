/*
 * Reads an InputStream to its end into a byte array, copying 4096-byte chunks into a
 * fixed-capacity ByteBuffer.
 */
package net.sf.cymevo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class IOUtil {
  public static byte[] readIS(InputStream is) {
    return readIS(is, 1024*1024);
  }

  /**
   * allocate caps the total: a longer stream overflows the buffer with BufferOverflowException. An
   * IOException is printed and returns null.
   */
  public static byte[] readIS(InputStream is, int allocate) {
    try {
      ByteBuffer bbuff = ByteBuffer.allocate(allocate);
      byte[] barr = new byte[4096];
      int bread = is.read(barr);
      while (bread>0) {
        bbuff.put(barr, 0, bread);
        bread = is.read(barr);
      }
      // position counts the bytes stored, and rewind resets it to 0 so get copies exactly those
      // bytes.
      int pos = bbuff.position();
      byte[] bret = new byte[pos];
      bbuff.rewind();
      bbuff.get(bret);
      return bret;
    } catch (IOException ioe) {
      ioe.printStackTrace();
      return null;
    }
  }
}
