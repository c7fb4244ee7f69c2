/*
 * Entry point of the application. It builds the React Native host from the autolinked packages
 * plus four added by hand, with developer support and the new architecture off and Hermes on.
 * onCreate then starts the SDK wrapped by OblenoManager. Next it installs a default TLS socket
 * factory for HttpsURLConnection, whose trust manager defers server checks to the platform trust
 * store and also checks each certificate's validity dates. Finally it loads native libraries and
 * enlarges the CursorWindow size by reflection.
 */
package com.eldavan.mobile;

import android.app.Application;
import android.database.CursorWindow;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.eldavan.mobile.bosch.BoschPackager;
import com.eldavan.mobile.sdl.SdlPackager;
import com.eldavan.mobile.utils.UtilsPackager;

import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // The autolinked list is extended in place and returned.
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked are added manually here
          packages.add(new SharedStoragePackager());
          packages.add(new UtilsPackager());
          packages.add(new SdlPackager());
          packages.add(new BoschPackager());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return true;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // Any failure is swallowed, so startup continues without the SDK.
      OblenoManager.getInstance().initialize(this);
    }catch(Exception ex){

    }
    TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
      // Grows with every certificate that passes a check, across all handshakes;
      // getAcceptedIssuers returns a copy as an array.
      List<X509Certificate> acceptedCertificates = new ArrayList<X509Certificate>();

      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
          throw new CertificateException("Invalid client certificate");
        }
        if (authType == null || authType.isEmpty()) {
          throw new CertificateException("Invalid client authentication");
        }
        for (X509Certificate cert : chain) {
          // checkValidity throws a subclass of CertificateException when the current time is
          // outside the certificate's range. That ends the check, and no later certificate in the
          // chain is added.
          cert.checkValidity();
          acceptedCertificates.add(cert);
        }
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
          throw new CertificateException("Invalid server certificate");
        }
        if (authType == null || authType.isEmpty()) {
          throw new CertificateException("Invalid server authentication");
        }
        // The platform check runs first, so a chain it rejects is never added to
        // acceptedCertificates.
        checkDefaultServerTrust(chain, authType);
        for (X509Certificate cert : chain) {
          cert.checkValidity();
          acceptedCertificates.add(cert);
        }
      }

      // Verifies the chain against the platform's trusted certificate authorities
      private void checkDefaultServerTrust(X509Certificate[] chain, String authType) throws CertificateException {
        try {
          TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          // A null KeyStore makes the factory use the system's default trusted authorities.
          factory.init((KeyStore) null);
          // Only the first X509TrustManager decides: on success the method returns, and on
          // rejection its exception propagates to the caller.
          for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
              ((X509TrustManager) manager).checkServerTrusted(chain, authType);
              return;
            }
          }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
          throw new CertificateException(e);
        }
        // Reached only if the factory yields no X509TrustManager at all.
        throw new CertificateException("No default trust manager");
      }

      public X509Certificate[] getAcceptedIssuers() {
        return acceptedCertificates.toArray(new X509Certificate[0]);
      }

    } };

    // Install the trust manager as the default for HttpsURLConnection
    SSLContext sc;
    try {
      sc = SSLContext.getInstance("TLS");
      sc.init(null, trustManagers, new SecureRandom());
      // This changes the default only for HttpsURLConnection instances created after this call.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (KeyManagementException | NoSuchAlgorithmException e) {
      // If setup fails, the platform's default socket factory stays in place.
      e.printStackTrace();
    }

    // The false argument turns off native exopackage mode.
    SoLoader.init(this, false);

    try {
      // Writes a private static field, so this affects only windows created afterwards. The new
      // size is 100 * 1024 * 1024 = 104,857,600 bytes. If the field is absent or inaccessible, the
      // exception is swallowed and the platform default stays.
      Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
      field.setAccessible(true);
      field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
    } catch (Exception e) {
    }
  }
}
