/*
 * Checks PropertiesUtils on files in a JUnit temporary folder: loading a missing file creates it
 * empty, each save keeps the other keys, and an absent key reads as an empty string.
 */
package com.ad.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class PropertiesUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void missingFileIsCreatedEmptyAndSavesKeepOtherKeys() {
        String path = new File(folder.getRoot(), "props.ini").getPath();
        assertTrue(PropertiesUtils.loadProperties(path).isEmpty());
        assertTrue(new File(path).exists());
        PropertiesUtils.saveProperty(path, "a", "1");
        PropertiesUtils.saveProperty(path, "b", "2");
        assertEquals("1", PropertiesUtils.getProperty(path, "a"));
        assertEquals("2", PropertiesUtils.getProperty(path, "b"));
        assertEquals("", PropertiesUtils.getProperty(path, "c"));
    }

    @Test
    public void unreadablePlaceReadsAsEmpty() {
        // The parent directory is never created, so loading yields empty properties and no file
        // appears.
        String path = new File(folder.getRoot(), "missing/props.ini").getPath();
        assertTrue(PropertiesUtils.loadProperties(path).isEmpty());
        assertFalse(new File(path).exists());
        assertEquals("", PropertiesUtils.getProperty(path, "a"));
    }
}
