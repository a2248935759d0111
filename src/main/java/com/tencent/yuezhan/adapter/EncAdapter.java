/*
 * Provides DES-CBC encryption and decryption of strings as uppercase hex, plus a process-wide
 * singleton that derives its key from the app. Construction runs init once. init sets the key to
 * the last ten hex characters of the string resource encrypted under the package name. It reads
 * the signing certificate's serial number and compares it, ending the process on mismatch, then
 * decrypts the stored encoded address with the key. getNewUrl then rewrites addresses that begin
 * with a fixed prefix onto that decrypted base.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.yuezhan.R;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncAdapter {

	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

	private String KEY = "YOUR_DEFAULT_KEY"; // 默认密匙,init 中替换为加密结果的后10个字符
	/**
	 * Decimal serial number of the first signing certificate; it stays empty if reading the
	 * package or certificate fails, and checkApkSign then exits.
	 */
	private String SIGN_KEY = "";

	private String url;
	private Context context = null;

	private static EncAdapter instance = null;

	/**
	 * Each byte becomes two hex digits, zero-padded, so 0x0A gives "0A"; a null array yields an
	 * empty string.
	 */
	private static String byte2hex(byte[] bytes) {
		StringBuilder sign = new StringBuilder();
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				sign.append('0');
			}
			sign.append(hex);
		}
		return sign.toString().toUpperCase();
	}

	/**
	 * Reverses encode: hex text is turned to bytes and decrypted with a DES key built from the key
	 * string's first eight bytes and a fixed IV. On any failure, such as odd length, bad hex, a
	 * key shorter than eight bytes or a wrong key, the stack trace is printed and the input is
	 * returned unchanged.
	 */
	public static String decode(String key, String str) {
		String result = str;
		if (str == null) {
			return null;
		}
		try {
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());

			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			byte[] decryptedData = cipher.doFinal(hex2byte(str.getBytes()));
			result = new String(decryptedData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * PKCS5 padding rounds the cipher text up to a multiple of eight bytes, so a 5-byte input
	 * yields 8 bytes, or 16 hex characters; on failure the plain input is returned.
	 */
	public static String encode(String key, String str) {
		String result = str;
		if (str == null) {
			return null;
		}
		try {
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			byte[] encryptedData = cipher.doFinal(str.getBytes());
			result = byte2hex(encryptedData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	private String encodeUrl() {
		return null;
	}

	private void getDefaultUrl() {
		// Skips the first character of the stored string before decrypting with the instance key;
		// if decryption fails, url holds the undecrypted hex.
		url = decode(getEncodedUrl(0).substring(1));
	}

	private EncAdapter(Context context) {
		this.context = context;
		init();
	}

	private String getEncodedUrl(int id) {
		String result = "";

		switch (id) {
		case 0:
			result = "AAF916BADBAEC9098C05FADCC5FF4D3209F7930823B6D91246CE0B82A958AB4FA0DFEBD899FFEF828";
			break;
		}
		return result;
	}

	/**
	 * Not synchronized; the first caller's context is kept for the life of the process and
	 * contexts passed later are ignored.
	 */
	public static EncAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new EncAdapter(context);
		}
		return instance;
	}

	/**
	 * Parses pairs of ASCII hex digits; odd length or a non-hex pair throws, which decode catches.
	 */
	private static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException();
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	private void init() {
		// Reads the package name and a resource, so the context must be usable at construction.
		KEY = encode(context.getPackageName(), context.getResources().getString(R.string.welcome_hint));
		if (KEY.length() > 10) {
			KEY = KEY.substring(KEY.length() - 10);
		}

		// Order matters: the serial must be read before it is checked, and KEY must be set before
		// the address is decrypted.
		getApkSign();
		checkApkSign();
		encodeUrl();
		getDefaultUrl();
	}

	private void parseSignInfo(byte[] signInfo) {
		try {
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cerFactory.generateCertificate(new ByteArrayInputStream(signInfo));
			cert.getPublicKey().toString();
			SIGN_KEY = cert.getSerialNumber().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns only when the serial matches, because System.exit does not return.
	 */
	public boolean checkApkSign() {
		boolean result = false;
		String rightKey = "57814304";// 正版用
		// 签名证书序列号不符时直接退出进程
		if (TextUtils.equals(SIGN_KEY, rightKey)) {
			result = true;
		} else {
			System.exit(0);
		}
		return result;
	}

	public String decode(String str) {
		return decode(KEY, str);
	}

	public String encode(String str) {
		return encode(KEY, str);
	}

	public void getApkSign() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = null;
			String pakgName = context.getPackageName();
			pi = pm.getPackageInfo(pakgName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;

			// Only the first signature is examined; an exception leaves SIGN_KEY unchanged.
			parseSignInfo(signatures[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With url "B/", the prefix followed by "a.html" becomes "B/a.html"; any other input comes
	 * back as is.
	 */
	public String getNewUrl(String oldUrl) {
		final String oldUrlHeader = "http://www.qq.com/";
		String result = "";
		if (oldUrl.startsWith(oldUrlHeader)) {
			result = url + oldUrl.substring(oldUrlHeader.length());
		} else {
			result = oldUrl;
		}
		return result;
	}

	public String getOldUrl() {
		return url;
	}
}
