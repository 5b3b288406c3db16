/*
 * Loads the system build.prop from the device's root directory into a Properties table and answers
 * key lookups with a fallback default.
 */
package com.cs.glive.utils.buildprop;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * @Desc: 系统的属性配置相关的
 */
public class BuildProperties {

    private final Properties properties;


    private BuildProperties() throws IOException {
        properties = new Properties();
        //读取系统build.prop的属性
        FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        properties.load(inputStream);
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * Builds a new instance, rereading the file, on every call; an unreadable file surfaces as
     * IOException.
     */
    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }
}
