/*
 * Builds an SSLSocketFactory from an SSLContext for "TLS", or "SSL" when TLS is unavailable,
 * initialised with default arguments, and forwards every factory method to it. Each createSocket
 * overload passes the delegate's socket through enableTLSOnSocket before returning it. If no
 * context can be obtained or init fails, the constructor returns with no delegate, so callers must
 * check isValidFactory before handing this factory to a connection.
 */
package com.uc.browser.download.downloader.impl.connection;

import com.uc.browser.download.downloader.DownloadLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 *
 * Customize TLS Socket Factory
 *
 */
public class EnableTLSV12SocketFactory extends SSLSocketFactory {
    private SSLSocketFactory innerFactory;
    private boolean mIsValidFactory;

    public EnableTLSV12SocketFactory() {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            DownloadLog.w("SSLContext get TLS failed, try SSL:" + e);
            e.printStackTrace();
        }
        // A null context here means the TLS lookup failed, so SSL is tried next; both failures
        // only log.
        if (context == null) {
            try {
                context = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e1) {
                DownloadLog.w("SSLContext get SSL failed");
                e1.printStackTrace();
            }
        }
        if (context == null) {
            // Returning here leaves innerFactory null and mIsValidFactory false.
            return;
        }

        try {
            // default trust managers validate the server certificate chain
            context.init(null, null, null);
            innerFactory = context.getSocketFactory();
            // Set only after init succeeds, so true guarantees innerFactory is non-null.
            mIsValidFactory = true;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            DownloadLog.d("SSLContext init failed");
        }

    }

    public boolean isValidFactory() {
        return mIsValidFactory;
    }

    /* hook for adjusting created sockets; currently returns them unchanged */
    private Socket enableTLSOnSocket(Socket socket) {
        return socket;
    }

    public static class TrustAllManager implements X509TrustManager {

        public boolean isClientTrusted(X509Certificate[] chain) {return true;}

        public boolean isServerTrusted(X509Certificate[] chain) {return true;}

        public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {}

        public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {}

        public X509Certificate[] getAcceptedIssuers() {return null;}

    }

    /**
     * Delegates directly; without a delegate this and every createSocket overload throw
     * NullPointerException.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return innerFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return innerFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLSOnSocket(innerFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(innerFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(innerFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(innerFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                               int localPort) throws IOException {
        return enableTLSOnSocket(innerFactory.createSocket(address, port, localAddress, localPort));
    }
}
