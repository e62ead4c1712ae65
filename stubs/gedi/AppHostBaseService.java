package gedi;

import android.graphics.Bitmap;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the terminal's base service (IBaseService, handed out by the base binder pool
 * `pool`) and its card service (IscService, "scservice"). It holds the cards put into its readers,
 * the swiped tracks, the printer's output and paper usage, the beeps, the LEDs and the firmware
 * that was sent to the secure processor; its PIN pad and cipher use the keys of AppHostKeyService.
 */
public class AppHostBaseService extends IBaseService.Stub implements IscService {
    public AppHostCard user, sam1, sam2, contactless;
    /** Tracks 1 to 3 of the last swiped card, until they are read. */
    public byte[][] tracks;
    /** Without its battery the magnetic stripe reader answers -101. */
    public boolean battery = true;
    public String devicesVersion = "AppHost SP";
    /** The secure processor's certification info, as JSON. */
    public String info = "";
    public String version = "AppHost 1";
    public int tamper;
    public boolean paper = true;
    public final List<Object> printed = new ArrayList<>();
    public int paperUsage;
    public int grayLevel;
    public final List<int[]> beeps = new ArrayList<>();
    /** Blue, orange, green and red. */
    public final boolean[] leds = new boolean[4];
    public byte[] firmware;
    /** The key store the PIN pad and the data cipher use. */
    public final AppHostKeyService keys;
    /** Screen points the user will touch during PIN entry, in order. */
    public final List<int[]> touches = new ArrayList<>();
    private final ByteArrayOutputStream transfer = new ByteArrayOutputStream();
    private final Set<Integer> open = new HashSet<>();
    /** Each reader opened (reader:1) or closed (reader:2), in order. */
    public final List<String> readerLog = java.util.Collections.synchronizedList(new ArrayList<>());

    public final IBinderPool.Stub pool = new IBinderPool.Stub() {
        {
            attachInterface(this, IBinderPool.Stub.DESCRIPTOR);
        }

        @Override
        public IBinder queryBinder(int binderCode) {
            return binderCode == -1 ? AppHostBaseService.this : null;
        }
    };

    public AppHostBaseService(AppHostKeyService keys) {
        this.keys = keys;
        attachInterface(this, DESCRIPTOR);
    }

    /** Swipes a magnetic card: the reader broadcasts its tracks and keeps them for a device read. */
    public void swipe(android.content.Context context, byte[] tk1, byte[] tk2, byte[] tk3) {
        tracks = new byte[][]{tk1, tk2, tk3};
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(0x02);
        info.write(0);
        info.write(tk1.length);
        info.write(tk2.length);
        info.write(tk3.length);
        info.write(tk1, 0, tk1.length);
        info.write(tk2, 0, tk2.length);
        info.write(tk3, 0, tk3.length);
        context.sendBroadcast(new android.content.Intent("com.wpos.cardinfo.callback")
                .putExtra("cardInfo", HexUtils2.bytesToHex(info.toByteArray())));
    }

    /** The card in the reader that a reader address, APDU slot or read flag names. */
    private AppHostCard card(int code) {
        switch (code) {
            case 1: case 0x100:
                return user;
            case 0x41: case 0x91: case 0x4100: case 0x9100:
                return sam1;
            case 0x81: case 0xA1: case 0x8100: case 0xA100:
                return sam2;
            case 2: case 512:
                return contactless;
        }
        return null;
    }

    private static int put(byte[] src, byte[] out, int[] len) {
        System.arraycopy(src, 0, out, 0, src.length);
        len[0] = src.length;
        return 0;
    }

    // Card service

    @Override
    public int iccDetect() {
        return user != null ? 1 : 0;
    }

    @Override
    public int setMode(int reader, int openClose) {
        readerLog.add(reader + ":" + openClose);
        if (openClose == 1) {
            open.add(reader);
        } else {
            open.remove(reader);
        }
        return 0;
    }

    @Override
    public int sendApdu(int slot, byte[] in, int inLen, byte[] out, int[] outLen, byte[] sw) {
        AppHostCard card = card(slot);
        if (card == null) {
            return -1;
        }
        return put(card.exchange(Arrays.copyOf(in, inLen)), out, outLen);
    }

    @Override
    public int getCardSerial(byte[] out, int[] len) {
        return contactless == null ? -1 : put(contactless.id, out, len);
    }

