package com.galmeto.basic.pomelo.protocol;

import java.nio.charset.Charset;

/**
 * Pomelo message layer inside a data package: a flag byte (message type in bits 1-3, bit 0 set
 * when the route is a 2-byte code), a base-128 message id for requests and responses, the route
 * (a code, or a 1-byte length and UTF-8 text; responses carry none), then the body.
 */
public class MessageProtocol {

    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    private static final int MSG_COMPRESS_ROUTE_MASK = 0x1;
    private static final int MSG_TYPE_MASK = 0x7;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encode(int id, int type, String route, byte[] body) {
        byte[] routeBytes = route == null ? new byte[0] : route.getBytes(UTF8);
        byte[] idBytes = hasId(type) ? encodeVarint(id) : new byte[0];
        int routeLength = hasRoute(type) ? 1 + routeBytes.length : 0;
        int bodyLength = body == null ? 0 : body.length;
        byte[] buffer = new byte[1 + idBytes.length + routeLength + bodyLength];
        int offset = 0;
        buffer[offset++] = (byte) ((type & MSG_TYPE_MASK) << 1);
        System.arraycopy(idBytes, 0, buffer, offset, idBytes.length);
        offset += idBytes.length;
        if (hasRoute(type)) {
            buffer[offset++] = (byte) (routeBytes.length & 0xff);
            System.arraycopy(routeBytes, 0, buffer, offset, routeBytes.length);
            offset += routeBytes.length;
        }
        if (bodyLength > 0) {
            System.arraycopy(body, 0, buffer, offset, bodyLength);
        }
        return buffer;
    }

    public static Message decode(byte[] buffer) {
        int offset = 0;
        int flag = buffer[offset++] & 0xff;
        boolean compressRoute = (flag & MSG_COMPRESS_ROUTE_MASK) != 0;
        int type = (flag >> 1) & MSG_TYPE_MASK;

        int id = 0;
        if (hasId(type)) {
            int shift = 0;
            int b;
            do {
                b = buffer[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while (b >= 0x80);
        }

        String route = null;
        int routeCode = 0;
        if (hasRoute(type)) {
            if (compressRoute) {
                routeCode = ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
                offset += 2;
            } else {
                int routeLength = buffer[offset++] & 0xff;
                route = routeLength > 0 ? new String(buffer, offset, routeLength, UTF8) : "";
                offset += routeLength;
            }
        }

        byte[] body = new byte[buffer.length - offset];
        System.arraycopy(buffer, offset, body, 0, body.length);
        return new Message(id, type, compressRoute, route, routeCode, body);
    }

    private static boolean hasId(int type) {
        return type == TYPE_REQUEST || type == TYPE_RESPONSE;
    }

    private static boolean hasRoute(int type) {
        return type == TYPE_REQUEST || type == TYPE_NOTIFY || type == TYPE_PUSH;
    }

    private static byte[] encodeVarint(int value) {
        byte[] tmp = new byte[5];
        int n = 0;
        do {
            int b = value & 0x7f;
            value >>>= 7;
            if (value != 0) {
                b |= 0x80;
            }
            tmp[n++] = (byte) b;
        } while (value != 0);
        byte[] out = new byte[n];
        System.arraycopy(tmp, 0, out, 0, n);
        return out;
    }

    public static class Message {
        private final int id;
        private final int type;
        private final boolean compressRoute;
        private final String route;
        private final int routeCode;
        private final byte[] body;

        public Message(int id, int type, boolean compressRoute, String route, int routeCode, byte[] body) {
            this.id = id;
            this.type = type;
            this.compressRoute = compressRoute;
            this.route = route;
            this.routeCode = routeCode;
            this.body = body;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public boolean isCompressRoute() {
            return compressRoute;
        }

        /** The route text; null for responses and for routes sent as a code. */
        public String getRoute() {
            return route;
        }

        public int getRouteCode() {
            return routeCode;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
