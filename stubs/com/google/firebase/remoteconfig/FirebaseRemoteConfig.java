// Stand-in for Firebase Remote Config (not served here): defaults from an XML resource, fetched values from a local JSON file.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * One instance per running application, as the real one belongs to the app. The "server" is a
 * local file: fetchAndActivate() reads the JSON object (key -> value of any JSON type, kept as
 * strings) in the file named by the Java system property {@code remote.config.file}; with the
 * property unset or the file missing, no values are active. Lookups use the activated value, else
 * the default from setDefaultsAsync, else "".
 */
public class FirebaseRemoteConfig {
    /** System property naming the JSON file that plays the config server. */
    public static final String CONFIG_FILE_PROPERTY = "remote.config.file";

    private static FirebaseRemoteConfig instance;

    private Application app;

    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig();
            instance.app = app;
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with those in an XML resource: defaultsMap / entry / key, value. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        if (app == null) {
            return Tasks.forException(new IllegalStateException("no application to read resources from"));
        }
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            String value = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    text.setLength(0);
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("key".equals(name)) {
                        key = text.toString();
                    } else if ("value".equals(name)) {
                        value = text.toString();
                    } else if ("entry".equals(name) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    text.setLength(0);
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults = parsed;
        }
        return Tasks.forResult(null);
    }

    /**
     * Replaces the activated values with the contents of the file named by the system property
     * remote.config.file (none if unset or missing). Result: whether the activated values changed.
     * A file that cannot be read or parsed gives a failed task and leaves the values as they were.
     */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path != null && new File(path).exists()) {
            try {
                String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    fetched.put(key, String.valueOf(object.get(key)));
                }
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        boolean changed;
        synchronized (this) {
            changed = !fetched.equals(activated);
            activated = fetched;
        }
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** 0 when the value is empty or not a whole number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** True for "true", "1", "yes" or "on" (any case); false otherwise. */
    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase(Locale.ROOT);
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
