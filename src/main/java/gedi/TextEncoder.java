package gedi;

final class TextEncoder extends TextEncoderBase {
    TextEncoder() {
    }

    @Override
    public int getEncodingType() {
        return 2;
    }

    @Override
    int encodeChar(char b, StringBuilder sb) {
        if (b == ' ') {
            sb.append('\u0003');
            return 1;
        } else if (b >= '0' && b <= '9') {
            sb.append((char)(b - 48 + 4));
            return 1;
        } else if (b >= 'a' && b <= 'z') {
            sb.append((char)(b - 97 + 14));
            return 1;
        } else if (b < ' ') {
            sb.append('\u0000');
            sb.append(b);
            return 2;
        } else if (b <= '/') {
            sb.append('\u0001');
            sb.append((char)(b - 33));
            return 2;
        } else if (b <= '@') {
            sb.append('\u0001');
            sb.append((char)(b - 58 + 15));
            return 2;
        } else if (b >= '[' && b <= '_') {
            sb.append('\u0001');
            sb.append((char)(b - 91 + 22));
            return 2;
        } else if (b == '`') {
            sb.append('\u0002');
            sb.append((char)(b - 96));
            return 2;
        } else if (b <= 'Z') {
            sb.append('\u0002');
            sb.append((char)(b - 65 + 1));
            return 2;
        } else if (b <= '\u007f') {
            sb.append('\u0002');
            sb.append((char)(b - 123 + 27));
            return 2;
        } else {
            sb.append('\u0001');
            sb.append('\u001e');
            return 2 + this.encodeChar((char)(b - 128), sb);
        }
    }
}
