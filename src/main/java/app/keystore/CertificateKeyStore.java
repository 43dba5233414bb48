/*
 * Implements a KeyStoreSpi that holds only X.509 certificates, each saved as a private app file
 * named "certificate-" plus the name part of its "local:" alias, opened through the static context
 * in LocaleUtils. Reads, writes and deletes work on those files directly. Alias listing, size,
 * containment and creation dates come from CertificateCache, whose aliasFor also supplies the file
 * name when a certificate is stored. Key entries and stream storage are unsupported, and load
 * accepts only a null stream.
 */
package app.keystore;

import android.content.Context;

import app.locale.LocaleUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * 证书密钥存储，别名带有 "local:" 前缀，证书以文件形式保存在应用私有目录
 */
public class CertificateKeyStore extends KeyStoreSpi {

    public final CertificateCache cache;

    public CertificateKeyStore() {
        this.cache = new CertificateCache();
    }

    /**
     * Key and chain lookups return null because this store holds no key entries.
     */
    @Override
    public Key engineGetKey(String s, char[] chars) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String s) {
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        X509Certificate cert = null;
        // Only aliases that match the cache's pattern are read; substring(6) drops the
        // six-character prefix, so "local:abc" opens "certificate-abc".
        if (CertificateCache.ALIAS_PATTERN.matcher(alias).matches()) {
            // 去掉 "local:" 前缀
            String certName = alias.substring(6);
            try {
                InputStream input = LocaleUtils.context.openFileInput("certificate-" + certName);
                try {
                    // A parse failure leaves cert null, so a corrupt file reads as no entry; the
                    // finally block closes the stream in every case.
                    cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(input);
                } catch (CertificateException e) {

                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
                return cert;
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate certificate) {
        // The cache derives the bare name, and the "local:" prefix is added here to form the
        // alias.
        String certName = cache.aliasFor(certificate);
        if(certName != null) {
            return "local:" + certName;
        }
        return null;
    }

    @Override
    public void engineSetKeyEntry(String s, Key key, char[] chars, Certificate[] certificates) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String s, byte[] bytes, Certificate[] certificates) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String s, Certificate certificate) throws KeyStoreException {
        // The alias argument is ignored and the file name comes from the cache; a non-X.509
        // certificate, an unnamed one, or an encoding or I/O error leaves added false and ends in
        // KeyStoreException.
        boolean added = false;
        if(certificate instanceof X509Certificate) {
            String certName = cache.aliasFor(certificate);
            if ( certName != null) {
                try {
                    // MODE_PRIVATE replaces any existing file with that name.
                    FileOutputStream output =
                            LocaleUtils.context.openFileOutput("certificate-" + certName, Context.MODE_PRIVATE);
                    try {
                        output.write(certificate.getEncoded());
                        added = true;
                    } catch (CertificateEncodingException e) {
                    } catch (IOException e) {
                    } finally {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {

                }
            }
        }
        if(!added) {
            throw new KeyStoreException();
        }
    }

    @Override
    public void engineDeleteEntry(String s) {
        // Non-matching aliases are ignored, and the result of deleteFile is discarded, so deleting
        // a missing entry does nothing.
        if (CertificateCache.ALIAS_PATTERN.matcher(s).matches()) {
            String certName = s.substring(6);
            Context ctx = LocaleUtils.context;
            ctx.deleteFile("certificate-" + certName);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(cache.aliases());
    }

    @Override
    public boolean engineContainsAlias(String s) {
        // Containment depends only on the cache returning a creation date, not on whether the file
        // exists.
        return cache.creationDate(s) != null;
    }

    @Override
    public int engineSize() {
        return cache.aliases().size();
    }

    @Override
    public boolean engineIsKeyEntry(String s) {
        return false;
    }

    @Override
    public boolean engineIsCertificateEntry(String s) {
        return engineContainsAlias(s);
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return cache.creationDate(alias);
    }

    @Override
    public void engineStore(OutputStream outputStream, char[] chars) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineLoad(InputStream in, char[] chars) {
        // A null stream, the usual way to start an empty keystore, is accepted and does nothing;
        // any real stream is refused.
        if(in != null) {
            throw new UnsupportedOperationException();
        }
    }
}