    /** The contactless card's answer: its length, two reserved bytes, then 'A', ATQA, SAK, ATS and UID. */
    @Override
    public int readContactlessInfo(byte[] out, int[] len) {
        AppHostCard card = contactless;
        if (card == null) {
            return -1;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write('A');
        body.write(0);
        body.write(card.atqa, 0, 2);
        body.write(0);
        body.write(0);
        body.write(card.sak);
        body.write(0);
        body.write(0);
        body.write(0);
        body.write(card.id.length);
        body.write(card.id, 0, card.id.length);
        byte[] payload = body.toByteArray();
        byte[] answer = new byte[3 + payload.length];
        answer[0] = (byte) payload.length;
        System.arraycopy(payload, 0, answer, 3, payload.length);
        return put(answer, out, len);
    }

    @Override
    public int generateRandomNum(int len, byte[] out) {
        new java.security.SecureRandom().nextBytes(out);
        return len <= out.length ? 0 : -1;
    }

    // Card readers

    /** Chip card (reader 1): its ATR, returning 5. Magnetic stripe (reader 4): the three tracks. */
    @Override
    public int exchangeCommand(int slot, int reader, int timeout, byte[] buf, int[] len, String tag) {
        if (reader == 4) {
            if (!battery) {
                return -101;
            }
            if (tracks == null) {
                return 1;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] tk : tracks) {
                out.write(tk.length);
            }
            for (byte[] tk : tracks) {
                out.write(tk, 0, tk.length);
            }
            tracks = null;
            return put(out.toByteArray(), buf, len);
        }
        if (user == null || !open.contains(1)) {
            return 1;
        }
        put(user.id, buf, len);
        return 5;
    }

    /** SAM slots: 5 then the ATR. The contactless reader (512) polls as exchangeTaggedCommand. */
    @Override
    public int exchangeByteCommand(byte slot, int flags, int timeout, byte[] buf, int[] len, String tag) {
        if (flags == 512) {
            return exchangeTaggedCommand(slot, flags, timeout, buf, len, tag);
        }
        AppHostCard card = card(flags);
        if (card == null) {
            return 1;
        }
        byte[] answer = new byte[card.id.length + 1];
        answer[0] = 5;
        System.arraycopy(card.id, 0, answer, 1, card.id.length);
        return put(answer, buf, len);
    }

    /** Contactless polling: the type code of the card in the field. */
    @Override
    public int exchangeTaggedCommand(byte slot, int flags, int timeoutMs, byte[] buf, int[] len, String tag) {
        if (contactless == null || !open.contains(2)) {
            return -2;
        }
        contactless.authenticatedSector = -1;
        return put(new byte[]{(byte) contactless.type}, buf, len);
    }

    private byte[] block(int n) {
        AppHostCard card = contactless;
        if (card == null || card.blocks == null || n >= card.blocks.length || card.authenticatedSector != n / 4) {
            return null;
        }
        return card.blocks[n];
    }

