package com.galmeto.basic.pomelo.protobuf;

import com.galmeto.basic.pomelo.exception.PomeloException;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes pomelo protobuf bodies into JSON text, by route, with the protos the server sent in
 * its handshake reply. The protos are in pomelo's parsed form: for each route (and each nested
 * type under "__messages"), every field name maps to {"option", "type", "tag"}, and "__tags"
 * maps each tag to its field name.
 */
public class ProtoBuf {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int WIRE_VARINT = 0;
    private static final int WIRE_64BIT = 1;
    private static final int WIRE_LENGTH = 2;
    private static final int WIRE_32BIT = 5;

    private static ProtoBuf instance;

    private JSONObject decodeProtos;

    private ProtoBuf() {
    }

    public static synchronized ProtoBuf getInstance() {
        if (instance == null) {
            instance = new ProtoBuf();
        }
        return instance;
    }

    public void setDecodeProtos(JSONObject protos) {
        this.decodeProtos = protos;
    }

    public String decode(String route, byte[] body) throws PomeloException, JSONException {
        if (decodeProtos == null || !decodeProtos.has(route)) {
            throw new PomeloException("no proto for route " + route);
        }
        Reader reader = new Reader(body);
        return decodeMessage(decodeProtos.getJSONObject(route), reader, body.length).toString();
    }

    private JSONObject decodeMessage(JSONObject protos, Reader reader, int end) throws PomeloException, JSONException {
        JSONObject msg = new JSONObject();
        JSONObject tags = protos.optJSONObject("__tags");
        while (reader.offset < end) {
            int key = (int) reader.readVarint();
            int tag = key >>> 3;
            int wireType = key & 0x7;
            String name = tags == null ? null : tags.optString(String.valueOf(tag), null);
            JSONObject field = name == null ? null : protos.optJSONObject(name);
            if (field == null) {
                reader.skip(wireType);
                continue;
            }
            String type = field.getString("type");
            if ("repeated".equals(field.optString("option"))) {
                JSONArray array = msg.optJSONArray(name);
                if (array == null) {
                    array = new JSONArray();
                    msg.put(name, array);
                }
                if (isSimpleType(type) && wireType == WIRE_LENGTH) {
                    // packed repeated field: a length, then the values back to back
                    int length = (int) reader.readVarint();
                    int stop = reader.offset + length;
                    while (reader.offset < stop) {
                        array.put(decodeProp(type, protos, reader));
                    }
                } else {
                    array.put(decodeProp(type, protos, reader));
                }
            } else {
                msg.put(name, decodeProp(type, protos, reader));
            }
        }
        return msg;
    }

    private Object decodeProp(String type, JSONObject protos, Reader reader) throws PomeloException, JSONException {
        switch (type) {
            case "uInt32":
            case "uInt64":
                return reader.readVarint();
            case "int32":
            case "sInt32":
            case "int64":
            case "sInt64": {
                long n = reader.readVarint();
                return (n >>> 1) ^ -(n & 1);
            }
            case "float":
                return (double) Float.intBitsToFloat((int) reader.readFixed(4));
            case "double":
                return Double.longBitsToDouble(reader.readFixed(8));
            case "string": {
                int length = (int) reader.readVarint();
                return new String(reader.readBytes(length), UTF8);
            }
            case "bool":
                return reader.readVarint() != 0;
            default: {
                JSONObject message = findMessage(type, protos);
                if (message == null) {
                    throw new PomeloException("unknown proto type " + type);
                }
                int length = (int) reader.readVarint();
                return decodeMessage(message, reader, reader.offset + length);
            }
        }
    }

    private JSONObject findMessage(String type, JSONObject protos) {
        JSONObject messages = protos.optJSONObject("__messages");
        if (messages != null && messages.has(type)) {
            return messages.optJSONObject(type);
        }
        return decodeProtos.optJSONObject("message " + type);
    }

    private static boolean isSimpleType(String type) {
        return "uInt32".equals(type) || "sInt32".equals(type) || "int32".equals(type)
                || "uInt64".equals(type) || "sInt64".equals(type) || "int64".equals(type)
                || "float".equals(type) || "double".equals(type) || "bool".equals(type);
    }

    private static class Reader {
        private final byte[] buffer;
        private int offset;

        Reader(byte[] buffer) {
            this.buffer = buffer;
        }

        long readVarint() throws PomeloException {
            long result = 0;
            int shift = 0;
            int b;
            do {
                if (offset >= buffer.length) {
                    throw new PomeloException("truncated varint");
                }
                b = buffer[offset++] & 0xff;
                result |= (long) (b & 0x7f) << shift;
                shift += 7;
            } while (b >= 0x80);
            return result;
        }

        /** Little-endian fixed-width value of the given byte count. */
        long readFixed(int count) throws PomeloException {
            byte[] bytes = readBytes(count);
            long result = 0;
            for (int i = count - 1; i >= 0; i--) {
                result = (result << 8) | (bytes[i] & 0xff);
            }
            return result;
        }

        byte[] readBytes(int length) throws PomeloException {
            if (offset + length > buffer.length) {
                throw new PomeloException("truncated field");
            }
            byte[] bytes = new byte[length];
            System.arraycopy(buffer, offset, bytes, 0, length);
            offset += length;
            return bytes;
        }

        void skip(int wireType) throws PomeloException {
            switch (wireType) {
                case WIRE_VARINT:
                    readVarint();
                    break;
                case WIRE_64BIT:
                    readBytes(8);
                    break;
                case WIRE_LENGTH:
                    readBytes((int) readVarint());
                    break;
                case WIRE_32BIT:
                    readBytes(4);
                    break;
                default:
                    throw new PomeloException("unknown wire type " + wireType);
            }
        }
    }
}
