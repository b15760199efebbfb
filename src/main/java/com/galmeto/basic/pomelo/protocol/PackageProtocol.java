package com.galmeto.basic.pomelo.protocol;

/**
 * Pomelo package layer: one type byte, a 3-byte big-endian body length, then the body.
 */
public class PackageProtocol {

    public static final int HEADER_LENGTH = 4;

    public static final int TYPE_HANDSHAKE = 1;
    public static final int TYPE_HANDSHAKE_ACK = 2;
    public static final int TYPE_HEARTBEAT = 3;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_KICK = 5;

    public static byte[] encode(int type, byte[] body) {
        int length = body == null ? 0 : body.length;
        byte[] buffer = new byte[HEADER_LENGTH + length];
        buffer[0] = (byte) (type & 0xff);
        buffer[1] = (byte) ((length >> 16) & 0xff);
        buffer[2] = (byte) ((length >> 8) & 0xff);
        buffer[3] = (byte) (length & 0xff);
        if (length > 0) {
            System.arraycopy(body, 0, buffer, HEADER_LENGTH, length);
        }
        return buffer;
    }

    /**
     * Reads the header of the first package in bytes; a body shorter than the header says is
     * cut to what is there.
     */
    public static Packet decode(byte[] bytes) {
        int type = bytes[0] & 0xff;
        int length = ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        int available = Math.min(length, bytes.length - HEADER_LENGTH);
        byte[] body = new byte[Math.max(available, 0)];
        System.arraycopy(bytes, HEADER_LENGTH, body, 0, body.length);
        return new Packet(type, length, body);
    }

    public static class Packet {
        private final int type;
        private final int length;
        private final byte[] body;

        public Packet(int type, int length, byte[] body) {
            this.type = type;
            this.length = length;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public int getLength() {
            return length;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
