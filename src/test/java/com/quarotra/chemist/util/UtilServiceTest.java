/*
 * Spot-checks UtilService's mail and phone validators and its price parser with ordinary inputs.
 */
package com.quarotra.chemist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilServiceTest {

	@Test
	public void acceptsOrdinaryMailAndPhoneNumbers() {
		assertTrue(UtilService.isMailNormal(RuntimeEnvironment.getApplication(), "zhang.san@chemist.cn"));
		assertTrue(UtilService.isPhoneNormal("17712345678"));
		// The comma alone makes this eleven-character string fail the check.
		assertFalse(UtilService.isPhoneNormal("1,712345678"));
		assertTrue(UtilService.isPhone("010-62345678"));
	}

	@Test
	public void readsAPriceWithCents() {
		// A delta of 0 is enough here because 12.5 is exactly representable as a float.
		assertEquals(12.5f, UtilService.getFloatPrice("12.5"), 0f);
	}
}
