package card.pboc;

import android.content.res.Resources;
import android.nfc.tech.IsoDep;

import com.melsanor.example.chayicha_ent.R;

import java.util.ArrayList;

import tech.Iso7816;

// A PBOC electronic purse: serial number, validity, balance and transaction records
public class PbocCard {
    // the payment system environment, "1PAY.SYS.DDF01"
    protected static final byte[] DFN_PSE = "1PAY.SYS.DDF01".getBytes();

    protected String name;
    private String serl;
    private String date;
    private String cash;
    private final ArrayList<String> log = new ArrayList<String>();

    protected PbocCard(Iso7816.Tag tag) {
    }

    // the card on a connected tag, or null where no card type answers
    public static PbocCard load(IsoDep tech, Resources res) {
        return ShenzhenTong.load(new Iso7816.Tag(tech), res);
    }

    // records 1 upward of a short file id, until the card refuses one
    protected static ArrayList<byte[]> readLog(Iso7816.Tag tag, int sfi) {
        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        for (int i = 1; i <= 0xFF; i++) {
            Iso7816.Response r = tag.readRecord(sfi, i);
            if (!r.isOkey()) {
                break;
            }
            ret.add(r.getBytes());
        }
        return ret;
    }

    // GET BALANCE answer: 4 bytes, in fen
    protected void parseBalance(Iso7816.Response data) {
        byte[] d = data.getBytes();
        // A failed or short answer leaves cash null, so toHtml leaves out the balance line.
        if (data.isOkey() && d.length >= 4) {
            cash = yuan(toInt(d, 0, 4));
        }
    }

    // The public basic data file: the application serial number at bytes 10-19, then the start and expiry
    // dates (BCD, yyyymmdd). The card number is the last serialBytes bytes of the serial number, read as a
    // decimal number when decimal is true, else shown as hex digits.
    protected void parseInfo(Iso7816.Response data, int serialBytes, boolean decimal) {
        byte[] d = data.getBytes();
        // Bytes 20-27 hold the two dates, so anything shorter is skipped, and serl and date stay
        // unset.
        if (!data.isOkey() || d.length < 28) {
            return;
        }
        // toInt builds an int, so only up to 4 bytes fit. The mask reads the result as unsigned,
        // so FF FF FF FF gives 4294967295, not -1. With serialBytes 4 the card number is bytes
        // 16-19.
        serl = decimal ? Long.toString(toInt(d, 20 - serialBytes, serialBytes) & 0xFFFFFFFFL)
                : hex(d, 20 - serialBytes, serialBytes);
        date = day(d, 20) + " - " + day(d, 24);
    }

    // Transaction records: amount at bytes 5-8 (fen), type at 9 (01 and 02 load the purse), date 16-19, time 20-22
    protected void parseLog(ArrayList<byte[]> records) {
        for (byte[] r : records) {
            // Records too short to reach the time field are skipped rather than read past their
            // end.
            if (r.length < 23) {
                continue;
            }
            // For example, time bytes 14 30 05 give "143005", shown as 14:30:05.
            String h = hex(r, 20, 3);
            String sign = (r[9] == 0x01 || r[9] == 0x02) ? "+" : "-";
            log.add(day(r, 16) + " " + h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4)
                    + " " + sign + yuan(toInt(r, 5, 4)));
        }
    }

    public String toHtml(Resources res) {
        StringBuilder s = new StringBuilder();
        s.append("<b>").append(name).append("</b><br/>");
        line(s, res.getString(R.string.lab_id), " " + serl);
        if (date != null) {
            line(s, res.getString(R.string.lab_date), " " + date);
        }
        if (cash != null) {
            line(s, res.getString(R.string.lab_balance), " " + cash + " " + res.getString(R.string.lab_cur_cny));
        }
        if (!log.isEmpty()) {
            line(s, res.getString(R.string.lab_log), "");
            for (String l : log) {
                s.append(l).append("<br/>");
            }
        }
        return s.toString();
    }

    // a bold label and its value, ended by <br/>
    private static void line(StringBuilder s, String label, String value) {
        s.append("<b>").append(label).append(":</b>").append(value).append("<br/>");
    }

    /**
     * Big-endian. Bytes 00 00 04 E2 give 1250.
     */
    private static int toInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = off; i < off + len; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    private static String hex(byte[] b, int off, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            s.append(String.format("%02X", b[i] & 0xFF));
        }
        return s.toString();
    }

    /**
     * Four BCD bytes shown as hex digits. 20 13 10 01 gives "2013-10-01".
     */
    private static String day(byte[] b, int off) {
        String h = hex(b, off, 4);
        return h.substring(0, 4) + "-" + h.substring(4, 6) + "-" + h.substring(6);
    }

    /**
     * 1250 fen gives "12.50".
     */
    private static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }
}
