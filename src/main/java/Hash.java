/*
 * Reads a file one byte at a time, feeding each byte to CRC32, MD5, SHA-1 and SHA-512, and returns
 * eight strings: name, formatted size, each checksum or digest built from HEX entries per byte,
 * and the plain byte count last. stopper ends reading early.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.zip.CRC32;

class Hash extends Coder implements Hex {
  private File inFile;
  private BufferedInputStream in;
  private CRC32 crc32;
  private MessageDigest md5, sha1, sha512;
  private long crc;

  Hash(File readFile) {
    this.inFile = readFile;
  }

  private void calc(int c) {
    crc32.update(c);
    md5.update((byte)c);
    sha1.update((byte)c);
    sha512.update((byte)c);
  }

  public String[] call() {
    String[] results = new String[8];
    try {
      in = new BufferedInputStream(new FileInputStream(inFile));
      crc32 = new CRC32();
      try {
	md5 = MessageDigest.getInstance("MD5");
	sha1 = MessageDigest.getInstance("SHA-1");
	sha512 = MessageDigest.getInstance("SHA-512");
      }
      catch(NoSuchAlgorithmException e) {
	results[0] = "No such algorithm MD5 , SHA-1 or SHA-512\n";
      }
      // The size comes from the file's length, not from the bytes read.
      long fileSize = inFile.length();
      for(int c = in.read(); c != -1 && !isStopped; c = in.read()) {
	calc(c);
      }
      crc = crc32.getValue();
      byte[] md5Digest = md5.digest();
      byte[] sha1Digest = sha1.digest();
      byte[] sha512Digest = sha512.digest();

      results[0] = "FileName : " + inFile.getName();
      DecimalFormat decForm = new DecimalFormat("#,###");
      results[1] = "FileSize : " + decForm.format(fileSize) + " byte";
      results[7] = Long.toString(fileSize);
      results[2] = "CRC32 : ";
      // The shift is 24 - i * 8, so bytes are taken from the top of the 32-bit value down; i = 0
      // takes bits 24..31.
      for(int i = 0; i < 4; i++) {
	results[2] += HEX[(int)(crc >> 24 - i * 8) & 255];
      }
      results[3] = "MD5 : ";
      for(int i = 0; i < md5Digest.length; i++) {
	results[3] += HEX[md5Digest[i] & 255];
      }
      results[4] = "SHA-1 : ";
      for(int i = 0; i < sha1Digest.length; i++) {
	results[4] += HEX[sha1Digest[i] & 255];
      }
      // Label and SHA-512 value go in separate slots 5 and 6.
      results[5] = "SHA-512 :";
      results[6] = HEX[sha512Digest[0] & 255];
      for(int i = 1; i < sha512Digest.length; i++) {
	results[6] += HEX[sha512Digest[i] & 255];
      }
    }
    catch(IOException e) {
      // Slot 0 is replaced; slots not yet filled stay null.
      results[0] = "IO error\n";
    }
    finally {
      try {
	if(in != null) {
	  in.close();
	  in = null;
	}
      }
      catch(IOException e) {
	results[0] = "IO error\n";
      }
    }
    
    return results;
  }
}
