package tech;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

// ISO 7816-4 commands over an IsoDep tag, with the PBOC ones the cards use
public class Iso7816 {

    public static final class Response {
        private final byte[] bytes;

        Response(byte[] bytes) {
            // A null answer becomes empty, so isOkey is false and getBytes returns an empty array.
            this.bytes = (bytes == null) ? new byte[0] : bytes;
        }

        // status word 90 00
        public boolean isOkey() {
            int n = bytes.length;
            return n >= 2 && bytes[n - 2] == (byte) 0x90 && bytes[n - 1] == 0x00;
        }

        // the answer without its status word
        public byte[] getBytes() {
            // A copy without the last two bytes. Changes to the result do not touch the response.
            return (bytes.length < 2) ? new byte[0] : Arrays.copyOf(bytes, bytes.length - 2);
        }
    }

    public static final class Tag {
        private final IsoDep nfc;

        public Tag(IsoDep nfc) {
            this.nfc = nfc;
        }

        private Response transceive(byte[] cmd) {
            try {
                return new Response(nfc.transceive(cmd));
            } catch (IOException e) {
                return new Response(null);
            }
        }

        // SELECT by DF name: 00 A4 04 00 Lc name
        public Response selectByName(byte[] name) {
            // Lc is one byte, so the name can be at most 255 bytes. The 14-byte DFN_PSE gives a
            // 19-byte command.
            byte[] cmd = Arrays.copyOf(new byte[] { 0x00, (byte) 0xA4, 0x04, 0x00, (byte) name.length },
                    5 + name.length);
            System.arraycopy(name, 0, cmd, 5, name.length);
            return transceive(cmd);
        }

        // READ BINARY by short file id: 00 B0 80|sfi 00 00
        public Response readBinary(int sfi) {
            // The top bit of P1 marks P1 as a short file id, so sfi has to stay in 1-31.
            return transceive(new byte[] { 0x00, (byte) 0xB0, (byte) (0x80 | sfi), 0x00, 0x00 });
        }

        // READ RECORD n of a short file id: 00 B2 n (sfi<<3)|4 00
        public Response readRecord(int sfi, int index) {
            // P2 low bits 100 make P1 a record number. For example, sfi 24 gives P2 C4.
            return transceive(new byte[] { 0x00, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 0x04), 0x00 });
        }

        // PBOC GET BALANCE: 80 5C 00 P2 04, P2 02 the electronic purse, 01 the passbook
        public Response getBalance(boolean isEP) {
            // Le 04 asks for the 4-byte balance that parseBalance reads.
            return transceive(new byte[] { (byte) 0x80, 0x5C, 0x00, (byte) (isEP ? 0x02 : 0x01), 0x04 });
        }
    }
}
