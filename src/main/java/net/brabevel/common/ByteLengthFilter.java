/*
 * Limits edit-text input to a byte budget in a named charset by trimming or rejecting each edit,
 * and can also refuse any insertion that is not made of letters, digits, '@' or '.'. filter builds
 * the text the edit would produce, turns the byte budget into a character count for that text and
 * compares the room left with the inserted length.
 */
package net.brabevel.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class ByteLengthFilter implements InputFilter {
    protected int mMaxByte;
    private String charsetName;
    private boolean alphanumericOnly;

    public ByteLengthFilter(int maxByte, String charsetName, boolean alphanumericOnly) {
        mMaxByte = maxByte;
        this.charsetName = charsetName;
        this.alphanumericOnly = alphanumericOnly;
    }

    private int byteLength(String str){
        try {
            // An unsupported charset gives 0 here, which makes the extra-byte term in
            // calculateMaxLength negative.
            return str.getBytes(this.charsetName).length;
        }catch(UnsupportedEncodingException e){
            return 0;
        }
    }

    /**
     * Example in UTF-8 with a limit of 10 and text "한a": 4 bytes over 2 characters leave 2 extra
     * bytes, so 8 characters are allowed.
     */
    protected int calculateMaxLength(String text){
        /* Extra bytes of non ASCII characters reduce the allowed length */
        return mMaxByte - (byteLength(text)-text.length());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        int maxLength = 0, allowCharSize = 0;
        
        String origin = new String() + dest.subSequence(0,dstart);
        String replace = origin + source.subSequence(start,end);
        String origRest = dest.subSequence(dend, dest.length()).toString();
        maxLength = calculateMaxLength(replace + origRest);
        // Characters left for the insertion after the part of dest that the edit keeps.
        allowCharSize = maxLength - (dest.length() - (dend - dstart));
        Pattern ps = Pattern.compile("^[a-zA-Z0-9@.]+$");

        if(allowCharSize <= 0 ){
            return "";
        }else if(allowCharSize >= end-start){
        	if (alphanumericOnly) {
        		// The whole source is matched, not only start to end.
        		if (ps.matcher(source).matches()) {
        			// Returning null tells the framework to keep the inserted text unchanged.
        			return null;
        		} else {
        			return "";
        		}
        	} else return null; //keep original
        }else{
        	if (alphanumericOnly) {
        		if (ps.matcher(source).matches()) {
        			// Keeps only the first allowCharSize inserted characters.
        			return source.subSequence(start, start + allowCharSize);
        		} else {
        			return "";
        		}
        	} else return source.subSequence(start, start + allowCharSize);
        }
    }
}