    /** MIFARE authentication of the block's sector with key A (0x41). */
    @Override
    public int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid, byte[] out, int[] outLen) {
        AppHostCard card = contactless;
        if (card == null || card.keys == null || keyType != 0x41 || block / 4 >= card.keys.length
                || !Arrays.equals(card.keys[block / 4], Arrays.copyOf(key, keyLen))) {
            return 4;
        }
        card.authenticatedSector = block / 4;
        return 0;
    }

    /** MIFARE block read: a status byte, then the block. */
    @Override
    public int m1CardReadBlock(int n, byte[] out, int[] len) {
        byte[] block = block(n);
        if (block == null) {
            return 4;
        }
        out[0] = 0;
        System.arraycopy(block, 0, out, 1, block.length);
        len[0] = block.length + 1;
        return 0;
    }

    @Override
    public int m1CardWriteBlock(int n, int dataLen, byte[] data, byte[] out, int[] outLen) {
        byte[] block = block(n);
        if (block == null || dataLen != block.length) {
            return 4;
        }
        System.arraycopy(data, 0, block, 0, dataLen);
        return 0;
    }

    /** MIFARE value operation: increment (0x2B) or decrement (0x2D) the value block into dest. */
    @Override
    public int m1CardValueOperation(int op, int n, int value, int dest, byte[] out, int[] outLen) {
        byte[] src = block(n);
        byte[] dst = block(dest);
        if (src == null || dst == null) {
            return 4;
        }
        int v = (src[0] & 0xFF) | (src[1] & 0xFF) << 8 | (src[2] & 0xFF) << 16 | src[3] << 24;
        v = op == 0x2B ? v + value : v - value;
        byte[] result = src.clone();
        for (int i = 0; i < 4; i++) {
            result[i] = result[i + 8] = (byte) (v >> (8 * i));
            result[i + 4] = (byte) ~result[i];
        }
        System.arraycopy(result, 0, dst, 0, 16);
        return 0;
    }

    /** Ultralight read: a status byte, then the four pages from n. */
    @Override
    public int nfcTagReadBlock(int n, byte[] out, int[] len) {
        AppHostCard card = contactless;
        if (card == null || card.blocks == null || n >= card.blocks.length) {
            return 4;
        }
        out[0] = 0;
        len[0] = 1;
        for (int p = n; p < n + 4 && p < card.blocks.length; p++) {
            System.arraycopy(card.blocks[p], 0, out, len[0], 4);
            len[0] += 4;
        }
        return 0;
    }

    @Override
    public int nfcTagWriteBlock(int n, byte[] in) {
        AppHostCard card = contactless;
        if (card == null || card.blocks == null || n >= card.blocks.length || in.length != 4) {
            return 4;
        }
        card.blocks[n] = in.clone();
        return 0;
    }

    /** Ultralight password authentication: answers the PACK that follows the password in keys[0]. */
    @Override
    public int m0CardKeyAuth(byte[] pwd, int pwdLen, byte[] out, int[] outLen) {
        AppHostCard card = contactless;
        if (card == null || card.keys == null || !Arrays.equals(Arrays.copyOf(card.keys[0], 4), Arrays.copyOf(pwd, pwdLen))) {
            outLen[0] = 0;
            return 4;
        }
        return put(Arrays.copyOfRange(card.keys[0], 4, card.keys[0].length), out, outLen);
    }

    /** The card's originality signature, kept as its last key. */
    @Override
    public int getSignature(int mode, byte[] out, int[] len) {
        AppHostCard card = contactless;
        if (card == null || card.keys == null) {
            return 4;
        }
        return put(card.keys[card.keys.length - 1], out, len);
    }

    // Secure processor

    @Override
    public void setLabel(String packageName) {
    }

    @Override
    public int readRawData(byte[] data) {
        return -1;
    }

    /** Tamper flags in the low four bits of the second byte. */
    @Override
    public int readTamperStatus(byte[] out, int[] len) {
        out[0] = 0;
        out[1] = (byte) tamper;
        len[0] = 2;
        return 0;
    }

    @Override
    public int readVersion(byte[] out, int[] len) {
        return put(version.getBytes(), out, len);
    }

    @Override
    public int beep() {
        beeps.add(new int[0]);
        return 0;
    }

    @Override
    public int beep(int period, int reserved, int freq) {
        beeps.add(new int[]{freq, period});
        return 0;
    }

    @Override
    public int setLeds(int blue, int orange, int green, int red, int state) {
        int[] selected = {blue, orange, green, red};
        for (int i = 0; i < 4; i++) {
            if (selected[i] == 1) {
                leds[i] = state == 1;
            }
        }
        return 0;
    }

    /**
     * PIN entry with the key of that name (DES, 3DES or a DUKPT key's PIN variant for ISO 9564
     * formats 0, 1 and 3; AES for format 4), the block made by TerminalCrypto. The app is told the
     * digit of each keypad position and answers with the positions of its buttons (a mode byte,
     * then x1, y1, x2, y2 as little-endian shorts for the ten digits, clear, cancel and enter);
     * the touches queued in `touches` are then matched to those buttons.
     */
    @Override
    public int doPinEntry(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback cb) {
        try {
            Object[] key = keys.key(keyName, true);
            if (key == null || (format == 4) != ((Integer) key[0] == 4)) {
                return 165;
            }
            byte[] prepare = {1, 1, 0, 0, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            byte[] layout = new byte[255];
            int[] layoutLen = new int[1];
            cb.onResult(0x0b02, prepare, layout, layoutLen);
            if (layoutLen[0] < 105) {
                return quit(cb, -10, null);
            }
            StringBuilder pin = new StringBuilder();
            while (true) {
                if (touches.isEmpty()) {
                    return quit(cb, -5, null);
                }
                int[] touch = touches.remove(0);
                int button = -1;
                for (int i = 0; i < 13; i++) {
                    int o = 1 + 8 * i;
                    if (touch[0] >= shortAt(layout, o) && touch[1] >= shortAt(layout, o + 2)
                            && touch[0] < shortAt(layout, o + 4) && touch[1] < shortAt(layout, o + 6)) {
                        button = i;
                    }
                }
                if (button == 11) {
                    return quit(cb, -4, null);
                } else if (button == 10) {
                    pin.setLength(0);
                } else if (button == 12 && pin.length() >= minLen) {
                    break;
                } else if (button >= 0 && button < 10 && pin.length() < maxLen) {
                    pin.append((char) prepare[4 + button]);
                } else {
                    continue;
                }
                cb.onResult(0x0b02, new byte[]{2, (byte) pin.length()}, new byte[1], new int[1]);
            }
            String digits = new String(pan, 0, panLen);
            java.util.Random random = new java.security.SecureRandom();
            return quit(cb, 0, format == 4 ? TerminalCrypto.pinBlock4(pin.toString(), digits, (byte[]) key[1], random)
                    : AppHostKeyService.cipher((Integer) key[0], (byte[]) key[1], true, null, TerminalCrypto.pinBlock(format, pin.toString(), digits, random)));
        } catch (Exception e) {
            return -1;
        }
    }

    private static int shortAt(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }

    /** Tells the app the entry ended: 0 with the PIN block, -4 cancelled, -5 timed out, -10 error. */
    private static int quit(IPinEntryCallback cb, int result, byte[] block) throws android.os.RemoteException {
        byte[] quit = new byte[4 + (block == null ? 0 : block.length)];
        quit[0] = 3;
        quit[1] = (byte) result;
        if (block != null) {
            quit[2] = 2;
            quit[3] = (byte) block.length;
            System.arraycopy(block, 0, quit, 4, block.length);
        }
        cb.onResult(0x0b02, quit, new byte[1], new int[1]);
        return result == 0 ? 0 : result == -5 ? 5 : 1;
    }

    /** Encrypts (operation 0) or decrypts data with the key of that name, ECB (1) or CBC (2). */
    @Override
    public int dataEnDecryptEx(int algorithm, int operation, String keyName, int mode, int ivLen, byte[] iv, int dataLen, byte[] data, int padding, byte[] out, int[] outLen) {
        try {
            Object[] key = keys.key(keyName, false);
            if (key == null) {
                return 165;
            }
            byte[] result = AppHostKeyService.cipher((Integer) key[0], (byte[]) key[1], operation == 0,
                    mode == 2 ? Arrays.copyOf(iv, ivLen) : null, Arrays.copyOf(data, dataLen));
            return put(result, out, outLen);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int dataEnDecryptForIpek(int algorithm, int operation, String keyName, int mode, int ivLen, byte[] iv, int dataLen, byte[] data, int padding, byte[] out, int[] outLen) {
        return dataEnDecryptEx(algorithm, operation, keyName, mode, ivLen, iv, dataLen, data, padding, out, outLen);
    }

    @Override
    public int doPinEntryWithCallback(int timeout, String keyName, int mode, int minLen, int maxLen, int format, byte[] pinData, int panLen, byte[] pan, IPinEntryCallback cb) {
        return doPinEntry(timeout, keyName, mode, minLen, maxLen, format, pinData, panLen, pan, cb);
    }

    @Override
    public String getDevicesVersion() {
        return devicesVersion;
    }

    /** Firmware transfer: 1 starts it, 2 carries a chunk, 3 ends it; each reply echoes the command and 0. */
    @Override
    public int sendUpdateBlock(int cmd, int total, int offset, int size, byte[] in, byte[] out, int[] outLen) {
        if (cmd == 1) {
            transfer.reset();
            transfer.write(in, 0, Math.min(size, total));
        } else if (cmd == 2) {
            transfer.write(in, 0, size);
        } else {
            firmware = transfer.toByteArray();
        }
        out[0] = (byte) cmd;
        out[1] = (byte) (cmd == 3 && firmware.length != total ? 1 : 0);
        outLen[0] = 2;
        return 0;
    }

    @Override
    public String getSecureInfo() {
        return info;
    }

    // Printer

    @Override
    public int printerInit() {
        return 0;
    }

    @Override
    public int printerPaperStatus() {
        return paper ? 0 : 138;
    }

    @Override
    public int printerFinish() {
        return 0;
    }

    @Override
    public int printerSetGray(int level) {
        grayLevel = level;
        return 0;
    }

    @Override
    public int printerFeed(int cmd, int lines) {
        return paper ? 0 : 138;
    }

    @Override
    public int printerBarcode(String data, int type, int size, int align, int height) {
        return print(BarcodeType.values()[type] + ":" + data, height);
    }

    /** A picture that, with its offset, is wider than the 384-dot head is refused with 1. */
    @Override
    public int printerBitmap(Bitmap bitmap, int width, int height, int align, int offset) {
        if (offset + width > 384) {
            return 1;
        }
        return print(bitmap, height);
    }

    @Override
    public int printerPdf417(String data, int width, int height, int whiteSpace) {
        return print("PDF_417:" + data, height);
    }

    private int print(Object what, int height) {
        if (!paper) {
            return 138;
        }
        printed.add(what);
        paperUsage += height;
        return 0;
    }

    @Override
    public int printerStatus(int[] status) {
        status[0] = paper ? 0 : 138;
        return 0;
    }

    /** 1 reads the paper used (rows printed, big-endian); 0 resets it. */
    @Override
    public int printerInfo(int which, byte[] data) {
        if (which == 0) {
            paperUsage = 0;
        } else {
            for (int i = 0; i < 4; i++) {
                data[i] = (byte) (paperUsage >> (24 - 8 * i));
            }
        }
        return 0;
    }
}
