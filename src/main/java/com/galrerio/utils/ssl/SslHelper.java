/*
 * Builds an SSLSocketFactory for mutual TLS from two BKS keystores in the app's assets: the client
 * store supplies key managers and the truststore supplies trust managers. A string resource
 * decides whether the asset files are first decoded into memory by ConvertUtil or opened directly.
 * Both stores are loaded with fixed passwords, passed to X509 key and trust manager factories and
 * joined in a TLS SSLContext. Any caught failure is printed and yields null, so callers must
 * handle a null factory.
 */
package com.galrerio.utils.ssl;

import android.content.Context;
import android.text.TextUtils;

import com.galrerio.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslHelper {

    /**
     * Decoded keystore bytes for the decoding path; being static, each call overwrites them and
     * they are shared across calls.
     */
    private static ByteArrayInputStream clientbais;
    private static ByteArrayInputStream trustbais;
    private static ByteArrayOutputStream clientbaos;
    private static ByteArrayOutputStream trustbaos;
    private String scjmzs;

    /**
     * 客户端私钥库
     */
    private static String getClientPriKey() {
        return "client.bks";
    }

    /**
     * 客户端公钥（信任）库
     */
    private static String getTrustPubKey() {
        return "truststore.bks";
    }

    private static String getClientPwd() {
        return "YOUR_CLIENT_KEYSTORE_PASSWORD";
    }

    private static String getTrustPwd() {
        return "YOUR_TRUST_KEYSTORE_PASSWORD";
    }

    private static String getKeyStoreType() {
        return "BKS";
    }

    private static String getProTocolType() {
        return "TLS";
    }

    private static String getCertificate() {
        return "X509";
    }



    /**
     * 用客户端私钥库和信任库构建SSLSocketFactory，失败时返回null
     */
    public static SSLSocketFactory getSSLCertifcation(Context context) {
        // Only the exact value "true" turns on the decoding path; any other value opens the assets
        // directly.
        String sfjmzs=context.getString(R.string.sfjmzs);

        SSLSocketFactory sslSocketFactory = null;

        // 证书文件已加密时先解密到内存
        if (TextUtils.equals(sfjmzs, "true")) {
            ConvertUtil util = new ConvertUtil();
            try {
                // parse decodes the asset stream using the value from getPwd, and parse1 turns the
                // decoded output into the input stream that is loaded below.
                clientbaos = util.parse(context.getAssets().open(getClientPriKey()), getPwd());
                clientbais = util.parse1(clientbaos);
                trustbaos = util.parse(context.getAssets().open(getTrustPubKey()), getPwd());
                trustbais = util.parse1(trustbaos);
            } catch (Exception e) {
                e.printStackTrace();
                // A decoding failure returns null at once, without trying to load either store.
                return null;
            }
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance(getKeyStoreType());
            KeyStore trustKeyStore = KeyStore.getInstance(getKeyStoreType());
            InputStream ksIn;
            InputStream tsIn;
            if(TextUtils.equals(sfjmzs, "true")) {
                ksIn = clientbais;
                tsIn = trustbais;
            }else{
                ksIn = context.getAssets().open(getClientPriKey());
                tsIn = context.getAssets().open(getTrustPubKey());
            }

            // The client password is needed both here, to open the store, and at
            // keyManagerFactory.init, to unlock its private key.
            clientKeyStore.load(ksIn, getClientPwd().toCharArray());
            trustKeyStore.load(tsIn, getTrustPwd().toCharArray());
            ksIn.close();
            tsIn.close();
            SSLContext sslContext = SSLContext.getInstance(getProTocolType());
            // The X509 algorithm name is used for both the trust and key manager factories.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(getCertificate());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(getCertificate());


            trustManagerFactory.init(trustKeyStore);
            keyManagerFactory.init(clientKeyStore, getClientPwd().toCharArray());
            // A null SecureRandom makes SSLContext use its default source of randomness.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Null when any checked exception above was caught; runtime exceptions are not caught and
        // still propagate.
        return sslSocketFactory;
    }

    /**
     * Value passed to ConvertUtil.parse together with each encoded asset stream.
     */
    private static int getPwd() {
        return 0;
    }

}
