/*
 * Drives the NFC path of MIDActivity and CardManager under Robolectric against an IsoDep shadow
 * that plays a transit card from static fields. Each test starts from nfcAndCard, which turns NFC
 * on and refills the card's applications, file, balance and records, so a test may change that
 * state without affecting the next. Tags arrive through tapped and newIntent, and Testing.exits
 * reports whether handling the tap ended in System.exit.
 */
package com.melsanor.example.chayicha_ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import card.CardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * The Config line puts Card in place of the IsoDep shadow, so an IsoDep the app gets from a tag
 * here answers through Card.transceive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTest.Card.class)
public class NfcTest {

    // A Shenzhen Tong card in memory: each answer is computed from the APDU it gets
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        static final List<String> apps = new ArrayList<String>();
        static final List<byte[]> records = new ArrayList<byte[]>();
        static byte[] info;
        static int balance;

        @Implementation
        @Override
        protected byte[] transceive(byte[] c) {
            // c[1] is the instruction byte of the command APDU; each branch answers data followed
            // by 90 00 through ok, or a two-byte error status alone.
            switch (c[1]) {
                case (byte) 0xA4:
                    // SELECT by name: c[4] is the length of the name starting at byte 5, e.g. 7
                    // bytes for PAY.SZT; a listed name answers only 90 00, any other 6A82.
                    return apps.contains(new String(c, 5, c[4])) ? ok(new byte[0]) : hex("6A82");
                case (byte) 0xB0:
                    return (c[2] & 0x1F) == 0x15 ? ok(info) : hex("6A82");
                case 0x5C:
                    // Only P2 equal to 2 gets the balance, e.g. 1600 comes back as 00 00 06 40
                    // then 90 00.
                    return c[3] == 2 ? ok(ByteBuffer.allocate(4).putInt(balance).array()) : hex("6A86");
                case (byte) 0xB2:
                    // READ RECORD: the top five bits of P2 must name file 0x18, and P1 is a record
                    // number from 1 to records.size(); record 0 or one past the end gives 6A83.
                    return (c[3] & 0xFF) >> 3 == 0x18 && c[2] >= 1 && c[2] <= records.size() ? ok(records.get(c[2] - 1))
                            : hex("6A83");
                default:
                    return hex("6D00");
            }
        }

        /**
         * copyOf pads with two zero bytes and only the first is set, so the answer ends in 90 00;
         * empty data gives exactly 90 00.
         */
        private static byte[] ok(byte[] data) {
            byte[] r = Arrays.copyOf(data, data.length + 2);
            r[data.length] = (byte) 0x90;
            return r;
        }
    }

    /**
     * Spaces are ignored and each pair of digits becomes one byte, e.g. "6A 82" gives 0x6A, 0x82;
     * an odd last digit is dropped by the integer halving.
     */
    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Both tags share one ID and differ only in technology, so a different outcome between them
     * comes from the technology list.
     */
    private static final Tag CARD = Tag.createMockTag(hex("04A1B2C3"), new int[] { TagTechnology.ISO_DEP },
            new Bundle[] { new Bundle() }, 0L);
    private static final Tag NOT_ISO_DEP = Tag.createMockTag(hex("04A1B2C3"), new int[] { TagTechnology.NFC_A },
            new Bundle[] { new Bundle() }, 0L);

    private NfcAdapter adapter;

    @Before
    public void nfcAndCard() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        // Card's fields are static and outlive each test, so they are cleared and refilled here.
        Card.apps.clear();
        Card.apps.addAll(Arrays.asList("1PAY.SYS.DDF01", "PAY.SZT"));
        // issuer, type, version, serial number (card number 11223344), start and expiry dates, reserved
        Card.info = hex("4000000000000000 02 01 000000000000 11223344 20130101 20231231 0000");
        Card.balance = 1600;
        Card.records.clear();
        // ATC, overdraft limit, amount (fen), type (02 load, 06 purchase), terminal, date, time
        Card.records.add(hex("0002 000000 00000190 06 112233445566 20130902 181500"));
        // With the record above: 0x190 = 400 fen of type 06 shows as -4.00, and this 0x7D0 = 2000
        // fen of type 02 as +20.00.
        Card.records.add(hex("0001 000000 000007D0 02 112233445566 20130901 083000"));
    }

    private static Intent tapped(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void cardTappedOpensScanReturnWithItsId() {
        ActivityController<MIDActivity> c = Robolectric.buildActivity(MIDActivity.class).setup();
        assertTrue(Testing.exits(() -> c.newIntent(tapped(CARD))));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Scan_returnActivity.class.getName(), next.getComponent().getClassName());
        // 287454020 is 0x11223344, the serial stored in Card.info, not the tag ID 04A1B2C3.
        assertEquals("NFC:287454020", next.getStringExtra("str"));
    }

    @Test
    public void statusFollowsTheAdapterAndDispatchFollowsResume() {
        shadowOf(adapter).setEnabled(false);
        ActivityController<MIDActivity> c = Robolectric.buildActivity(MIDActivity.class).setup();
        MIDActivity a = c.get();
        assertEquals("查一查  --  NFC已关闭", a.getTitle().toString());
        assertEquals("您的设备具有NFC功能，但尚未开启，请在系统设置中打开NFC功能", Testing.text(a, R.id.have_nfc));
        assertEquals("请在系统设置中打开NFC功能", Testing.text(a, R.id.txt_nfc));
        // Even with NFC off the activity registers for foreground dispatch with CardManager's
        // technology lists.
        assertEquals(a, shadowOf(adapter).getEnabledActivity());
        assertTrue(Arrays.equals(CardManager.TECHLISTS[0], shadowOf(adapter).getTechLists()[0]));

        shadowOf(adapter).setEnabled(true);
        // Pausing must drop foreground dispatch, and resuming must reread the adapter, since the
        // same activity shows the new texts.
        c.pause();
        assertEquals(a, shadowOf(adapter).getDisabledActivity());
        c.resume();
        assertEquals("查一查  --  NFC已开启", a.getTitle().toString());
        assertEquals("靠近NFC芯片即可读取", Testing.text(a, R.id.have_nfc));
        assertEquals("请将卡片靠近手机背面", Testing.text(a, R.id.txt_nfc));
    }

    @Test
    public void noIsoDepTagOrRefusedSelectionKeepsTheHint() {
        ActivityController<MIDActivity> c = Robolectric.buildActivity(MIDActivity.class).setup();
        assertFalse(Testing.exits(() -> c.newIntent(tapped(NOT_ISO_DEP))));
        Card.apps.remove("PAY.SZT");
        assertFalse(Testing.exits(() -> c.newIntent(tapped(CARD))));
        assertEquals("请将卡片靠近手机背面", Testing.text(c.get(), R.id.txt_nfc));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void balanceAndRecordsAreReadFromTheCardsBytes() {
        String html = CardManager.load(CARD, RuntimeEnvironment.getApplication().getResources());
        assertEquals("<b>深圳通</b><br/><b>ID:</b> 287454020<br/><b>有效期:</b> 2013-01-01 - 2023-12-31<br/>"
                + "<b>余额:</b> 16.00 元<br/><b>交易记录:</b><br/>2013-09-02 18:15:00 -4.00<br/>"
                + "2013-09-01 08:30:00 +20.00<br/>", html);
    }
}
