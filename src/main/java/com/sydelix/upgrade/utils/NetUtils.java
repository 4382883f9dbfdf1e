/*
 * Network helpers for the upgrade client. getOkHttpClient builds an OkHttp client whose TLS layer
 * comes from getSslSocketFactory, which wraps the socket factory of a default TLS context in
 * TlsCompatSocketFactory, paired with the trust manager from getDefaultTrustManager. Host choice
 * goes through isTestHost, which reads a system property by reflection on
 * android.os.SystemProperties and otherwise defers to SystemUtils. inputStream2String reads a
 * stream as UTF-8 text.
 */
package com.sydelix.upgrade.utils;

import android.os.Build;

import com.sydelix.montage.MtgApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class NetUtils {

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    private static  final String TAG = "NetUtils";
    private static final String YES = "yes";
    /**
     * System property name; the value "yes" forces test mode in isTestHost.
     */
    public final static String TEST_FLAG = "persist.sys.test.host";

    public static OkHttpClient getOkHttpClient() {
        // Builds a new client on every call, with 20-second connect and read timeouts, and adds a
        // RefreshTokenRequestInterceptor built from the application instance.
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(NetUtils.getSslSocketFactory(), getDefaultTrustManager())
                .addInterceptor(new RefreshTokenRequestInterceptor(MtgApplication.getInstance()))
                .build();
    }

    /**
     * Returns the platform's default X509 trust manager.
     */
    private static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Null is returned if no X509TrustManager is found or the factory fails.
        return null;
    }

    public static boolean isTestHost() {
        final String testFlag = NetUtils.getSystemProperties(NetUtils.TEST_FLAG);
        if (NetUtils.YES.equals(testFlag)) {
            return true;
        } else {
            // Without the property, test mode applies only when SystemUtils.isSkyBox is false and
            // SystemUtils.isOpenTestModel is true for the application.
            return !SystemUtils.isSkyBox() && SystemUtils.isOpenTestModel(MtgApplication.getInstance());
        }
    }

    public static String getSystemProperties(String key){
        String result = "";
        Class<?> clazz;
        try {
            // SystemProperties is a hidden platform class, so it is looked up by name; get is
            // static, so the clazz passed to invoke serves only as an ignored receiver.
            clazz = Class.forName("android.os.SystemProperties");
            // From Android R the public lookup getMethod is used; older versions use
            // getDeclaredMethod with setAccessible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Method getter = clazz.getMethod("get", String.class);
                result = (String) getter.invoke(clazz, key);
            } else {
                Method getter = clazz.getDeclaredMethod("get", String.class);
                getter.setAccessible(true);
                result = (String) getter.invoke(clazz, key);
            }
        }catch (Exception e){
            // Any reflection failure leaves result as "", which isTestHost treats as not "yes".
            e.printStackTrace();
        }
        return result;
    }

    public static String inputStream2String(InputStream inputStream) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Null is returned only if UTF-8 is unsupported. inputStream is not closed here, so
            // the caller keeps ownership of it.
            return null;
        }
         // 采用字符缓冲流
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with no separator: "a\nb"
                // becomes "ab". On an IOException, the text read so far is returned.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static class UnsafeTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static class UnsafeHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;

        }
    }

    public static String getIotHost(){
        // Picks one of two fixed hostnames depending on isTestHost; neither carries the HTTP or
        // HTTPS prefix.
        if (NetUtils.isTestHost()) {
            return "app.staging-host.example";
        }
        return "app.production-host.example";
    }

    public static SSLContext getSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // null trust managers: use the platform's default certificate validation
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Null if the TLS protocol is unavailable or init fails.
        return sslContext;
    }

    public static TlsCompatSocketFactory getSslSocketFactory() {
        SSLContext sslContext = getSslContext();
        // Returns null when the context could not be built or wrapping it throws; getOkHttpClient
        // passes this result straight to the builder.
        if (null != sslContext && null != sslContext.getSocketFactory()) {
            try {
                return new TlsCompatSocketFactory(sslContext.getSocketFactory());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
