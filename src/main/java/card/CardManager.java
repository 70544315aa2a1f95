/*
 * Turns the tag from an NFC intent into HTML. It connects over IsoDep, hands the tag to
 * PbocCard.load and renders the card it returns, closing the connection on every path. The result
 * is null when the tag has no IsoDep, no card type answers or the exchange fails.
 */
package card;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import java.io.IOException;

import card.pboc.PbocCard;
public final class CardManager {
    /**
     * The filter and tech list are in the form NfcAdapter foreground dispatch takes; TECHLISTS
     * narrows matches to tags offering IsoDep.
     */
    public static final IntentFilter[] FILTERS = { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };

    public static final String[][] TECHLISTS = { { IsoDep.class.getName() } };

    // the card's details as HTML, or null where no card type answers
    public static String load(Parcelable parcelable, Resources res) {
        IsoDep isodep = IsoDep.get((Tag) parcelable);
        if (isodep == null) {
            return null;
        }
        try {
            isodep.connect();
            PbocCard card = PbocCard.load(isodep, res);
            return (card == null) ? null : card.toHtml(res);
        } catch (IOException e) {
            return null;
        } finally {
            // A failure while closing is ignored, so it cannot replace the result already
            // returned.
            try {
                isodep.close();
            } catch (IOException e) {
            }
        }
    }
}
