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

import qk.b0_2;
import qk.c0_2;
import qk.d0_2;
import qk.e0_2;
import qk.n_2;
import qk.w_2;
import qk.x_2;
import qk.y_2;

/**
 * Creates tickets through the Freshdesk v2 tickets endpoint as multipart form posts.
 */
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
        // Keeps only the application context, so the instance never holds an Activity.
        this.context = context.getApplicationContext();
    }

    private y_2 createHttpClient() {
        y_2.b_2 builder = new y_2.b_2()
                .d(true)
                .e(true)
                .g(true)
                .b(null);
        builder = TlsConfig.applyTls12(builder);
        return builder.a();
    }

    private w_2 getMimeType(URI uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // An unknown or missing extension falls back to application/octet-stream.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return w_2.d(mimeType);
    }

    private void showInvalidEmailToast() {
        Toast.makeText(context, "Please input valid email", Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocks on the network call, so it must not run on the main thread. Returns true only for a
     * successful response. Validation, network and server failures all return false instead of
     * throwing IOException.
     */
    public boolean createTicket(String subject, String desc, String email, String customerPhone, String customerName, List<File> attachments, List<String> tags) {
        if (desc != null) {
            // Turns CRLF and LF line breaks into <br/> so they survive in the HTML description.
            desc = desc.replaceAll("(\\r\\n|\\n)", "<br/>");
        }
        x_2.a_2 builder = new x_2.a_2()
                .e(x_2.j)
                .a("product_id", productId)
                .a("subject", subject)
                .a("description", desc)
                .a("priority", String.valueOf(1))
                .a("status", String.valueOf(2))
                .a("name", customerName);
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                // Each tag is sent as a repeated "tags[]" field, in list order.
                builder.a("tags[]", tags.get(i));
            }
        }
        if (!TextUtils.isEmpty(email)) {
            builder.a("email", email);
        }
        if (!TextUtils.isEmpty(customerPhone)) {
            builder.a("phone", customerPhone);
        }

        // Fall back to an anonymous email when neither email nor phone is given.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(customerPhone)) {
            builder.a("email", "anonymous@support.example");
        }

        // Null entries are skipped. A missing file aborts the whole ticket and returns false
        // before any request is sent.
        if (attachments != null) {
            for (File file : attachments) {
                if (file != null) {
                    if (!file.exists()) {
                        logger.error("Attachment file does not exit!");
                        return false;
                    }
                    w_2 fileMediaType = this.getMimeType(file.toURI());
                    builder.b("attachments[]", file.getName(), c0_2.c(fileMediaType, file));
                }
            }
        }

        String credential = n_2.a(apiKey, "X");
        b0_2 request = new b0_2.a_2()
                .h(String.format("https://%s.freshdesk.com/api/v2/tickets", domain))
                .c("Content-Type", "multipart/form-data")
                .c("Authorization", credential)
                .f(builder.d())
                .b();
        try {
            // A new client is built for every ticket.
            y_2 okHttpClient = createHttpClient();
            d0_2 response = FirebasePerfOkHttpClient.execute(okHttpClient.y(request));
            // Any successful status returns true. The body is read only for the log line.
            if (response.p()) {
                e0_2 responseBody = response.a();
                String bodyString = responseBody != null ? (", body, " + responseBody.o()) : "";
                logger.info("Response success, code: " + response.f() + bodyString);
                return true;
            }

            e0_2 responseBody = response.a();
            if (responseBody != null) {
                String bodyString = responseBody.o();
                // JSONException covers a body that is not JSON, a missing "errors" key and an
                // empty errors array. In all these cases no toast is shown.
                try {
                    JSONObject jsonObj = new JSONObject(bodyString);
                    Object errorsObj = jsonObj.get("errors");
                    if (errorsObj instanceof JSONArray) {
                        JSONArray errorsJsonArray = (JSONArray) errorsObj;
                        // Only the first error is inspected.
                        Object errorJsonObj = errorsJsonArray.get(0);
                        if (errorJsonObj instanceof JSONObject) {
                            String errorField = ((JSONObject) errorJsonObj).optString("field");
                            String errorCode = ((JSONObject) errorJsonObj).optString("code");
                            if ("email".equals(errorField) && "invalid_value".equals(errorCode)) {
                                // Toasts need the main thread, and this method runs off it, so the
                                // toast is posted there.
                                AppContext.runOnMainThread(this::showInvalidEmailToast);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Logged even when the body could not be parsed.
                logger.error("Request failed, responseCode: " + response.f() + ", body: " + bodyString);
            }
        } catch (IOException e) {
            // Network failures are logged here and end in the false return below.
            logger.logThrowable(e);
        }
        return false;
    }
}
