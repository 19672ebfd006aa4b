/*
 * Wraps native digest and symmetric-cipher routines from the common-jni library, which the static
 * initializer loads before any method can run. Each public wrapper checks the selector constant
 * before calling native code and turns a null native result into an Exception. Digests come back
 * as Base64 text. Ciphertext comes back as raw bytes or as an uppercase hex string, and that hex
 * string can be passed back to the String overload of decryptMessage.
 */
package kr.co.raltalin.library.common.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptorUtil {

	/**
	 * Digest selectors, passed unchanged to native code; digestMessage accepts only these two and
	 * throws InvalidParameterException for any other value.
	 */
	public final static int DIGEST_METHOD_SHA256 = 0;
	public final static int DIGEST_METHOD_MD5 = 1;
	
	/**
	 * Cipher selectors, passed unchanged to native code; encryptMessage and decryptMessage accept
	 * only these two.
	 */
	public final static int CHIPER_ALGORITHM_AES = 2;
	public final static int CHIPER_ALGORITHM_DES = 3;
	
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * Implemented in common-jni; a null return is how the wrappers detect a native failure.
	 */
	private static native byte[] digestMessageN(Context ctx, String uuid, String msg, int method);
	private static native byte[] encryptMessageN(Context ctx, String msg, int algorithm);
	private static native String decryptMessageN(Context ctx, byte[] msg, int length, int algorithm);
	private static native void setTestModeN(boolean _mode);
	private static native void setTagN(String tag);
	private static native String getVersionN();
	
	static{
		System.loadLibrary("common-jni");
	}
	
	/**
	 * Uuid used by the three-argument digestMessage overload.
	 */
	private static final String DEFALUT_UUID = "SBSCH";
	
	/**
	 * The method check comes first, so an unsupported method fails before any native call.
	 * Base64.DEFAULT output is not URL-safe and ends with a newline, so callers comparing digests
	 * must use the same encoding.
	 */
	public static String digestMessage(Context ctx, int method, String uuid, String msg) throws Exception{
		String cryptedMsg = null;
		if(method == DIGEST_METHOD_SHA256 || method == DIGEST_METHOD_MD5){
			byte[] result = digestMessageN(ctx, uuid, msg, method);
			if(result != null){
				cryptedMsg = Base64.encodeToString(result, Base64.DEFAULT);
			}else{
				throw new Exception("digest message is null");
			}
		}else{
			throw new InvalidParameterException("unsupported method");
		}
		return cryptedMsg;
	}
	
	public static String digestMessage(Context ctx, int method, String msg) throws Exception{
		return digestMessage(ctx, method, DEFALUT_UUID, msg);
	}
	
	/**
	 * Same as the default overload except that the uuid argument is empty.
	 */
	public static String digestOriginalMessage(Context ctx, int method, String msg) throws Exception{
		return digestMessage(ctx, method, "", msg);
	}
	
	public static byte[] encryptMessage(Context ctx, int algorithm, String msg) throws Exception{
		byte[] cryptedMsg = null;
		if(algorithm == CHIPER_ALGORITHM_AES || algorithm == CHIPER_ALGORITHM_DES){
			cryptedMsg = encryptMessageN(ctx, msg, algorithm);
			if(cryptedMsg == null){
				throw new Exception("encrypt message is null");
			}
		}else{
			throw new InvalidParameterException("unsupported method");
		}
		return cryptedMsg;
	}

	/**
	 * Hex-encodes the ciphertext so it can round-trip through decryptMessage(Context, int,
	 * String).
	 */
	public static String encryptMessageToString(Context ctx, int algorithm, String msg) throws Exception{
		return toString(encryptMessage(ctx, algorithm, msg));
	}
	
	public static String decryptMessage(Context ctx, int algorithm, byte[] cryptedMsg) throws Exception{
		String plainMsg = null;
		if(algorithm == CHIPER_ALGORITHM_AES || algorithm == CHIPER_ALGORITHM_DES){
			// Ciphertext length must be a whole number of blocks: a multiple of 16 for AES and 8
			// for DES. For example, 32 bytes passes for AES, while 20 bytes is rejected for both.
			// A null array is also rejected here.
			if(cryptedMsg != null && ((algorithm==CHIPER_ALGORITHM_AES && cryptedMsg.length % 16 == 0) || (algorithm==CHIPER_ALGORITHM_DES && cryptedMsg.length%8==0))){
				plainMsg = decryptMessageN(ctx, cryptedMsg, cryptedMsg.length, algorithm);
				if(plainMsg == null){
					throw new Exception("plain message is null");
				}
			}else{
				throw new Exception("invalid byte array");
			}
		}else{
			throw new InvalidParameterException("unsupported method");
		}
		return plainMsg;
	}

	/**
	 * Odd trailing hex characters are dropped by the halving in toByte, and non-hex text throws
	 * NumberFormatException.
	 */
	public static String decryptMessage(Context ctx, int algorithm, String cryptedMsg) throws Exception{
		byte[] b = toByte(cryptedMsg);
		return decryptMessage(ctx, algorithm, b);
	}
	
	/**
	 * Base64 SHA hash of the package's first signing certificate, or null on failure.
	 */
	public static String getAppHashKey(Context ctx, String packageName){
        String hash = null;
        try {

            // Only the first signature is hashed; "SHA" is the standard JCA name for SHA-1.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }       
        return hash;
	}
	
	/**
	 * These three methods forward directly to native code with no checks.
	 */
	public static void setTestMode(boolean _mode){
		setTestModeN(_mode);
	}
	
	public static void setTag(String tag){
		setTagN(tag);
	}
	
	public static String getVersion(){
		return getVersionN();
	}
	
    /**
     * Writes each byte as two uppercase hex characters, high nibble first. The mask is needed
     * because the byte widens to a sign-extended int: for -1, (b >>> 4) & 0x0F is 15 and b & 0x0F
     * is 15, giving "FF".
     */
    private static String toString(final byte[] data) {
        final int count = data.length;
        final char[] ret = new char[count * 2];
        int i = 0;
        int n = 0;

        while (i < count) {
            int b = data[i++];
            ret[n++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            ret[n++] = HEX_DIGITS[b & 0x0F];
        }

        return new String(ret);
    }
    
    private static byte[] toByte(String data){
    	int len = data.length();
    	byte[] b = new byte[len/2];
    	for(int i=0;i<len/2;i++){
    		// Each two-character pair parses to 0..255, and values above 127 are moved into signed
    		// byte range: "FF" gives 255, then 255 - 256 = -1.
    		short h = Short.parseShort(data.substring(i*2, (i*2)+2), 16);
    		if(h > 127){
    			h += -256;
    		}
    		b[i] = (byte)h;
    	}
    	return b;
    }
	
}
