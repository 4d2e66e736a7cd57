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
    public static void writeLog(String tag) {
        appendLogLine(tag);

    }

    /** 写日志文件 */
    public static void writeLogWithTag(String logTag, String tag) {
        appendLogLine(tag);

    }

    /** 写日志文件 */
    public static void writeLogEntry(String tag) {
        appendLogLine(tag);

    }

    /** 写日志文件*/
    public static void writeLogEntryWithTag(String logTag, String tag) {
        appendLogLine(tag);

    }

    public static void writeLogNote(String str){
        appendLogLine(str);

    }

    public static void writeLogNoteWithTag(String logTag,String str){
        appendLogLine(str);

    }

    /**
     * Every public writer ends here, so all of them write to the same file in the same format.
     */
    private static void appendLogLine(String logTag) {
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/nqtest");
        File file2 = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/nqtest/log_battery.txt");
        try {
            // The directory is created first so that createNewFile has a parent.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file2.exists()) {
                file2.createNewFile();
            }
            // Append mode keeps earlier lines. Each line is the date, a fixed marker and the text,
            // ended by CRLF.
            FileOutputStream out = new FileOutputStream(file2, true);
            try {
                out.write((new Date()
                        .toString()+": 16842961 : "+logTag + "\r\n")
                        .getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }
    public static void writeLogWithTagOnly(String logTag, String tag) {
        appendLogLine(tag);

    }
}
