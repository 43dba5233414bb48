/*
 * Generates a fresh RSA key pair, signs a purchase-style JSON payload with SHA1withRSA, and checks
 * that SignatureVerifier.verify accepts only that exact key, payload and signature together. The
 * key and the signature are passed as Base64 text without line wraps.
 */
package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase check counts a purchase only when its signature matches the app's key. */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void acceptsOnlyTheSignedPayloadWithItsSignature() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded gives the X.509 form of the public key, and NO_WRAP keeps it on a single line
        // of Base64.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String payload = "{\"productId\":\"fast.secure.free.proxy.yolo.vpn.monthly\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        // The payload is plain ASCII, so getBytes yields the same bytes under any common default
        // charset.
        signer.update(payload.getBytes());
        byte[] signed = signer.sign();
        String signature = Base64.encodeToString(signed, Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verify(publicKey, payload, signature));
        // The signature covers the whole text, so changing one word of the payload must make it
        // fail.
        assertFalse(SignatureVerifier.verify(publicKey, payload.replace("monthly", "annual"), signature));
        // This flips one bit of the signed bytes after the valid Base64 string was taken, so only
        // the re-encoded copy is damaged.
        signed[0] ^= 1;
        assertFalse(SignatureVerifier.verify(publicKey, payload, Base64.encodeToString(signed, Base64.NO_WRAP)));
        // An empty signature and a key that isn't key data must return false; a thrown exception
        // would fail the test instead.
        assertFalse(SignatureVerifier.verify(publicKey, payload, ""));
        assertFalse(SignatureVerifier.verify("not a key", payload, signature));
    }
}
