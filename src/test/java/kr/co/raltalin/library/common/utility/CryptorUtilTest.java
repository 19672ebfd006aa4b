/*
 * Exercises CryptorUtil's static API under Robolectric, always passing the application context.
 * Digests are compared with fixed Base64 strings. AES and DES are checked by round trips rather
 * than fixed ciphertext. Further tests cover mismatched method constants, malformed input, the app
 * hash key taken from an installed package's signatures, and test-mode logging.
 */
package kr.co.raltalin.library.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class CryptorUtilTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void digestsWithDefaultGivenAndNoUuid() throws Exception {
		// Expected values are fixed Base64 text, each ending in a newline. Adding a uuid argument
		// yields a different digest of the same input, and digestOriginalMessage differs from
		// digestMessage.
		assertEquals("b/MlFc+UvS+2/iNzkIyEGzj9j8sdic/qlD62pbDL0OI=\n", CryptorUtil.digestMessage(ctx, CryptorUtil.DIGEST_METHOD_SHA256, "abc"));
		assertEquals("BztdOuLR2lZWjJMEz+vt9g==\n", CryptorUtil.digestMessage(ctx, CryptorUtil.DIGEST_METHOD_MD5, "abc"));
		assertEquals("Pc9NqPeawBxVi38bXfy1fYAvH8NvapVnscy0g1XEPv8=\n", CryptorUtil.digestMessage(ctx, CryptorUtil.DIGEST_METHOD_SHA256, "uuid-1", "abc"));
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=\n", CryptorUtil.digestOriginalMessage(ctx, CryptorUtil.DIGEST_METHOD_SHA256, "abc"));
		assertEquals("kAFQmDzST7DWlj99KOF/cg==\n", CryptorUtil.digestOriginalMessage(ctx, CryptorUtil.DIGEST_METHOD_MD5, "abc"));
	}

	@Test
	public void aesAndDesRoundTripAsBytesAndHexText() throws Exception {
		// Mixes non-ASCII and ASCII characters so the round trip covers multi-byte text.
		String plain = "방송 reply 1234567890";
		for (int algorithm : new int[] { CryptorUtil.CHIPER_ALGORITHM_AES, CryptorUtil.CHIPER_ALGORITHM_DES }) {
			int block = algorithm == CryptorUtil.CHIPER_ALGORITHM_AES ? 16 : 8;
			byte[] crypted = CryptorUtil.encryptMessage(ctx, algorithm, plain);
			// Ciphertext must be a whole number of cipher blocks: 16 bytes for AES, 8 for DES.
			assertEquals(0, crypted.length % block);
			assertFalse(new String(crypted, "UTF-8").contains("reply"));
			assertEquals(plain, CryptorUtil.decryptMessage(ctx, algorithm, crypted));

			String hex = CryptorUtil.encryptMessageToString(ctx, algorithm, plain);
			// Hex output is uppercase only, yet decryption is fed lowercase hex and must still
			// accept it.
			assertTrue(hex.matches("[0-9A-F]+"));
			assertEquals(plain, CryptorUtil.decryptMessage(ctx, algorithm, hex.toLowerCase()));
		}
		assertFalse(java.util.Arrays.equals(CryptorUtil.encryptMessage(ctx, CryptorUtil.CHIPER_ALGORITHM_AES, plain),
				CryptorUtil.encryptMessage(ctx, CryptorUtil.CHIPER_ALGORITHM_DES, plain)));
	}

	@Test
	public void rejectsUnknownMethodsBadLengthsAndBytesThatDoNotDecrypt() throws Exception {
		try {
			// A digest call with a cipher constant, an encrypt call with a digest constant, and
			// the unknown value 9 each raise InvalidParameterException.
			CryptorUtil.digestMessage(ctx, CryptorUtil.CHIPER_ALGORITHM_AES, "abc");
			fail();
		} catch (InvalidParameterException expected) {
		}
		try {
			CryptorUtil.encryptMessage(ctx, CryptorUtil.DIGEST_METHOD_MD5, "abc");
			fail();
		} catch (InvalidParameterException expected) {
		}
		try {
			CryptorUtil.decryptMessage(ctx, 9, new byte[16]);
			fail();
		} catch (InvalidParameterException expected) {
		}
		// Twelve bytes is not a multiple of the 8-byte DES block; both it and null must fail with
		// the message "invalid byte array".
		for (byte[] bad : new byte[][] { new byte[12], null }) {
			try {
				CryptorUtil.decryptMessage(ctx, CryptorUtil.CHIPER_ALGORITHM_DES, bad);
				fail();
			} catch (Exception expected) {
				assertEquals("invalid byte array", expected.getMessage());
			}
		}
		byte[] crypted = CryptorUtil.encryptMessage(ctx, CryptorUtil.CHIPER_ALGORITHM_AES, "abc");
		// Flipping bits of the last byte corrupts the final block, and the test expects that
		// failure reported as "plain message is null".
		crypted[crypted.length - 1] ^= 0x5a;
		try {
			CryptorUtil.decryptMessage(ctx, CryptorUtil.CHIPER_ALGORITHM_AES, crypted);
			fail();
		} catch (Exception expected) {
			assertEquals("plain message is null", expected.getMessage());
		}
	}

	@Test
	public void appHashKeyIsBase64Sha1OfFirstSignature() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.signed";
		// Two signatures are installed, so the fixed expected key pins which one is hashed; a
		// package that is not installed yields null.
		info.signatures = new Signature[] { new Signature("abc".getBytes()), new Signature("other".getBytes()) };
		shadowOf(ctx.getPackageManager()).installPackage(info);
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=\n", CryptorUtil.getAppHashKey(ctx, "com.example.signed"));
		assertNull(CryptorUtil.getAppHashKey(ctx, "com.example.missing"));
	}

	@Test
	public void testModeLogsEachCallUnderTheTagAndVersionIsGiven() {
		CryptorUtil.setTag("crypto-test");
		CryptorUtil.setTestMode(true);
		assertEquals("1.0.0", CryptorUtil.getVersion());
		CryptorUtil.setTestMode(false);
		CryptorUtil.getVersion();
		// Exactly two entries are expected under the tag, the second naming getVersionN.
		assertEquals(2, ShadowLog.getLogsForTag("crypto-test").size());
		assertTrue(ShadowLog.getLogsForTag("crypto-test").get(1).msg.contains("getVersionN"));
	}
}
