package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanbero.gamesdk.common.AppSDK;

import java.security.MessageDigest;

/**
 * The app's signing certificate, sent to the platform as "signPrint".
 */
public class SignCheck {

    /**
     * SHA-1 of the first signing certificate as upper-case hex pairs joined by ':'
     * ("AB:CD:..."); "" when the app has no signature or it can't be read.
     */
    @SuppressWarnings("deprecation")
    public String getCertificateSHA1Fingerprint() {
        try {
            Context context = AppSDK.getInstance().getActContext();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
