/*
 * Reads an ISO 7816 card: load selects DFN_PSE and then DFN_SRV by name and, only if both succeed,
 * reads an info record, the balance and the log, parsing them into a new instance; otherwise it
 * returns null.
 */
package card.pboc;

import android.content.res.Resources;

import java.util.ArrayList;

import com.melsanor.example.chayicha_ent.R;

import tech.Iso7816;

final class ShenzhenTong extends PbocCard {
    private static final byte[]
            DFN_SRV = {
            0x50, 0x41, 0x59, 0x2E, 0x53, 0x5A, 0x54,
    };

    private ShenzhenTong(Iso7816.Tag tag, Resources res) {
        super(tag);
        this.name = res.getString(R.string.name_szt);
    }

    static final ShenzhenTong load(Iso7816.Tag tag, Resources res) {
        ShenzhenTong szt = null;

        // && short-circuits, so DFN_SRV is selected only after DFN_PSE succeeds.
        if (tag.selectByName(DFN_PSE).isOkey()
                && tag.selectByName(DFN_SRV).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(0x15);
            Iso7816.Response CASH = tag.getBalance(true);
            ArrayList<byte[]> LOG = readLog(tag, 0x18);

            szt = new ShenzhenTong(tag, res);
            szt.parseBalance(CASH);
            szt.parseInfo(INFO, 0x04, true);
            szt.parseLog(LOG);
        }

        return szt;
    }
}
