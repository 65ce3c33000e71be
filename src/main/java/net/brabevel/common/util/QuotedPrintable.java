package net.brabevel.common.util;

import java.io.UnsupportedEncodingException;

public class QuotedPrintable {
    private static byte tab = (byte) 0x9; 
    private static byte lineFeed = (byte) 0xA; 
    private static byte carriageReturn = (byte) 0xd; 

   /** 
    * hexValue 
    * 
    * int Character.digit(char ch, int radix) 로 16진수 문자의 값을 구한다. 
    * 
    * 파라메터; ch : 분석되는 문자 radix : 리용되는 수제의 기수 
    * @param b byte 
    * @return byte */ 
    private static byte hexValue(byte b) { 
        // Only called after isHexDigit, so Character.digit's -1 for non-hex input does not occur.
        return (byte) Character.digit((char) b, 16); 
    }

    /**
    * isHexDigit 
    * @param b byte 
    * @return boolean */ 
    private static boolean isHexDigit(byte b) { 
        // Only uppercase A-F is accepted. After '=', a lowercase digit such as "=3d" is copied
        // literally as text.
        return ((b >= 0x30 && b <= 0x39) || (b >= 0x41 && b <= 0x46)); 
    }

    /**
    * src의 byte[]를 제자리에서 복호화한다. 
    * @param src byte[] 
    * @return int 복호화된 길이 */
    public static int  decode(byte[] src) { 
       // writeIndex never passes readIndex, so decoding in place overwrites only bytes already
       // read. Bytes past the returned length are leftover input.
       int end = src.length; 
       int writeIndex = 0;

        for (int readIndex = 0; readIndex < end; readIndex++) { 
            // An '=' needs two bytes after it. An '=' in the last two positions is copied
            // literally by the plain-character branch.
            if (src[readIndex] == 0x3d && end - readIndex > 2) {  // = 
                // 다음행과 련결된 경우 
                if(src[readIndex+1] == carriageReturn && src[readIndex+2] == lineFeed) //if CRLF 
                    readIndex += 2;   //skip soft line break 
                else if(isHexDigit(src[readIndex+1]) && isHexDigit(src[readIndex+2]))  //if hex digits follow '=' ... 
                { 
                    // "=41" gives 4*16+1 = 65, an 'A'. "=FF" gives 255, stored as (byte)-1.
                    src[writeIndex++] = (byte) (hexValue(src[readIndex+1]) * 16 + hexValue(src[readIndex+2]));  //write decoded 8-bit value 
                    readIndex += 2; //move along 
                } else if (src[readIndex] >= 0x20 && src[readIndex] <= 0x7f || 
                        src[readIndex] == tab || 
                        src[readIndex] == carriageReturn || 
                        src[readIndex] == lineFeed){
                    // Here the current byte is '=' itself, so an '=' that is neither a soft break
                    // nor a hex escape is kept.
                    src[writeIndex++] = src[readIndex]; } 
            } 
            else if (src[readIndex] >= 0x20 && src[readIndex] <= 0x7f || 
                    src[readIndex] == tab || 
                    src[readIndex] == carriageReturn || 
                    src[readIndex] == lineFeed){
                // plain characters are copied as they are
                src[writeIndex++] = src[readIndex];
            } 
        } 
        return writeIndex; 
    }

    public static String decode(byte[] src, String charset) {
        // The caller's array is modified.
        int end = decode(src);                 //decode src in-place 
        try {
            return new String(src, 0, end, charset);       //and return it as a string 
    
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default instead of failing.
            return new String(src, 0, end); //just return it using the platform's default charset     
        }
    } 
}
