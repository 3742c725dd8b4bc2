/*
 * Builds a byte record of a 4-byte big-endian length, a 4-byte type and the content. The content
 * may be text, raw bytes, or one nested PackageData whose header and content are inlined. getByte
 * writes the fields exactly as set, so the caller must fill in length, and the result is cached
 * after the first call.
 */
package jalsanor.hamastars.ebook.socket;

import org.apache.http.util.ByteArrayBuffer;

public class PackageData {

  public int length ; //length	4byte
  public int type ;   // content type  4byte
  public Object contain ; // String, byte[] or a nested PackageData
  ByteArrayBuffer arraybuf ;

  /**
   * Later calls return the cached buffer, so changes made to the fields after the first call are
   * not reflected.
   */
  public byte[] getByte(){
    if(arraybuf!=null){
    return arraybuf.toByteArray();
  }    else {
    arraybuf = new ByteArrayBuffer(1024);
  }
    arraybuf.append(IntToByte(length), 0, 4);
    arraybuf.append(IntToByte(type), 0, 4);

    if(contain!=null) {
      if (contain instanceof String) {
        // String content uses the platform default charset.
        arraybuf.append(((String) contain).getBytes(), 0, ((String) contain).getBytes().length);

      } else if(contain instanceof PackageData) {
        PackageData packageData = ((PackageData)contain);
        arraybuf.append(IntToByte(packageData.length), 0, 4);
        arraybuf.append(IntToByte(packageData.type), 0, 4);

        if (packageData.contain != null) {
          if (packageData.contain instanceof String) {
            arraybuf.append(((String) packageData.contain).getBytes(), 0, ((String) packageData.contain).getBytes().length);
          } else {
            try {

              arraybuf.append(((byte[]) packageData.contain), 0, ((byte[]) packageData.contain).length);
            }catch(Exception exp) {
              // nested content of another type is skipped
            }
          }
        }

      }
      else {

        // Content that is not a String, PackageData or byte[] throws ClassCastException here.
        arraybuf.append(((byte[]) contain), 0, ((byte[]) contain).length);
      }
    }

    return arraybuf.toByteArray();
  }

  /**
   * Same big-endian encoding as in MessagePackage, so 1024 becomes 00 00 04 00.
   */
  public byte[] IntToByte(int num) {
    byte[] bb = new byte[4];
    //java 基本类型的转移有问题，要用2进制去与一下
    bb[0] = (byte) ((num & 0xff000000) >>> 24);
    bb[1] = (byte) ((num & 0x00ff0000) >>> 16);
    bb[2] = (byte) ((num & 0x0000ff00) >>> 8);
    //一个byte是8位最大值为255，一个int 是32位

    bb[3] = (byte) (num & 0x000000ff);
    return bb;
  }

}
