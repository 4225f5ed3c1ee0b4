package com.galrerio.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateTest {

    @Test
    public void nullEmptyBlankAndNullTextCountAsNull() {
        for (String value : new String[]{null, "", "  ", "null", " null "}) {
            assertTrue(Validate.isNull(value));
            assertFalse(Validate.noNull(value));
        }
        assertTrue(Validate.noNull("x&14&2.4"));
        assertFalse(Validate.isNull("nullable"));
    }
}
