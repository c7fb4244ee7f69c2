/*
 * Talks to the push server over HTTP. register POSTs a JSON description of the device to
 * /rest/registry/device, and deregister sends a DELETE to the same path with the token appended.
 * Both requests use Basic credentials built from the variant ID and secret. A status other than
 * the expected one surfaces as an IOException, so callers handle it like a network failure, and
 * both methods release the connection in finally.
 */
package com.bosch.wdw.push;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bosch.wdw.PushConfig;
import com.bosch.wdw.logging.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationClient {

    private static final String logTag = RegistrationClient.class.getSimpleName();
    private static final Logger logger = Logger.getInstance();

    /**
     * Only status 200 counts as success; any other code throws an IOException with no message.
     */
    void register(final String deviceToken, final PushConfig config) throws IOException, JSONException {

        BufferedWriter writer = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("deviceType", "ANDROID");
            obj.put("deviceToken", deviceToken);
            obj.put("alias", "");
            obj.put("operatingSystem", "android");
            obj.put("osVersion", Build.VERSION.RELEASE);
            if (logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Object for registration: " + obj.toString());
            }
            // The registry path is appended to the configured server URL as plain text.
            connection =
                (HttpURLConnection) new URL(config.getPushServerURL().toString() + "/rest/registry/device")
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization",
                buildAuthHeader(config.getVariantID(), config.getVariantSecret()));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000); // 30 secs
            connection.connect();
            // The output stream is taken after connect, and the JSON body is written as UTF-8 text
            // and flushed before the response code is read.
            outputStream = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(obj.toString());
            writer.flush();
            if (logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Registration response: " + connection.getResponseCode());
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException();
            }
        } catch(final JSONException | IOException exception) {
            // Errors are logged with their cause and rethrown unchanged, so the caller's catch
            // sees the original exception type.
            logger.errorWithCause(logTag, "Push registration error", exception);
            throw exception;
        } finally {
            if(writer != null) {
                // Closing the writer also closes the wrapped outputStream, so the second close
                // acts on a stream that is already closed.
                writer.close();
            }
            if(outputStream != null) {
                outputStream.close();
            }
            closeConnection(connection);
        }
    }

    /**
     * Only 204 counts as success; any other code is logged and thrown as an IOException carrying
     * that code. The token is placed in the URL path exactly as given.
     */
    void deregister(final String deviceToken, final PushConfig config) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(config.getPushServerURL().toString() + "/rest/registry/device/"+ deviceToken).openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", buildAuthHeader(config.getVariantID(), config.getVariantSecret()));
            connection.setRequestMethod("DELETE");
            connection.setConnectTimeout(30000); // 30 secs
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if (logger.getLevel() <= Log.INFO) {
                logger.info(logTag, "Deregistration response code: " + responseCode);
            }
            if (responseCode != 204) {
                logger.error(logTag, "Device deregistration failed: " + responseCode );
                throw new IOException("Response code: " + responseCode);
            } else {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(logTag, "Device deregisterd: ResponseCode " + connection.getResponseCode() + " ResponseMessage: " + connection.getResponseMessage());
                }
            }
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * A null connection means the request failed before a connection was opened, so there is
     * nothing to close. An error status or a failed connect leaves no input stream to close; the
     * request's own error is what reaches the caller, and the connection is still released.
     */
    private void closeConnection(final HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.getInputStream().close();
            } catch (IOException ignored) {
            }
            connection.disconnect();
        }
    }

    /**
     * Example: variant ID "v" and secret "s" are joined as "v:s", whose UTF-8 bytes encode to
     * "djpz", giving "Basic djpz". NO_WRAP keeps the value free of line breaks, as a header
     * requires.
     */
    private String buildAuthHeader(final String name, final String secret) {
        return "Basic "
                + Base64.encodeToString((name + ':' + secret).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

}
