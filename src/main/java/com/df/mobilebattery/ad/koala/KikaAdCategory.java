/*
 * Source-retained annotation that groups the category names KikaAdLoader can store through
 * setCategory; ALL is the loader's default. The retention keeps the annotation out of class files,
 * while the String constants stay usable at runtime.
 */
package com.df.mobilebattery.ad.koala;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kika ad categories.
 */

@Retention(RetentionPolicy.SOURCE)
public @interface KikaAdCategory {

    String ALL = "";

    /**
     * Each remaining value is an uppercase word equal to its constant's name.
     */
    String BOOKS = "BOOKS";
    String BUSINESS = "BUSINESS";
    String EDUCATION = "EDUCATION";
    String FINANCE = "FINANCE";
    String FOOD = "FOOD";
    String GAME = "GAME";
    String LIFESTYLE = "LIFESTYLE";
    String MEDIA = "MEDIA";
    String MUSIC = "MUSIC";
    String NEWS = "NEWS";
    String PERSONALIZATION = "PERSONALIZATION";
    String PHOTO = "PHOTO";
    String PRODUCTIVITY = "PRODUCTIVITY";
    String SHOPPING = "SHOPPING";
    String SOCIAL = "SOCIAL";
    String SPORTS = "SPORTS";
    String TOOLS = "TOOLS";
    String TRAVEL = "TRAVEL";
    String VIDEO = "VIDEO";

}
