/*
 * Holds process-wide server settings as static fields. SERVER_ADDRESS must be assigned before any
 * URL is built from it. getServerAddress reads it on every call, while GetServerUrl captures it
 * only once.
 */
package com.galrerio.update;

public class Contact {
    public static String SERVER_ADDRESS;
    public static final String loginformat = "http://{0}/HEBZYJSXY/app/";
    public static String SERVER_ADDRESS_N = "campus-server.example";

    public static String SERVER_ADDRESS_N_PORT = ":9001";
    public static String SERVER_ADDRESS_W = "campus-server.example";
    public static String SERVER_ADDRESS_W_PORT = ":9001";

    public static boolean isLink = false;

    public static String isnw="no";
    public static String getServerAddress() {
            return "http://" +SERVER_ADDRESS +"/HEBZYJSXY/";
    }
    public static final String BOOTSTRAP="bootstrap";
    public static final String MUI="mui";
    public static String IMG_CHOISE_TYPE=BOOTSTRAP;


}
