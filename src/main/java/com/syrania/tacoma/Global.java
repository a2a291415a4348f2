/*
 * Holds process-wide static values, two int flags and a tablet flag, with static getters and
 * setters. Every caller shares the same values, which start at 0 and false until set and reset
 * when the process restarts.
 */
package com.syrania.tacoma;

import android.app.Application;

public class Global extends Application {
    public  static int podcast_Activiy_on;
    public static int RadioPlayer;
    public static boolean teblet;


    public static int getPodcast_Activiy_on() {
        return podcast_Activiy_on;
    }

    public static void setPodcast_Activiy_on(int podcast_Activiy_on) {
        Global.podcast_Activiy_on = podcast_Activiy_on;
    }

    public static int getRadioPlayer() {
        return RadioPlayer;
    }

    public static void setRadioPlayer(int radioPlayer) {
        RadioPlayer = radioPlayer;
    }




    public static boolean isTeblet() {
        return teblet;
    }

    public static void setTeblet(boolean teblet) {
        Global.teblet = teblet;
    }
}
