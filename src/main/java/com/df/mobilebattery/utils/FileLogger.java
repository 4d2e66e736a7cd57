/*
 * Appends timestamped text lines to one log file in a fixed folder on external storage. Every
 * public writer forwards its message to appendLogLine, which creates the folder and the file on
 * first use and reopens the file in append mode on each call.
 */
package com.df.mobilebattery.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 *  将日志写到文件
 */
public class FileLogger {
    /** 写日志文件 */
    public static void writeLog(String message) {
        appendLogLine(message);

    }

    /** 写日志文件 */
    public static void writeLogWithTag(String logTag, String message) {
        appendLogLine(message);

    }

    /** 写日志文件 */
    public static void writeLogEntry(String message) {
        appendLogLine(message);

    }

    /** 写日志文件*/
    public static void writeLogEntryWithTag(String logTag, String message) {
        appendLogLine(message);

    }

    public static void writeLogNote(String str){
        appendLogLine(str);

    }

    public static void writeLogNoteWithTag(String logTag,String str){
        appendLogLine(str);

    }

    /**
     * Both paths are rebuilt from the external storage root on every call. mkdirs and
     * createNewFile run only when the folder or file is missing, and any IOException is caught
     * here, so callers never see one.
     */
    private static void appendLogLine(String message) {
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/nqtest");
        File logFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/nqtest/log_battery.txt");
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opening with append set to true keeps the earlier lines. Each line is Date.toString,
            // a fixed marker, the message and CRLF.
            FileOutputStream out = new FileOutputStream(logFile, true);
            try {
                out.write((new Date()
                        .toString()+": 16842961 : "+message + "\r\n")
                        .getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }
    public static void writeLogWithTagOnly(String logTag, String message) {
        appendLogLine(message);

    }
}
