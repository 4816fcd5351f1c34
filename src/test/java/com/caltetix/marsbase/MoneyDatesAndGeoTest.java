/*
 * Checks decimal amounts, calendar and date arithmetic, and code-to-name lookups in the geo data
 * read from the app's assets, each by its visible result under Robolectric. The three tests share
 * no state. The geo lookups work only after loadGeoData has returned true.
 */
package com.caltetix.marsbase;

import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.marsbase.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Amounts, the date rules of leases and the daily page, and place lookups over the shipped geo
 * asset.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyDatesAndGeoTest {

    @Test
    public void amountsAddInDecimalAndFormat() {
        BigDecimal paid = BigDecimal.getInstance(0.1);
        // add changes the instance and returns it, so paid itself now holds the sum, kept in
        // decimal: 0.1 + 0.2 gives exactly 0.3.
        assertSame(paid, paid.add(0.2));
        assertEquals("0.3", paid.toString());
        // The pattern groups thousands and keeps two places, so 1234.567 becomes 1,234.57.
        assertEquals("1,234.57", BigDecimal.getInstance(1234.567).format("#,##0.00"));
        // The static add also sums in decimal: delta 0 demands exactly 0.3, not
        // 0.30000000000000004.
        assertEquals(0.3, BigDecimal.add(0.1, 0.2), 0);
    }

    @Test
    public void dateRules() {
        Calendar begin = CalendarDateUtil.from(2026, 10, 15);
        // A second Calendar is built so that begin is never the object handed to addMonths.
        Calendar end = CalendarDateUtil.addMonths(CalendarDateUtil.from(2026, 10, 15), 3);
        // Three months on gives February 15, so the month argument 10 counts from zero (November),
        // as Calendar.MONTH does.
        assertEquals("2027-02-15", CalendarDateUtil.formatDate(end));
        assertEquals(3, CalendarDateUtil.getMonthOffset(begin, end));
        // The offset is signed: the second date minus the first, in months.
        assertEquals(-3, CalendarDateUtil.getMonthOffset(end, begin));

        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // A null previous date counts as a new day.
        assertTrue(DateUtil.isNextDay(null, new Date()));
        assertTrue(DateUtil.isNextDay(yesterday, new Date()));
        assertFalse(DateUtil.isNextDay(new Date(), new Date()));
        // The round trip goes through a pattern with no milliseconds.
        Date saved = DateUtil.getDateFrom(DateUtil.format(yesterday, "yyyy-MM-dd HH:mm:ss"));
        // So only whole seconds are compared.
        assertEquals(yesterday.getTime() / 1000, saved.getTime() / 1000);
        Date half = DateUtil.fromString("2026-12-17T16:30:00", null);
        // Minutes from the first date to the second: 16:30 minus 17:00 is -30.
        assertEquals(-30, DateUtil.distanceMin(DateUtil.fromString("2026-12-17T17:00:00", null), half));
    }

    @Test
    public void placesFromTheGeoAsset() throws Exception {
        GeoData geo = new GeoData(RuntimeEnvironment.getApplication());
        assertTrue(geo.loadGeoData());
        // The first province is the one with code 110000.
        assertEquals("110000", geo.getProvinceList().get(0).getValue());
        assertEquals("浙江省", geo.getProvinceNameByCode("330000"));
        assertEquals("宁波市", geo.getCityNameByCode("330000", "330200"));
        // An area is found by its city's code (330100), not its province's.
        assertEquals("西湖区", geo.getAreaNameByCode("330100", "330106"));
        // A city code leads back to its province: 440300 gives 440000.
        assertEquals("440000", geo.getProvinceCodeBy("440300"));
        // Unknown codes give an empty string, not null.
        assertEquals("", geo.getProvinceCodeBy("999999"));
        assertEquals("", geo.getCityNameByCode("330000", "999999"));
    }
}
