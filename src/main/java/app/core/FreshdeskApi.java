/*
 * Creates a Freshdesk support ticket with one blocking multipart POST. createTicket builds form
 * parts from the ticket fields, tags and attachments, then authenticates with the API key. It
 * sends the request through a freshly built OkHttp client that has passed through TlsConfig. On an
 * error response it parses the JSON errors and, for an invalid email, posts a toast through
 * AppContext. The caller gets only true for a 2xx response or false for every failure.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FreshdeskApi {
    private static final TagLogger logger = TagLogger.forTag("FreshdeskApi");

    private String domain;
    private String apiKey;
    private String productId;
    private Context context;

    public FreshdeskApi(Context context, String domain, String apiKey, String productId) {
        this.domain = domain;
        this.apiKey = apiKey;
        this.productId = productId;
        // Keeps only the application context, so this object holds no activity; the toast also
        // uses this context.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new client for each createTicket call, with no HTTP cache, and passes the builder
     * through TlsConfig.applyTls12 first.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null);
        builder = TlsConfig.applyTls12(builder);
        return builder.build();
    }

    /**
     * Takes the extension from the URI and lowercases it before the lookup. An extension that is
     * missing or unknown to MimeTypeMap falls back to application/octet-stream.
     */
    private MediaType getMimeType(URI uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return MediaType.get(mimeType);
    }

    private void showInvalidEmailToast() {
        Toast.makeText(context, "Please input valid email", Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocks until the server answers. Android forbids network I/O on the main thread, so call
     * this from a worker thread. It returns false for a missing attachment, a non-2xx status or an
     * IOException.
     */
    public boolean createTicket(String subject, String desc, String email, String customerPhone, String customerName, List<File> attachments, List<String> tags) {
        if (desc != null) {
            // For example, "a\r\nb\nc" becomes "a<br/>b<br/>c". A lone \r is left as it is.
            desc = desc.replaceAll("(\\r\\n|\\n)", "<br/>");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", productId)
                .addFormDataPart("subject", subject)
                .addFormDataPart("description", desc)
                .addFormDataPart("priority", String.valueOf(1))
                .addFormDataPart("status", String.valueOf(2))
                .addFormDataPart("name", customerName);
        if (tags != null) {
            // Adds each tag as its own tags[] part, in list order.
            for (int i = 0; i < tags.size(); i++) {
                builder.addFormDataPart("tags[]", tags.get(i));
            }
        }
        if (!TextUtils.isEmpty(email)) {
            builder.addFormDataPart("email", email);
        }
        if (!TextUtils.isEmpty(customerPhone)) {
            builder.addFormDataPart("phone", customerPhone);
        }

        // Fall back to an anonymous email when neither email nor phone is given.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(customerPhone)) {
            builder.addFormDataPart("email", "anonymous@support.example");
        }

        if (attachments != null) {
            // Skips null entries. Any file that does not exist aborts with false before a request
            // is sent.
            for (File file : attachments) {
                if (file != null) {
                    if (!file.exists()) {
                        logger.error("Attachment file does not exit!");
                        return false;
                    }
                    MediaType fileMediaType = this.getMimeType(file.toURI());
                    builder.addFormDataPart("attachments[]", file.getName(), RequestBody.create(fileMediaType, file));
                }
            }
        }

        // Sends the API key as the Basic-auth user name, with the fixed password string X.
        String credential = Credentials.basic(apiKey, "X");
        // The freshdesk.url system property can replace the default pattern. The %s in the pattern
        // receives domain as the subdomain.
        Request request = new Request.Builder()
                .url(String.format(System.getProperty("freshdesk.url", "https://%s.freshdesk.com") + "/api/v2/tickets", domain))
                .header("Content-Type", "multipart/form-data")
                .header("Authorization", credential)
                .post(builder.build())
                .build();
        try {
            OkHttpClient okHttpClient = createHttpClient();
            // Running the call through FirebasePerfOkHttpClient lets Firebase Performance record
            // it.
            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                // Reads the success body only so it can be logged.
                String bodyString = responseBody != null ? (", body, " + responseBody.string()) : "";
                logger.info("Response success, code: " + response.code() + bodyString);
                return true;
            }

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String bodyString = responseBody.string();
                try {
                    JSONObject jsonObj = new JSONObject(bodyString);
                    // Only the first entry of errors is examined. A missing errors key or an empty
                    // array throws JSONException, which is caught, and the failure is still logged
                    // below.
                    Object errorsObj = jsonObj.get("errors");
                    if (errorsObj instanceof JSONArray) {
                        JSONArray errorsJsonArray = (JSONArray) errorsObj;
                        Object errorJsonObj = errorsJsonArray.get(0);
                        if (errorJsonObj instanceof JSONObject) {
                            String errorField = ((JSONObject) errorJsonObj).optString("field");
                            String errorCode = ((JSONObject) errorJsonObj).optString("code");
                            if ("email".equals(errorField) && "invalid_value".equals(errorCode)) {
                                // Posts the toast to the main thread because this method runs on a
                                // worker thread. This depends on AppContext.init having run.
                                AppContext.runOnMainThread(this::showInvalidEmailToast);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                logger.error("Request failed, responseCode: " + response.code() + ", body: " + bodyString);
            }
        } catch (IOException e) {
            // A network failure is logged and turns into the false result.
            logger.logThrowable(e);
        }
        return false;
    }
}
