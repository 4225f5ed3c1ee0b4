/*
 * Checks that SslHelper builds a non-null object from the application context and that
 * UnSafeHostnameVerifier accepts an arbitrary host name with a null session.
 */
package com.galrerio.utils.ssl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SslHelperTest {

    @Test
    public void buildsFactoryFromShippedKeystores() {
        assertNotNull(SslHelper.getSSLCertifcation(RuntimeEnvironment.getApplication()));
        assertTrue(new UnSafeHostnameVerifier().verify("any.host.example", null));
    }
}
