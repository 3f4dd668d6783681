/*
 * Checks the utility calls under Robolectric, covering digests as hex, time formatting and the
 * relative time labels, disabled inputs, the per-card record table in DatabaseUtil, and Gson
 * reading and writing null strings as empty. The times are built from the current clock, so each
 * relative label is checked against the moment the test runs.
 */
package com.caltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caltalor.bean.CardBean;
import com.caltalor.bean.FarmerCropBean;
import com.caltalor.bean.MarketBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;

/** The utility calls: CommonUtil, DatabaseUtil and Gson with NullStringToEmptyAdapterFactory. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void hmacAndMd5GiveUpperCaseHex() throws Exception {
        // hmac takes a ready Mac instance, a key and a message, and gives upper-case hex.
        // encryptMd5 also gives upper case and returns null for null, while MD5Lower gives the
        // same digest in lower case.
        assertEquals("F7BC83F430538424B13298E6AA6FB143EF4D59A14946175997479DBC2D1A3CD8",
                CommonUtil.hmac(Mac.getInstance("HmacSHA256"), "key", "The quick brown fox jumps over the lazy dog"));
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", CommonUtil.encryptMd5("123456"));
        assertNull(CommonUtil.encryptMd5(null));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.MD5Lower("123456"));
    }

    @Test
    public void timesAreFormattedAndLabelledRelativeToNow() {
        // With a pattern, transTime reformats a "yyyy-MM-dd HH:mm:ss" string, and it gives null
        // for a string in any other form.
        assertEquals("03-15 08:30", CommonUtil.transTime("2024-03-15 08:30:00", "MM-dd HH:mm"));
        assertNull(CommonUtil.transTime("15.03.2024", "MM-dd HH:mm"));
        assertEquals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date()), CommonUtil.getCurrentTime("yyyy"));

        long now = System.currentTimeMillis();
        // 5 min 59 s ago is still 刚刚, while 6 min ago gives 6分钟前, so the cutoff lies between the
        // two.
        assertEquals("刚刚", CommonUtil.transTime(ago(now, 5 * 60 * 1000 + 59 * 1000)));
        assertEquals("6分钟前", CommonUtil.transTime(ago(now, 6 * 60 * 1000)));
        assertEquals("59分钟前", CommonUtil.transTimeChat(ago(now, 59 * 60 * 1000)));
        // 61 minutes ago gives 今天 plus HH:mm if that moment is still today, or else MM-dd HH:mm.
        // Near midnight it can fall on yesterday. For "2024-03-15 08:30:00", chars 11-16 are
        // "08:30" and chars 5-16 are "03-15 08:30".
        String hourAgo = ago(now, 61 * 60 * 1000);
        boolean today = hourAgo.startsWith(CommonUtil.getCurrentTime("yyyy-MM-dd"));
        assertEquals(today ? "今天" + hourAgo.substring(11, 16) : hourAgo.substring(5, 16), CommonUtil.transTime(hourAgo));

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(lastYear.getTime());
        // A time a year back is shown as its first 16 characters, yyyy-MM-dd HH:mm.
        assertEquals(old.substring(0, 16), CommonUtil.transTime(old));
        assertNull(CommonUtil.transTimeChat("not a time"));
        assertNull(CommonUtil.transTime("not a time"));
    }

    private static String ago(long now, long millis) {
        // Formats now minus millis in the default zone, in the same pattern transTime parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now - millis));
    }

    @Test
    public void disabledInputsTakeNoInput() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        CommonUtil.disableEditText(editText);
        assertFalse(editText.isFocusable());
        assertEquals(InputType.TYPE_NULL, editText.getInputType());

        CheckBox checkBox = new CheckBox(RuntimeEnvironment.getApplication());
        CommonUtil.disableCheckBox(checkBox);
        assertFalse(checkBox.isClickable());
        assertFalse(checkBox.isFocusable());
    }

    @Test
    public void recordsAreKeptPerCard() {
        // Stores two records under different card ids; fetch then returns only the one asked for.
        // The reads make no move first, so fetch gives a cursor already on its row: column 3 the
        // weight, 4 the variety id, 8 the mobile.
        DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
        FarmerCropBean crop = new FarmerCropBean();
        crop.setVarietyId(311);
        crop.setVarietyName("粉番茄");
        CardBean card = new CardBean();
        card.setFarmerUserId("2001");
        card.setFarmerName("赵大");
        card.setMobile("13900000001");
        long id = db.insert("A1B2C301", 1000L, "12.5", crop, card);
        db.insert("A1B2C302", 2000L, "8.0", crop, card);

        Cursor cursor = db.fetch("A1B2C301");
        assertEquals(1, cursor.getCount());
        assertEquals("12.5", cursor.getString(3));
        assertEquals("311", cursor.getString(4));
        assertEquals("13900000001", cursor.getString(8));

        // update works by the row id that insert returned. delete gives true once, and false when
        // no row matches.
        assertTrue(db.update(id, "A1B2C301", 3000L, "13.0", "311", "粉番茄", "2001", "赵大"));
        assertEquals(3000L, db.fetch("A1B2C301").getLong(2));
        assertTrue(db.delete("A1B2C301"));
        assertEquals(0, db.fetch("A1B2C301").getCount());
        assertFalse(db.delete("A1B2C301"));

        card.setFarmerName(null);
        // With the farmer name null the insert is refused and gives -1, so only A1B2C302 remains
        // for fetchAll.
        assertEquals(-1, db.insert("A1B2C303", 4000L, "1.0", crop, card));
        assertEquals(1, db.fetchAll().getCount());
        assertTrue(db.deleteAll());
        assertEquals(0, db.fetchAll().getCount());
        db.close();
    }

    @Test
    public void nullStringsReadAndWriteAsEmpty() {
        // The factory turns a JSON null into "" for string fields on read, and writes a null
        // string field as ""; numbers pass through unchanged.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
        MarketBean market = gson.fromJson("{\"companyId\":101,\"companyName\":null}", MarketBean.class);
        assertEquals("", market.getCompanyName());
        assertEquals(101, market.getCompanyId());
        market.setCropNames(null);
        assertTrue(gson.toJson(market).contains("\"cropNames\":\"\""));
    }
}
