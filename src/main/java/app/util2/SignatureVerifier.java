/*
 * Checks a Base64 SHA1withRSA signature over a string against a Base64-encoded X.509 RSA public
 * key. verify rejects empty inputs, parses the key through parsePublicKey, decodes the signature
 * and then runs the check. Rejected key specs, bad signature Base64 and failed checks all give
 * false, while a missing algorithm is rethrown as RuntimeException.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {

  public static boolean verify(String publicKey, String signedData, String signature) {
    if ((TextUtils.isEmpty(signedData)) || (TextUtils.isEmpty(publicKey)) ||
        (TextUtils.isEmpty(signature))) {
      return false;
    }

    PublicKey key = null;
    try {
      key = SignatureVerifier.parsePublicKey(publicKey);
    } catch (IOException e) {
      return false;
    }

    byte[] signatureBytes;
    try {
      signatureBytes = Base64.decode(signature, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      return false;
    }

    try {
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      // getBytes() uses the platform default charset, which is UTF-8 on Android, so signedData
      // must be exactly the text that was signed.
      sig.update(signedData.getBytes());
      if (!sig.verify(signatureBytes)) {
        return false;
      }
      return true;
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeyException e) {
    } catch (SignatureException e) {
    }
    return false;
  }

  /**
   * Rewraps an invalid key spec as IOException, which verify turns into false.
   */
  public static PublicKey parsePublicKey(String publicKey) throws IOException {
    try {
      byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeySpecException e) {
      String msg = "Invalid key specification: " + e;
      throw new IOException(msg);
    }
  }
}
