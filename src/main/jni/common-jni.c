/*
 * common-jni: the native side of kr.co.raltalin.library.common.utility.CryptorUtil.
 *
 * Digests (SHA-256, MD5) and ciphers (AES-128-CBC, DES-CBC, both with PKCS padding) come from
 * OpenSSL. The cipher key and IV are the SHA-256 digest of the calling app's package name, read
 * through the Context, so each app gets its own and no secret is kept here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/evp.h>
#include <openssl/provider.h>

#define VERSION "1.0.0"

#define DIGEST_METHOD_SHA256 0
#define DIGEST_METHOD_MD5 1
#define CHIPER_ALGORITHM_AES 2
#define CHIPER_ALGORITHM_DES 3

static int test_mode = 0;
static char tag[64] = "common-jni";

/* In test mode, writes the message to android.util.Log under the tag set by setTagN. */
static void log_test(JNIEnv *env, const char *fmt, ...) {
	char msg[256];
	va_list args;
	jclass log;
	if (!test_mode) return;
	va_start(args, fmt);
	vsnprintf(msg, sizeof msg, fmt, args);
	va_end(args);
	log = (*env)->FindClass(env, "android/util/Log");
	(*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I"),
			(*env)->NewStringUTF(env, tag), (*env)->NewStringUTF(env, msg));
}

/* The cipher for the algorithm code, or NULL; single DES lies in OpenSSL 3's legacy provider. */
static const EVP_CIPHER *cipher_of(int algorithm) {
	static int providers_loaded = 0;
	if (algorithm == CHIPER_ALGORITHM_AES) return EVP_aes_128_cbc();
	if (algorithm != CHIPER_ALGORITHM_DES) return NULL;
	if (!providers_loaded) {
		OSSL_PROVIDER_load(NULL, "legacy");
		OSSL_PROVIDER_load(NULL, "default");
		providers_loaded = 1;
	}
	return EVP_des_cbc();
}

/* Key and IV material: the SHA-256 digest of ctx.getPackageName(). */
static int app_key(JNIEnv *env, jobject ctx, unsigned char key[32]) {
	jclass cls = (*env)->GetObjectClass(env, ctx);
	jstring name = (jstring) (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;"));
	const char *chars;
	int ok;
	if (name == NULL) return 0;
	chars = (*env)->GetStringUTFChars(env, name, NULL);
	ok = EVP_Digest(chars, strlen(chars), key, NULL, EVP_sha256(), NULL);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	return ok;
}

/* Runs the cipher over in; returns the output length, or -1 where it fails (a bad padding). */
static int run_cipher(const EVP_CIPHER *cipher, const unsigned char key[32], int encrypt,
		const unsigned char *in, int length, unsigned char *out) {
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int ivlen = EVP_CIPHER_get_iv_length(cipher);
	int n = 0, last = 0;
	int ok = EVP_CipherInit_ex(c, cipher, NULL, key, key + 32 - ivlen, encrypt)
			&& EVP_CipherUpdate(c, out, &n, in, length)
			&& EVP_CipherFinal_ex(c, out + n, &last);
	EVP_CIPHER_CTX_free(c);
	return ok ? n + last : -1;
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_raltalin_library_common_utility_CryptorUtil_digestMessageN(
		JNIEnv *env, jclass cls, jobject ctx, jstring uuid, jstring msg, jint method) {
	const EVP_MD *md = method == DIGEST_METHOD_SHA256 ? EVP_sha256() : method == DIGEST_METHOD_MD5 ? EVP_md5() : NULL;
	unsigned char digest[EVP_MAX_MD_SIZE];
	unsigned int size = 0;
	const char *u, *m;
	EVP_MD_CTX *c;
	jbyteArray result = NULL;

	log_test(env, "digestMessageN method=%d", method);
	if (md == NULL || uuid == NULL || msg == NULL) return NULL;
	u = (*env)->GetStringUTFChars(env, uuid, NULL);
	m = (*env)->GetStringUTFChars(env, msg, NULL);
	c = EVP_MD_CTX_new();
	if (EVP_DigestInit_ex(c, md, NULL) && EVP_DigestUpdate(c, u, strlen(u)) && EVP_DigestUpdate(c, m, strlen(m))
			&& EVP_DigestFinal_ex(c, digest, &size)) {
		result = (*env)->NewByteArray(env, size);
		(*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) digest);
	}
	EVP_MD_CTX_free(c);
	(*env)->ReleaseStringUTFChars(env, msg, m);
	(*env)->ReleaseStringUTFChars(env, uuid, u);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_raltalin_library_common_utility_CryptorUtil_encryptMessageN(
		JNIEnv *env, jclass cls, jobject ctx, jstring msg, jint algorithm) {
	const EVP_CIPHER *cipher = cipher_of(algorithm);
	unsigned char key[32];
	const char *m;
	unsigned char *out;
	int length;
	jbyteArray result = NULL;

	log_test(env, "encryptMessageN algorithm=%d", algorithm);
	if (cipher == NULL || msg == NULL || !app_key(env, ctx, key)) return NULL;
	m = (*env)->GetStringUTFChars(env, msg, NULL);
	out = malloc(strlen(m) + EVP_MAX_BLOCK_LENGTH);
	length = run_cipher(cipher, key, 1, (const unsigned char *) m, strlen(m), out);
	if (length >= 0) {
		result = (*env)->NewByteArray(env, length);
		(*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) out);
	}
	free(out);
	(*env)->ReleaseStringUTFChars(env, msg, m);
	return result;
}

JNIEXPORT jstring JNICALL Java_kr_co_raltalin_library_common_utility_CryptorUtil_decryptMessageN(
		JNIEnv *env, jclass cls, jobject ctx, jbyteArray msg, jint length, jint algorithm) {
	const EVP_CIPHER *cipher = cipher_of(algorithm);
	unsigned char key[32];
	unsigned char *in, *out;
	int plain;
	jstring result = NULL;

	log_test(env, "decryptMessageN algorithm=%d length=%d", algorithm, length);
	if (cipher == NULL || msg == NULL || length < 0 || length > (*env)->GetArrayLength(env, msg) || !app_key(env, ctx, key)) return NULL;
	in = malloc(length + 1);
	out = malloc(length + EVP_MAX_BLOCK_LENGTH + 1);
	(*env)->GetByteArrayRegion(env, msg, 0, length, (jbyte *) in);
	plain = run_cipher(cipher, key, 0, in, length, out);
	if (plain >= 0) {
		out[plain] = '\0';
		result = (*env)->NewStringUTF(env, (const char *) out);
	}
	free(out);
	free(in);
	return result;
}

JNIEXPORT void JNICALL Java_kr_co_raltalin_library_common_utility_CryptorUtil_setTestModeN(
		JNIEnv *env, jclass cls, jboolean mode) {
	test_mode = mode;
	log_test(env, "setTestModeN on");
}

JNIEXPORT void JNICALL Java_kr_co_raltalin_library_common_utility_CryptorUtil_setTagN(
		JNIEnv *env, jclass cls, jstring name) {
	const char *chars;
	if (name == NULL) return;
	chars = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(tag, sizeof tag, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	log_test(env, "setTagN %s", tag);
}

JNIEXPORT jstring JNICALL Java_kr_co_raltalin_library_common_utility_CryptorUtil_getVersionN(
		JNIEnv *env, jclass cls) {
	log_test(env, "getVersionN");
	return (*env)->NewStringUTF(env, VERSION);
}
