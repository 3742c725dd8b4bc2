/*
 * Parses a UDP frame: a 4-byte total length followed by one inner package, or two when
 * doublePackage is set. Each inner package is a 4-byte length, a 4-byte type and content. The
 * inner length counts its own 8 header bytes, so the content is length minus 8 bytes. Any
 * exception while reading is logged, and the fields parsed before it stay set.
 */
package jalsanor.hamastars.ebook.socket;

import android.util.Log;

public class UDPMessagePackage {

    final String DEV = "UDPMessagePackage"; // log tag
    int startOffset = 0;
    public int instTotalLength ;
    int packageLength ;
    public int type ;
    public byte[] contain ;

    int packageLength2 ;
    public int type2 ;
    public byte[] contain2 ;

    public byte[] leftByte ;

    public UDPMessagePackage(byte[] data,boolean doublePackage){
        try {
            instTotalLength = byteArrayToInt(data, startOffset);
            startOffset += 4;

            packageLength = byteArrayToInt(data, startOffset);
            startOffset += 4;

            type = byteArrayToInt(data, startOffset);
            startOffset += 4;

            // For total 30, length 12 and type 5, the content is the 4 bytes at offsets 12 to 15,
            // and the cursor moves to 16 for the second package.
            contain = subByte(data, startOffset, packageLength - 8);


            startOffset += (packageLength - 8);

            if(doublePackage) {

                packageLength2 = byteArrayToInt(data, startOffset);
                startOffset += 4;

                type2 = byteArrayToInt(data, startOffset);
                startOffset += 4;

                contain2 = subByte(data, startOffset, packageLength2 - 8);

            }

        }catch(Exception exp){
            Log.e(DEV,exp.toString());
        }
    }

    public static int byteArrayToInt(byte[] b,int s) {
        int n = 0;
        for ( int i = 0; i < 4; i++ ) {
            int n2 = (b[i+s] & 0xff);
            n2 = n2 << (4 - i - 1) * 8;
            n += n2;
        }
        return n;
    }

    /**
     * Copies l bytes starting at s. It returns null when l is 0 or less or the range runs past the
     * end, so an inner length of 8 leaves the content null.
     */
    private byte[] subByte (byte[] data ,int s,int l){
        if(l<=0|| data.length<s+l) return null;
        byte[] rev = new byte[l];
        for(int i=s;i<s+l;i++) {
            int x = i-s;
            try {
                rev[x] = data[i];
            }catch(Exception exp){
                Log.e(DEV,"subByte "+exp.toString());
            }
        }
        return rev;
    }

}
