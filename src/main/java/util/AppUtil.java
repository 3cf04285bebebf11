/*
 * Reads this app's own package record to report its version code, its version name and the SHA-1
 * fingerprint of its signing certificate. Each method fetches the record afresh through
 * getPackageInfo and passes GET_SIGNATURES only when signatures are needed.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is expected to resolve, so a miss is rethrown unchecked
            // instead of being returned as null.
            throw new IllegalStateException(e);
        }
    }

    public static long getVersionCode(Context context) {
        return getPackageInfo(context, 0).getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context, 0).versionName;
    }

    /**
     * The SHA-1 of the signing certificate as upper-case hex pairs joined by ":", or "" when the
     * package has no signature.
     */
    public static String getSignatureSha1(Context context) {
        Signature[] signatures = getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) return "";
        try {
            // Only the first certificate is hashed, even when the package lists more than one.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) hex.append(':');
                // The separator is added before every pair except the first. For example, digest
                // bytes 0x0A and 0xFF give "0A:FF", so a 20-byte SHA-1 yields 59 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
