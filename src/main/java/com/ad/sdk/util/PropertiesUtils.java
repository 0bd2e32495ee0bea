/*
 * Keeps key-value pairs in a java.util.Properties file at a given path. loadProperties reads the
 * file, or creates an empty one when it is missing. saveProperty loads the file, changes one key
 * and writes the whole file back. getProperty returns "" for absent keys. The two public accessors
 * synchronize on the class, so one save's read-modify-write is not interleaved with another.
 */
package com.ad.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读写文件工具类
 */
public class PropertiesUtils {

    /**
     * 加载属性文件
     */
    public static Properties loadProperties(String path) {
        // Stays null if reading or creating the file fails.
        Properties prop = null;

        try {

            File file = new File(path);

            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    prop = new Properties();
                    prop.load(fis);
                }
            } else {
                // A missing file is created empty on first load, so even reading a new path leaves
                // a file behind.
                prop = createPropertiesFile(path);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return prop;
    }

    /**
     * 创建新的属性文件
     */
    private static Properties createPropertiesFile(String path) {
        Properties prop = null;

        try {
            File file = new File(path);
            // Returns null if the file has appeared since the caller's check.
            if (!file.exists()) {
                prop = new Properties();
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    prop.store(fos, "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return prop;
    }

    /**
     * 保存属性到属性文件
     */
    public synchronized static void saveProperty(String path, String key, String value) {
        try {
            Properties prop = loadProperties(path);
            prop.setProperty(key, value);
            try (FileOutputStream fos = new FileOutputStream(path)) {
                // The key doubles as the file's header comment, and every entry is rewritten each
                // time.
                prop.store(fos, key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从文件中读取属性
     */
    public synchronized static String getProperty(String path, String key) {
        Properties prop = loadProperties(path);
        // A missing key gives "" through the default argument below.
        if (prop == null || TextUtils.isEmpty(key)) {
            return "";
        }

        return prop.getProperty(key, "");
    }

}
