/*
 * Checks two string helpers on fixed inputs: phone validation, and reading one attribute of one
 * XML tag.
 */
package com.elnorio.mengmutong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {

    @Test
    public void validPhoneNeedsElevenDigitsWithAKnownPrefix() {
        // Accepted: eleven digits starting 13 or 17. Refused: the prefix 12, ten or twelve digits,
        // the empty string and null.
        assertTrue(UiHelper.isValidPhone("13800000000"));
        assertTrue(UiHelper.isValidPhone("17912345678"));
        assertFalse(UiHelper.isValidPhone("12800000000"));
        assertFalse(UiHelper.isValidPhone("1380000000"));
        assertFalse(UiHelper.isValidPhone("138000000001"));
        assertFalse(UiHelper.isValidPhone(""));
        assertFalse(UiHelper.isValidPhone(null));
    }

    @Test
    public void sipAttributeIsReadFromItsTag() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Elnorio><Service function=\"meeting_pc2hi_callpeerout_req\" call_mode=\"1\"/></Elnorio>";
        assertEquals("meeting_pc2hi_callpeerout_req", SipXmlUtils.parseAttribute(xml, "Service", "function"));
        assertEquals("1", SipXmlUtils.parseAttribute(xml, "Service", "call_mode"));
        // A missing attribute, or a tag absent from the document, gives the empty string, not
        // null.
        assertEquals("", SipXmlUtils.parseAttribute(xml, "Service", "missing"));
        assertEquals("", SipXmlUtils.parseAttribute(xml, "Result", "resCode"));
    }
}
