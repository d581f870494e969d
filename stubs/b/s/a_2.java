package b.s;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the in-app billing v3 signature check (R8 name b.s.a_2): a purchase counts only
 * when its data is signed with the private key of the app's public licence key.
 */
public class a_2 {
    /** verifyPurchase */
    public static boolean K(String productId, String base64PublicKey, String signedData,
                            String signature) {
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
