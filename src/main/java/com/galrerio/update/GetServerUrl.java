/*
 * Inserts Contact.SERVER_ADDRESS into Contact.loginformat once, at class load, so later changes to
 * the address are not seen.
 */
package com.galrerio.update;

import java.text.MessageFormat;

public class GetServerUrl {

    public static String url= MessageFormat.format(Contact.loginformat,Contact.SERVER_ADDRESS);


    public static String getUrl() {
            return url;
    }
}
