/*
 * Checks that ThWebView's WebChromeClient turns page JavaScript alerts, confirms, prompts and
 * geolocation requests into app dialogs, and passes the user's choice back through the result or
 * callback it was given. The client is taken from the shadow and called directly. Each answer that
 * reaches the page is appended to answers, so one list shows what the page got and in what order.
 * Cancels are read from ShadowJsResult's wasCancelled flag instead.
 */
package com.welvelix.common.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.photo.art.style.avatar.cartoon.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ThWebViewTest {
    private static final String PAGE = "https://page.example/";
    private final List<String> answers = new ArrayList<>();
    /**
     * Each receiver appends what the page would receive; the prompt's receiver records the string
     * that was typed in.
     */
    private final JsResult alert = new JsResult(r -> answers.add("alert confirmed"));
    private final JsResult confirm = new JsResult(r -> answers.add("confirm confirmed"));
    private final JsPromptResult prompt = new JsPromptResult(r -> answers.add(((JsPromptResult) r).getStringResult()));

    private static boolean cancelled(JsResult result) {
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so that work posted by the click has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDialogsBecomeAppDialogsAndAnswerThePage() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThWebView web = new ThWebView(host);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // Returning true means the client handles the alert itself instead of leaving it to the
        // WebView's default.
        assertTrue(chrome.onJsAlert(web, PAGE, "Hello", alert));
        assertEquals("Hello", text(latest(), R.id.tv_message));

        chrome.onJsConfirm(web, PAGE, "Leave?", confirm);
        // The confirm dialog is titled with the page URL.
        assertEquals(PAGE, text(latest(), R.id.tv_title));
        // Negative cancels the confirm, so nothing for it reaches answers.
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled(confirm));

        // The edit field starts with the page's default value, and the text in it at the positive
        // click is what the page receives.
        chrome.onJsPrompt(web, PAGE, "Name?", "Bob", prompt);
        EditText value = latest().findViewById(R.id.et_value);
        assertEquals("Bob", value.getText().toString());
        value.setText("Ann");
        click(latest(), DialogInterface.BUTTON_POSITIVE);

        // The callback gets origin, allow and retain; positive answers true for both, as the final
        // list shows.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        // The message names the requesting origin.
        assertTrue(text(latest(), R.id.tv_message).contains("https://maps.example"));
        click(latest(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("alert confirmed", "Ann", "https://maps.example true true"), answers);
    }

    @Test
    public void backOnAConfirmOrPromptCancelsItsResult() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThWebView web = new ThWebView(host);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onJsConfirm(web, PAGE, "Leave?", confirm);
        // cancel() is what back does to a dialog; it has to cancel the pending result so that the
        // page gets an answer.
        latest().cancel();
        chrome.onJsPrompt(web, PAGE, "Name?", "Bob", prompt);
        latest().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled(confirm));
        assertTrue(cancelled(prompt));
    }

    @Test
    public void aDestroyedScreenCancelsThePageDialogWithoutShowingOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ThWebView web = new ThWebView(controller.get());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        controller.pause().stop().destroy();
        // Once the host is destroyed no dialog can be shown, so the client still claims the
        // confirm by returning true and cancels it at once.
        assertTrue(chrome.onJsConfirm(web, PAGE, "Leave?", confirm));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(cancelled(confirm));
    }
}
