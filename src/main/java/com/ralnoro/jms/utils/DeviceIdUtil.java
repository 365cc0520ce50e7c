package com.ralnoro.jms.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * The device id kept in a file on shared storage, so that it outlives the app's own data
 * (SPCommonUtil holds the other copy).
 */
public class DeviceIdUtil {

    private static File idFile() {
        // Root of shared storage. Without access to it, read returns null and save writes nothing.
        return new File(Environment.getExternalStorageDirectory(), ".wulumuqi_device_id");
    }

    /** The saved id, or null. */
    public static String readDeviceId(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader(idFile()))) {
            // Only the first line counts; an empty file gives null.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveDeviceId(Context context, String deviceId) {
        try (FileWriter writer = new FileWriter(idFile())) {
            writer.write(deviceId);
        } catch (IOException ignored) {
        }
    }

    /** A new id: derived from ANDROID_ID, or random when there is none. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same ANDROID_ID and model always give the same name-based UUID. The random one
        // differs on every call, so it has to be saved.
        UUID uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                : UUID.nameUUIDFromBytes((androidId + Build.MODEL).getBytes());
        // Without hyphens: 32 hex characters.
        return uuid.toString().replace("-", "");
    }
}
