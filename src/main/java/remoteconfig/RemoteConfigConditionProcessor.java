/*
 * Picks a configuration value by matching condition rules against the current device, app and
 * install state. getValue reads a JSON array of entries, each with a Condition object and a Value,
 * and returns the Value of the first entry whose conditions all hold. checkConditions applies
 * placeholder substitution and then matchesCondition, which routes each condition name to a
 * string, numeric, range, boolean or time comparison. The source and any substitutions must be set
 * through their setters before lookups, because getValue and getConditionKey read source without a
 * null check.
 */
package remoteconfig;

import app.core.AppContext;
import app.core.ErrorReporter;
import app.core.TagLogger;
import app.rom.detect.RomDetector;
import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.LocaleUtils;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigConditionProcessor
{
	private final TagLogger log = TagLogger.forTag("RemoteConfigConditionProcessor");

	private final ConfigSettings params;
	private final boolean installedFromPlay;
	private ConditionSource source;
	private Map<String, String> substitutions;
	/**
	 * Stays 0 when the package version cannot be read.
	 */
	private int appVersionCode;

	public RemoteConfigConditionProcessor(ConfigSettings params)
	{
		this.params = params;

		DeviceUtils.VersionInfo versionInfo = DeviceUtils.getPackageVersion(AppContext.getContext(), AppContext.getContext().getPackageName());
		if(versionInfo != null)
		{
			appVersionCode = versionInfo.versionCode;
		}

		installedFromPlay = DeviceUtils.isInstalledFromPlayStore(AppContext.getContext());
	}

	/**
	 * Only YES or true, in any case, count as yes; anything else, including null, counts as no.
	 * Example: target no with value false matches.
	 */
	private boolean matchesBoolean(String target, boolean value)
	{
		boolean isYes = false;
		if(target != null)
		{
			isYes = target.equalsIgnoreCase("YES") || target.equalsIgnoreCase("true");
		}

		return isYes == value;
	}

	/**
	 * A plain integer means equality; otherwise an operator and digits, e.g. >= 300 matches 305. A
	 * number too large for int fails the parse inside the fallback and lands in the outer catch,
	 * so it is reported and treated as no match.
	 */
	private boolean matchesVersion(String target, int versionCode)
	{
		try
		{
			try
			{
				int newVersion = Integer.parseInt(target);
				return newVersion == versionCode;
			}
			catch (NumberFormatException e)
			{
				Pattern pattern = Pattern.compile("^(<=|>=|<|>|=|!=)\\s*(\\d+)$");
				Matcher m = pattern.matcher(target);
				if(m.matches())
				{
					String flag = m.group(1);
					String ver = m.group(2);
					if(flag == null || ver == null || TextUtils.isEmpty(flag) || TextUtils.isEmpty(ver))
					{
						return false;
					}

					int version = Integer.parseInt(ver);
					switch(flag)
					{
						case "<=":
							return versionCode <= version;
						case ">=":
							return versionCode >= version;
						case "<":
							return versionCode < version;
						case ">":
							return versionCode > version;
						case "=":
							return versionCode == version;
						case "!=":
							return versionCode != version;
						default:
							break;
					}
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			log.logThrowable(e);
			ErrorReporter.getInstance().report(e);
		}

		return false;
	}

	private <T> T getValue(String key, ValueExtractor<T> valueExtractor)
	{
		log.info("Get value from key: " + key);
		JSONArray jsonArray = source.getJsonArray(key);
		if(jsonArray == null || jsonArray.length() <= 0)
		{
			log.error("Failed to get JSONArray from key. Key: " + key);
			return null;
		}

		// The first entry whose conditions pass wins; entries with no Condition object are
		// skipped, whereas an empty Condition object passes and acts as a catch-all.
		for(int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject obj = jsonArray.optJSONObject(i);
			JSONObject cond = obj.optJSONObject("Condition");
			if(cond != null)
			{
				if(checkConditions(cond))
				{
					log.info("HitCondition Pass: " + cond);
					return valueExtractor.extract(obj, "Value");
				}
				else
				{
					log.info("HitCondition Fail: " + cond);
				}
			}
		}

		return null;
	}

	private int getScreenHeightDp()
	{
		Point size = DeviceUtils.getScreenSize(AppContext.getContext());
		// Screen height in pixels converted to dp and truncated by the int cast.
		return (int)DensityUtils.pxToDpWithContext(AppContext.getContext(), size.y);
	}

	private boolean matchesCondition(String key, String condition)
	{
		// Unknown condition names return false, which makes the whole entry fail.
		// ScreenHeightInDp, VersionCode, OSVersionCode and FreshInstallVersionCode use the
		// operator syntax of matchesVersion; RandomNumber and HourOfDay use inclusive ranges.
		switch (key)
		{
			case "ScreenHeightInDp":
				return matchesVersion(condition, getScreenHeightDp());
			case "RomVersionName":
				return matchesString(condition, RomDetector.detect().getVersionName());
			case "InstallSource":
				return matchesString(condition, ConfigPrefs.getInstallSource(AppContext.getContext()));
			case "GPInstall":
				return matchesBoolean(condition, installedFromPlay);
			case "VersionCode":
				return matchesVersion(condition, appVersionCode);
			case "Manufacturer":
				return matchesString(condition, Build.MANUFACTURER);
			case "OSVersionCode":
				return matchesVersion(condition, Build.VERSION.SDK_INT);
			case "Region":
				return matchesString(condition, params.region);
			case "Language":
				return matchesString(condition, LocaleUtils.getAppLocale().getLanguage());
			case "FreshInstallVersionCode":
				return matchesVersion(condition, params.freshInstallVersionCode);
			case "BuildChannel":
				return matchesString(condition, params.buildChannel);
			case "FirstOpenChannel":
				return matchesString(condition, params.firstOpenChannel);
			case "RandomNumber":
				return matchesRange(condition, params.randomNumber);
			case "HourOfDay":
				// Hour in the device's default time zone, 0 to 23; [9,17] matches 9:00 through
				// 17:59.
				Calendar cal = Calendar.getInstance();
				int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				return matchesRange(condition, hourOfDay);
			case "IntervalSinceFreshInstall":
			case "InIntervalSinceFreshInstall":
			case "OutIntervalSinceFreshInstall":
			{
				// Without a recorded fresh install time all three interval conditions fail.
				if(params.freshInstallTime <= 0)
				{
					return false;
				}

				long timeInMillis = ConfigValueParser.parseTimeToMillis(condition);
				if(timeInMillis < 0)
				{
					log.info("Target IntervalSinceFreshInstall is in wrong format");
					return false;
				}

				long diff = System.currentTimeMillis() - params.freshInstallTime;
				// Only the In variant checks elapsed time below the limit;
				// IntervalSinceFreshInstall and OutIntervalSinceFreshInstall both require at least
				// that much time. Example: installed 2 hours ago with a 1-day limit passes In and
				// fails the other two.
				if(key.equals("InIntervalSinceFreshInstall"))
				{
					return diff < timeInMillis;
				}
				else
				{
					return diff >= timeInMillis;
				}
			}
			default:
				return false;
		}
	}

	private boolean checkConditions(JSONObject obj)
	{
		if(obj == null)
		{
			return false;
		}

		// Every key must match; the first empty value or failed match rejects the whole entry.
		for(Iterator<String> iterator = obj.keys(); iterator.hasNext();)
		{
			String key = iterator.next();
			String condition = obj.optString(key);
			if(TextUtils.isEmpty(condition))
			{
				return false;
			}

			condition = condition.trim();
			// Substitution runs only after trimming, and only when the value contains ${ and the
			// map is non-empty.
			if(substitutions != null && substitutions.size() > 0 && condition.contains("${"))
			{
				condition = substitutePlaceholders(condition);
			}

			if(!matchesCondition(key, condition))
			{
				log.info("Failed to hit condition. Key:" + key + ", value: " + condition);
				return false;
			}
		}

		return true;
	}

	private boolean isKeyAvailable(String key)
	{
		return source.hasKey(key);
	}

	private String substitutePlaceholders(String condition)
	{
		if(substitutions == null)
		{
			return condition;
		}

		// Each map key is replaced literally wherever it occurs, in the map's iteration order; a
		// key with a null value is left in place.
		for(String placeholder : substitutions.keySet())
		{
			if(condition.contains(placeholder))
			{
				String value = substitutions.get(placeholder);
				if(value != null)
				{
					condition = condition.replace(placeholder, value);
				}
			}
		}

		return condition;
	}

	private boolean matchesRange(String range, int currentValue)
	{
		try
		{
			// Only the bracketed [min,max] form is accepted, bounds inclusive: [0,49] with 37
			// matches. Anything unbracketed returns false without logging; a non-integer bound is
			// reported through the catch.
			if(range.startsWith("[") && range.endsWith("]"))
			{
				range = range.substring(1, range.length() - 1);
				String[] bounds = range.trim().split(",");
				if(bounds.length != 2)
				{
					log.error("Cannot get range from " + range);
					return false;
				}

				int minValue = Integer.parseInt(bounds[0].trim());
				int maxValue = Integer.parseInt(bounds[1].trim());
				return currentValue >= minValue && currentValue <= maxValue;
			}
		}
		catch (Exception e)
		{
			log.logThrowable(e);
			ErrorReporter.getInstance().report(e);
		}

		return false;
	}

	private boolean matchesString(String target, String currentValue)
	{
		try
		{
			if(target.startsWith("/"))
			{
				Pattern pattern;
				if(target.endsWith("/"))
				{
					pattern = Pattern.compile(target.substring(1, target.length() - 1));
				}
				else if(target.endsWith("/i"))
				{
					pattern = Pattern.compile(target.substring(1, target.length() - 2), Pattern.CASE_INSENSITIVE);
				}
				else
				{
					log.error("Invalid regex string");
					return false;
				}

				Matcher matcher = pattern.matcher(currentValue);
				return matcher.matches();
			}
			else if(target.startsWith("!="))
			{
				String pattString = target.substring(2);
				return !pattString.equalsIgnoreCase(currentValue);
			}
			else
			{
				return target.equalsIgnoreCase(currentValue);
			}
		}
		catch (Exception e)
		{
			log.logThrowable(e);
			ErrorReporter.getInstance().report(e);
		}

		return false;
	}

	public String getConditionKey(ConfigKey obj)
	{
		if(!isEnabled())
		{
			return null;
		}

		// An explicit key only has its own _Condition key checked; no segment search is done.
		if(!TextUtils.isEmpty(obj.getKey()))
		{
			String key = obj.getKey() + "_Condition";
			if(source.hasKey(key))
			{
				return key;
			}

			return null;
		}

		// Works on a copy so the caller's postfixes are not replaced. With postfix Condition and
		// force set, only the full-length name is tried, e.g. prefix p and segments a,b give
		// p_a_b_Condition, found directly or, in test mode, through its test_ twin.
		ConfigKey noKeyObj = new ConfigKey(obj);
		noKeyObj.setPostfix(new String[] { "Condition" });
		return ConfigKeyResolver.resolveKey(noKeyObj, this::isKeyAvailable, true, ConfigPrefs.isTestEnabled(AppContext.getContext()));
	}

	public Object getObject(String key)
	{
		// opt returns the Value as stored; optString converts it to a string and gives an empty
		// string when Value is absent.
		return getValue(key, JSONObject::opt);
	}

	public String getString(String key)
	{
		return getValue(key, JSONObject::optString);
	}

	public boolean isEnabled()
	{
		return RemoteConfigManager2.getInstance().isFlagEnabled("com_ConditionEnabled");
	}

	public void setSource(ConditionSource source)
	{
		this.source = source;
	}

	public void setSubstitutions(Map<String, String> substitutions)
	{
		this.substitutions = substitutions;
	}

	private interface ValueExtractor<T>
	{
		T extract(JSONObject obj, String name);
	}

	public interface ConditionSource
	{
		JSONArray getJsonArray(String key);
		boolean hasKey(String key);
	}
}
