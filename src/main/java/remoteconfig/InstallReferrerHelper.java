/*
 * Classifies how the app was installed by reading the Play install referrer and storing the result
 * in ConfigPrefs as cpc or organic. recordInstallSource opens a referrer client, and
 * processReferrer runs inside its setup callback to save the referrer details and classify them.
 * The outcome goes to each listener registered through addListener, either as the referrer with
 * any click id or as one of the error codes below. Listeners live in a static list, so one added
 * after the callback has fired does not receive that run's result.
 */
package remoteconfig;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import app.analytics.SpHelper;
import app.core.TagLogger;
import app.tracker.EasyTracker;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayList;
import java.util.List;

public class InstallReferrerHelper
{
	private static final TagLogger log = TagLogger.forTag("InstallReferrerHelper");

	/**
	 * Error codes passed to InstallSourceListener.onInstallError; they are this class's own
	 * values, not the client's response codes.
	 */
	private static final int ERROR_INSTALL_REFERER_NOT_EXIST = 1;
	private static final int ERROR_NOT_SUPPORTED = 2;
	private static final int ERROR_SERVICE_UNAVAILABLE = 3;

	private static final List<InstallSourceListener> listeners = new ArrayList<>();

	public static void addListener(InstallSourceListener listener)
	{
		listeners.add(listener);
	}

	private static void notifyReferrer(String installReferer, String clickId)
	{
		for (InstallSourceListener listener : listeners)
		{
			listener.onInstallReferrer(installReferer, clickId);
		}
	}

	private static void notifyError(int code)
	{
		for (InstallSourceListener listener : listeners)
		{
			listener.onInstallError(code);
		}
	}

	public static void recordInstallSource(final Context context)
	{
		log.info("==> recordInstallSource");
		String installSource = ConfigPrefs.getInstallSource(context);
		// Any stored value other than unknown means an earlier run finished classification, so the
		// referrer service is not contacted again; failed runs leave the value unknown and are
		// retried on the next call.
		if(!"unknown".equals(installSource))
		{
			log.info("Already record install source. Value: " + ConfigPrefs.getInstallSource(context));
			return;
		}

		final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
		client.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode)
			{
				// Response codes other than the three handled here notify nobody and only close
				// the connection.
				switch(responseCode)
				{
					case InstallReferrerResponse.OK:
						log.info("onInstallReferrerSetupFinished: OK");
						processReferrer(context, client);
						break;
					case InstallReferrerResponse.SERVICE_UNAVAILABLE:
						notifyError(ERROR_SERVICE_UNAVAILABLE);
						log.info("onInstallReferrerSetupFinished: SERVICE_UNAVAILABLE");
						break;
					case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						log.info("onInstallReferrerSetupFinished: FEATURE_NOT_SUPPORTED");
						notifyError(ERROR_NOT_SUPPORTED);
						break;
				}

				// Runs after processReferrer returns, since processReferrer reads the details
				// through this still-open connection.
				client.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected()
			{
				log.info("==> onInstallReferrerServiceDisconnected");
			}
		});
	}

	private static void processReferrer(Context context, InstallReferrerClient client)
	{
		try
		{
			ReferrerDetails details = client.getInstallReferrer();
			// Analytics SDK: the referrer fields that its _appInstall event carries.
			SpHelper.putString("install_referrer", details.getInstallReferrer());
			SpHelper.putString("install_version", details.getInstallVersion());
			SpHelper.putBool("google_play_instant", details.getGooglePlayInstantParam());
			SpHelper.putLong("referrer_click_timestamp_seconds", details.getReferrerClickTimestampSeconds());
			SpHelper.putLong("install_begin_timestamp_seconds", details.getInstallBeginTimestampSeconds());
			SpHelper.putLong("referrer_click_timestamp_server_seconds", details.getReferrerClickTimestampServerSeconds());
			SpHelper.putLong("install_begin_timestamp_server_seconds", details.getInstallBeginTimestampServerSeconds());

			String referrer = details.getInstallReferrer();
			log.info("installReferrer: " + referrer);
			// An empty referrer still counts as a finished classification: organic is stored, so
			// later calls return early, and listeners get error 1.
			if(TextUtils.isEmpty(referrer))
			{
				ConfigPrefs.setInstallSource(context, "organic");
				notifyError(ERROR_INSTALL_REFERER_NOT_EXIST);
				return;
			}

			ConfigPrefs.setInstallReferrer(context, referrer);

			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			// Lets getValue return parameters such as utm_medium and gclid without registering
			// each name first.
			sanitizer.setAllowUnregisteredParamaters(true);
			sanitizer.parseQuery(referrer);

			String utmMedium = sanitizer.getValue("utm_medium");
			String gclid = sanitizer.getValue("gclid");
			// A gclid of any value gives cpc even without utm_medium, e.g. utm_source=x&gclid=abc
			// gives cpc, while utm_medium=CPC matches case-insensitively.
			if("cpc".equalsIgnoreCase(utmMedium) || gclid != null)
			{
				ConfigPrefs.setInstallSource(context, "cpc");
			}
			else
			{
				ConfigPrefs.setInstallSource(context, "organic");
			}

			if(gclid != null)
			{
				// Server timestamps are in seconds and are multiplied by 1000 for millisecond
				// event fields; the referrer is cut to its first 100 characters.
				EasyTracker.getInstance().sendEvent("track_gclid", new EasyTracker.EventParams()
						.putString("gclid", gclid)
						.putLong("referrer_click_time", details.getReferrerClickTimestampServerSeconds() * 1000)
						.putLong("install_begin_time", details.getInstallBeginTimestampServerSeconds() * 1000)
						.putString("install_version", details.getInstallVersion())
						.putString("install_referrer", referrer.substring(0, Math.min(referrer.length(), 100)))
						.toMap());
			}

			notifyReferrer(referrer, gclid);
		}
		catch (Exception e)
		{
			// Every exception type is sent with the same reason label and mapped to the
			// service-unavailable code.
			EasyTracker.getInstance().sendEvent("install_source_failed", EasyTracker.EventParams.reasonParams("RemoteException"));
			log.logThrowable(e);
			notifyError(ERROR_SERVICE_UNAVAILABLE);
		}
	}

	public interface InstallSourceListener
	{
		void onInstallReferrer(String installReferrer, String clickId);
		void onInstallError(int code);
	}
}
