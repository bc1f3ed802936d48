/*
 * Holds one network message (id, type, sender, receiver, title, byte content, send time, reply
 * flag and string attributes) and converts it to and from a binary frame. getBytes writes a length
 * prefix followed by tagged fields, and each field starts with a one-byte MessageFlag value. parse
 * reads that prefix as four bytes and then walks the tags. It checks every read against the array
 * bounds with isInRange and returns a Message only when the consumed bytes exactly match the
 * prefix. Content can be set or read as raw bytes, as text in a charset, or as an object
 * serialized to UTF-8 JSON through Json.
 */
package com.calrefen.net;

import com.calrefen.javascript.Json;
import com.calrefen.log.Logger;
import com.calrefen.utils.ByteUtils;
import com.calrefen.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Message {
    /**
     * Tags that precede each field in the frame. getBytes writes getValue() as a single byte and
     * parse compares the tag byte with it, so the values must fit in a byte and must agree on both
     * sides.
     */
    private enum MessageFlag {
        MessageId(1),
        Type(2),
        Sender(3),
        Receiver(4),
        Title(5),
        Content(6),
        SendTime(7),
        RequiredReply(8),
        Attribute(9);

        private final int value;

        MessageFlag(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * getType reports TYPE_DEFAULT when no type is set, and Network matches a service's config
     * type against TYPE_NOTIFICATION.
     */
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_CLIENT = "client";
    public static final String TYPE_WHO_ONLINE = "online_clients";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_LOCATION = "location";


    private String messageId;
    public String getMessageId() { return messageId; }
    public void setMessageId(String value) { messageId = value; }

    private String type;
    /**
     * Never returns null or empty: an unset type reads as TYPE_DEFAULT, so getBytes always emits a
     * Type field.
     */
    public String getType() {
        if (StringUtils.isNullOrEmpty(this.type)) {
            return TYPE_DEFAULT;
        }
        return type;
    }
    public void setType(String value) { type = value; }

    private String sender;
    public String getSender() { return sender; }
    public void setSender(String value) { sender = value; }

    private String receiver;
    public String getReceiver() { return receiver; }
    public void setReceiver(String value) { receiver = value; }

    private String title;
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; }

    private byte[] content;
    public byte[] getContent() { return content; }
    /**
     * Decodes the raw content with the given charset; null or zero-length content gives null
     * rather than an empty string.
     */
    public String getContent(String charset) throws UnsupportedEncodingException {
        byte[] data = getContent();
        if (data == null || data.length <= 0) {
            return null;
        }
        return new String(data, charset);
    }
    @SuppressWarnings("unchecked")
    public <T> T getContent(Class<T> clz) {
        try {
            String json = getContent("utf-8");
            return (T)Json.fromJson(json, clz);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    @SuppressWarnings("unchecked")
    public <T> T getContent(T object) {
        try {
            String json = getContent("utf-8");
            return (T)Json.fromJson(json, object);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    public void setContent(byte[] value) { content = value; }
    /**
     * Serializes a non-null object to JSON with unicode escaping turned off and stores it as UTF-8
     * bytes; a null argument leaves the current content untouched. A lone String argument also
     * resolves to this overload rather than setContent(String, String), so it goes through JSON
     * serialization.
     */
    public void setContent(Object content) {
        if (content != null) {
            Json json = new Json();
            json.setUnicodeEncode(false);
            String data = json.serialize(content);
            try {
                setContent(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Null or empty text leaves the existing content unchanged instead of clearing it.
     */
    public void setContent(String value, String charset) throws UnsupportedEncodingException {
        if (!StringUtils.isNullOrEmpty(value)) {
            content = value.getBytes(charset);
        }
    }

    private Date sendTime;
    /**
     * An unset send time reads as the current clock, so each getBytes call on such a message
     * stamps the time of serialization.
     */
    public Date getSendTime() {
        if (this.sendTime == null) {
            return new Date(System.currentTimeMillis());
        }
        return sendTime;
    }
    public void setSendTime(Date value) { sendTime = value; }

    private Map<String, String> attributes;
    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getAttribute(String key) {
        if (this.attributes == null) {
            return null;
        }
        if (this.attributes.containsKey(key)) {
            return this.attributes.get(key);
        }
        return null;
    }
    /**
     * The map is created on first use as a LinkedHashMap, so getBytes emits attributes in
     * insertion order; setting an existing key replaces its value.
     */
    public void setAttribute(String key, String value) {
        if (this.attributes == null) {
            this.attributes = new LinkedHashMap<String, String>();
        }
        this.attributes.put(key, value);
    }

    private boolean requiredReply = false;
    public boolean isRequiredReply() { return requiredReply; }
    public void setRequiredReply(boolean value) { requiredReply = value; }

    public Message() { }
    public Message(String type, byte[] content, boolean requiredReply) {
        this.type = type;
        this.content = content;
        this.requiredReply = requiredReply;
    }
    /**
     * Null or empty text leaves content null, because setContent(String, String) skips it.
     */
    public Message(String type, String content, boolean requiredReply) {
        this.type = type;
        try {
            setContent(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.requiredReply = requiredReply;
    }
    public Message(String type, Object content) {
        this.type = type;
        this.setContent(content);
    }
    /**
     * A call whose third argument is typed byte[] selects the sender/receiver constructor below,
     * since byte[] is more specific than Object.
     */
    public Message(String type, String receiver, Object content, boolean requiredReply) {
        this.type = type;
        this.receiver = receiver;
        this.setContent(content);
        this.requiredReply = requiredReply;
    }
    public Message(String sender, String receiver, byte[] content, boolean requiredReply) {
        this.sender = sender;
        this.receiver = receiver;
        this.content = content;
        this.requiredReply = requiredReply;
    }
    public Message(String sender, String receiver, String content, String charset, boolean requiredReply) throws UnsupportedEncodingException {
        this.sender = sender;
        this.receiver = receiver;
        if (!StringUtils.isNullOrEmpty(content)) {
            this.content = content.getBytes(charset);
        }
        this.requiredReply = requiredReply;
    }

    /**
     * Each string field is written as tag, length of its UTF-8 bytes, then the bytes, and is
     * skipped when null or empty. parse dispatches on each tag, so it does not depend on the order
     * used here.
     */
    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream messageStream = new ByteArrayOutputStream();

        if (!StringUtils.isNullOrEmpty(this.getMessageId())) {
            messageStream.write(MessageFlag.MessageId.getValue());
            byte[] data = this.getMessageId().getBytes("utf-8");
            byte[] flag = ByteUtils.getBytes(data.length);
            messageStream.write(flag);
            messageStream.write(data);
        }

        if (!StringUtils.isNullOrEmpty(this.getType())) {
            messageStream.write(MessageFlag.Type.getValue());
            byte[] data = this.getType().getBytes("utf-8");
            byte[] flag = ByteUtils.getBytes(data.length);
            messageStream.write(flag);
            messageStream.write(data);
        }

        if (!StringUtils.isNullOrEmpty(this.getSender())) {
            messageStream.write(MessageFlag.Sender.getValue());
            byte[] data = this.getSender().getBytes("utf-8");
            byte[] flag = ByteUtils.getBytes(data.length);
            messageStream.write(flag);
            messageStream.write(data);
        }

        if (!StringUtils.isNullOrEmpty(this.getReceiver())) {
            messageStream.write(MessageFlag.Receiver.getValue());
            byte[] data = this.getReceiver().getBytes("utf-8");
            byte[] flag = ByteUtils.getBytes(data.length);
            messageStream.write(flag);
            messageStream.write(data);
        }

        if (!StringUtils.isNullOrEmpty(this.getTitle())) {
            messageStream.write(MessageFlag.Title.getValue());
            byte[] data = this.getTitle().getBytes("utf-8");
            byte[] flag = ByteUtils.getBytes(data.length);
            messageStream.write(flag);
            messageStream.write(data);
        }

        // Content is already bytes, so it is written raw after its length.
        if (this.content != null && this.content.length > 0) {
            messageStream.write(MessageFlag.Content.getValue());
            byte[] flag = ByteUtils.getBytes(this.content.length);
            messageStream.write(flag);
            messageStream.write(this.content);
        }

        // SendTime has no length field: it is the tag plus the bytes of the millisecond time,
        // which parse reads back as an 8-byte long.
        Date myDate = this.getSendTime();
        byte[] sendTime = ByteUtils.getBytes(myDate.getTime());
        messageStream.write(MessageFlag.SendTime.getValue());
        messageStream.write(sendTime);

        // RequiredReply is the tag plus a single 0 or 1 byte, also with no length field.
        messageStream.write(MessageFlag.RequiredReply.getValue());
        messageStream.write(this.isRequiredReply() ? 1 : 0);

        // Each attribute is written as tag, key length, value length, key bytes, then value bytes.
        // A null or empty value is written with length 0 and no bytes, so it parses back as null.
        if (this.attributes != null && this.attributes.size() > 0) {
            for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                byte[] keyBytes = key.getBytes("utf-8");
                byte[] valueBytes = null;
                if (!StringUtils.isNullOrEmpty(value)) {
                    valueBytes = value.getBytes("utf-8");
                }
                byte[] keyFlag = ByteUtils.getBytes(keyBytes.length);
                byte[] valueFlag = ByteUtils.getBytes(valueBytes == null ? 0 : valueBytes.length);

                messageStream.write(MessageFlag.Attribute.getValue());
                messageStream.write(keyFlag);
                messageStream.write(valueFlag);
                messageStream.write(keyBytes);
                if (valueBytes != null) {
                    messageStream.write(valueBytes);
                }
            }
        }

        // Prefixes the body with its own size, and the prefix is not counted in it. Example: a
        // 30-byte body yields the prefix for 30 followed by those 30 bytes.
        byte[] messageBytesLength = ByteUtils.getBytes(messageStream.size());
        byte[] messageBytes = ByteUtils.concat(messageBytesLength, messageStream.toByteArray());
        messageStream.close();

        return messageBytes;
    }

    public static Message parse(byte[] messageBytes) throws UnsupportedEncodingException {
        if (messageBytes == null || messageBytes.length < 4) {
            return null;
        }

        int offset = 0;
        int messageLen = ByteUtils.getInteger(messageBytes, offset);

        // A zero prefix is skipped one byte at a time, so leading zero bytes before a frame are
        // passed over. The condition keeps four readable bytes at the next offset.
        while (messageLen == 0 && messageBytes.length - 4 > offset) {
            offset += 1;
            messageLen = ByteUtils.getInteger(messageBytes, offset);
        }

        // Rejects a negative length or one claiming more bytes than follow the prefix. Example: a
        // 20-byte array read at offset 0 allows messageLen up to 16.
        if (messageLen < 0 || messageLen > (messageBytes.length - offset - 4)) {
            return null;
        }

        // read message content
        int startIndex = offset + 4;
        Message message = new Message();
        int totalLen = 0;
        // Each pass consumes one tagged field and adds its full size, tag included, to totalLen.
        while (startIndex < messageBytes.length && totalLen < messageLen) {
            byte type = messageBytes[startIndex];
            // Two bytes in all: the tag and a value byte, where only 1 means true.
            if (type == MessageFlag.RequiredReply.getValue()) {
                if (!isInRange(messageBytes, startIndex + 1, 1)) {
                    return null;
                }
                message.setRequiredReply(messageBytes[startIndex + 1] == 1);
                totalLen += 2;
                startIndex += 2;
                continue;
            }

            if (!isInRange(messageBytes, startIndex + 1, 4)) {
                return null;
            }
            // For most tags these four bytes are the value length. For SendTime they are only the
            // start of the timestamp, and for Attribute they are the key length.
            int valueLen = ByteUtils.getInteger(messageBytes, startIndex + 1);
            // SendTime needs 8 bytes after the tag. Attribute needs its value length plus the key
            // bytes, and the value bytes are checked once their length is read. Every other tag,
            // unknown ones included, needs valueLen bytes after its length.
            if (type == MessageFlag.SendTime.getValue()) {
                if (!isInRange(messageBytes, startIndex + 1, 8)) {
                    return null;
                }
            } else if (type == MessageFlag.Attribute.getValue()) {
                if (!isInRange(messageBytes, startIndex + 5, 4) || !isInRange(messageBytes, startIndex + 9, valueLen)) {
                    return null;
                }
            } else if (!isInRange(messageBytes, startIndex + 5, valueLen)) {
                return null;
            }
            // MessageId is tested by a separate if, so after it is set the else-chain matches
            // nothing and control reaches the common advance.
            if (type == MessageFlag.MessageId.getValue()) {
                message.setMessageId(new String(messageBytes, startIndex + 5, valueLen, "utf-8"));
            }
            if (type == MessageFlag.Type.getValue()) {
                message.setType(new String(messageBytes, startIndex + 5, valueLen, "utf-8"));
            } else if (type == MessageFlag.Sender.getValue()) {
                message.setSender(new String(messageBytes, startIndex + 5, valueLen, "utf-8"));
            } else if (type == MessageFlag.Receiver.getValue()) {
                message.setReceiver(new String(messageBytes, startIndex + 5, valueLen, "utf-8"));
            } else if (type == MessageFlag.Title.getValue()) {
                message.setTitle(new String(messageBytes, startIndex + 5, valueLen, "utf-8"));
            } else if (type == MessageFlag.Content.getValue()) {
                message.setContent(ByteUtils.slice(messageBytes, startIndex + 5, valueLen));
            } else if (type == MessageFlag.SendTime.getValue()) {
                // With valueLen set to 4, the common advance becomes 5 + 4 = 9 bytes: one tag byte
                // plus the 8-byte timestamp.
                valueLen = 4;
                message.setSendTime(new Date(ByteUtils.getLong(messageBytes, startIndex + 1)));
            } else if (type == MessageFlag.Attribute.getValue()) {
                // Attribute layout: key length at +1, value length at +5, key from +9 and value
                // right after it. Example: the 5-byte key Hello with a 6-byte value takes 9 + 5 +
                // 6 = 20 bytes.
                int dataLen = ByteUtils.getInteger(messageBytes, startIndex + 5);
                if (!isInRange(messageBytes, startIndex + 9 + valueLen, dataLen)) {
                    return null;
                }
                String key = new String(messageBytes, startIndex + 9, valueLen, "utf-8");
                String data = null;
                if (dataLen > 0) {
                    data = new String(messageBytes, startIndex + 9 + valueLen, dataLen, "utf-8");
                }
                message.setAttribute(key, data);
                startIndex += 9 + valueLen + dataLen;
                totalLen += 9 + valueLen + dataLen;
                continue;
            }

            // Tags not matched above are skipped by their length, so an unrecognized field does
            // not stop parsing.
            totalLen += 5 + valueLen;
            startIndex += 5 + valueLen;
        }

        // Only an exact match with the prefix succeeds; a field overshooting the declared length
        // gives null. Bytes after the declared length are never read.
        if (totalLen == messageLen) {
            return message;
        }

        return null;
    }

    private static boolean isInRange(byte[] bytes, int start, int length) {
        // Compares start against bytes.length - length instead of summing start + length, so a
        // large length cannot overflow int. Example: with a 10-byte array and start 6, length 4
        // passes and length 5 fails.
        return start >= 0 && length >= 0 && start <= bytes.length - length;
    }


    /**
     * Round-trips a message with content and two attributes through getBytes and parse, then logs
     * the decoded content.
     */
    public static void main(String[] args) {
        try {
            Message m = new Message("张三1", "李四2", "你好吗？你在哪里呀，abcd".getBytes("utf-8"), true);
            m.setAttribute("Hello", "你好");
            m.setAttribute("Word", "虽然 iPhone 6 以及 iPhone 6 Plus 要等到9月19日才会正式发售，不过真机已经开始出现在中国和越南。根据 Dan Tri 网站报告，iPhone 6 以及 iPhone 6 Plus 出现在越南的红河餐馆，一位美联社的记者确认了手机的真实性。");
            Message newMessage = Message.parse(m.getBytes());
            Logger.debug(new String(newMessage.getContent(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
