/*
 * Serializes an MMMessage into the binary send-request form. The header fields come first, each a
 * field code followed by its value, then the Content-Type and a multipart body. setMessage must be
 * called before encodeMessage, and getMessage returns null until an encodeMessage call succeeds.
 * The static helpers write the value encodings (null-terminated text, short and long integers,
 * value lengths and uintvars) for both headers and parts.
 */
package co.elnera.nokia;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

// MMS 인코더: MMMessage 를 M-Send.req PDU (OMA/WAP-209 MMS Encapsulation) 로 만든다
public class MMEncoder {

	// 헤더 필드 코드
	private static final int CONTENT_TYPE = 0x84, DATE = 0x85, DELIVERY_REPORT = 0x86,
			FROM = 0x89, MESSAGE_CLASS = 0x8A, MESSAGE_TYPE = 0x8C, MMS_VERSION = 0x8D, PRIORITY = 0x8F,
			READ_REPLY = 0x90, SENDER_VISIBILITY = 0x94, SUBJECT = 0x96, TO = 0x97, TRANSACTION_ID = 0x98;
	private static final int YES = 0x80, NO = 0x81, ADDRESS_PRESENT = 0x80, INSERT_ADDRESS = 0x81;
	private static final int CONTENT_ID = 0xC0; // 파트 헤더 Content-ID
	private static final int CHARSET = 0x81; // Content-Type 의 charset 파라미터
	private static final int UTF_8 = 106;

	private MMMessage message;
	private byte[] pdu;

	public void setMessage(MMMessage message) {
		this.message = message;
	}

	public byte[] getMessage() {
		return pdu;
	}

	public void encodeMessage() throws Exception {
		// Both checks throw before any output is built, so a failed call leaves pdu unchanged.
		if (message == null || message.to.isEmpty()) {
			throw new Exception("MMS 수신자가 없습니다.");
		}
		if (message.contentType == null) {
			throw new Exception("MMS Content-Type 이 없습니다.");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(MESSAGE_TYPE);
		out.write(message.messageType);
		out.write(TRANSACTION_ID);
		// A missing transaction ID is written as the text "0".
		writeText(out, message.transactionId != null ? message.transactionId : "0");
		out.write(MMS_VERSION);
		out.write(message.version);
		if (message.date != null) {
			out.write(DATE);
			// The date is sent in whole seconds since the epoch, as a Long-integer.
			writeLong(out, message.date.getTime() / 1000);
		}
		out.write(FROM);
		if (message.from != null) {
			byte[] address = textBytes(message.from);
			// The value length counts the address text plus the one ADDRESS_PRESENT token. With no
			// from address, length 1 and INSERT_ADDRESS ask the receiver to fill the address in.
			writeValueLength(out, address.length + 1);
			out.write(ADDRESS_PRESENT);
			out.write(address);
		} else {
			out.write(1);
			out.write(INSERT_ADDRESS);
		}
		for (String to : message.to) {
			out.write(TO);
			writeEncodedString(out, to);
		}
		if (message.subject != null) {
			out.write(SUBJECT);
			writeEncodedString(out, message.subject);
		}
		out.write(MESSAGE_CLASS);
		out.write(message.messageClass);
		out.write(PRIORITY);
		out.write(message.priority);
		out.write(SENDER_VISIBILITY);
		out.write(message.senderVisibility);
		out.write(DELIVERY_REPORT);
		out.write(message.deliveryReport ? YES : NO);
		out.write(READ_REPLY);
		out.write(message.readReply ? YES : NO);
		out.write(CONTENT_TYPE);
		// The message Content-Type is written last among the headers because the multipart body
		// follows it directly.
		writeContentType(out, message.contentType);

		// 멀티파트 본문: 파트 수, 그리고 파트마다 헤더 길이, 데이터 길이, Content-Type, 헤더, 데이터
		writeUintvar(out, message.contents.size());
		for (MMContent part : message.contents) {
			// Each part's headers go to their own buffer first, because their byte length must be
			// written before them. With no parts, the body is just a count of 0.
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			writeContentType(headers, part.type != null ? part.type : "application/octet-stream");
			if (part.contentId != null) {
				headers.write(CONTENT_ID);
				headers.write('"');
				// Content-ID is written as a quoted string: a quote byte, then null-terminated
				// text.
				writeText(headers, part.contentId);
			}
			writeUintvar(out, headers.size());
			writeUintvar(out, part.content.length);
			headers.writeTo(out);
			out.write(part.content);
		}
		pdu = out.toByteArray();
	}

	// Content-type-value: 미디어 타입(텍스트)과 파라미터. 예) text/plain; charset="euc-kr"
	private void writeContentType(ByteArrayOutputStream out, String type) throws Exception {
		// Example: text/plain; charset="euc-kr" becomes "text/plain" and a 0 byte (11 bytes), then
		// 0x81 and 0xA6 for charset 38. That gives a 13-byte value preceded by the length 13.
		// Parameters without '=' are dropped, and other names are written as name text followed by
		// value text.
		String[] fields = type.split(";");
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		writeText(value, fields[0].trim());
		for (int i = 1; i < fields.length; i++) {
			int eq = fields[i].indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = fields[i].substring(0, eq).trim();
			String param = fields[i].substring(eq + 1).trim().replace("\"", "");
			if (name.equalsIgnoreCase("charset")) {
				value.write(CHARSET);
				writeInteger(value, charsetNumber(param));
			} else {
				writeText(value, name);
				writeText(value, param);
			}
		}
		writeValueLength(out, value.size());
		value.writeTo(out);
	}

	// IANA MIBenum
	private static int charsetNumber(String charset) throws UnsupportedEncodingException {
		// Names are matched case-insensitively, and any other charset makes encodeMessage throw.
		String name = charset.toLowerCase();
		if (name.equals("euc-kr")) {
			return 38;
		} else if (name.equals("utf-8")) {
			return UTF_8;
		} else if (name.equals("us-ascii")) {
			return 3;
		} else if (name.equals("iso-8859-1")) {
			return 4;
		}
		throw new UnsupportedEncodingException(charset);
	}

	// Encoded-string-value: ASCII 는 Text-string, 그 밖에는 UTF-8 charset 을 붙인다
	private void writeEncodedString(ByteArrayOutputStream out, String text) throws Exception {
		// Example: "가" is not ASCII, so it is written as length 5 (3 UTF-8 bytes plus the charset
		// byte and the terminator), then 0xEA for UTF-8, the 3 bytes, and 0.
		if (StandardCharsets.US_ASCII.newEncoder().canEncode(text)) {
			writeText(out, text);
		} else {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			writeValueLength(out, bytes.length + 2);
			out.write(0x80 | UTF_8);
			out.write(bytes);
			out.write(0);
		}
	}

	private static byte[] textBytes(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeText(out, text);
		return out.toByteArray();
	}

	// Text-string: 0x80 이상으로 시작하면 0x7F 로 인용하고 0 으로 끝낸다
	private static void writeText(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The 0x7F quote keeps text whose first byte is 0x80 or above from being read as a token,
		// so Hangul text gets it. "abc" is written as 61 62 63 00.
		if (bytes.length > 0 && (bytes[0] & 0xFF) >= 0x80) {
			out.write(0x7F);
		}
		out.write(bytes, 0, bytes.length);
		out.write(0);
	}

	// Short-integer (0..127) 또는 Long-integer
	private static void writeInteger(ByteArrayOutputStream out, long value) {
		// Values below 128 fit in one byte with the top bit set, e.g. 38 becomes 0xA6. Larger
		// values use the length-prefixed form.
		if (value < 0x80) {
			out.write((int) (0x80 | value));
		} else {
			writeLong(out, value);
		}
	}

	private static void writeLong(ByteArrayOutputStream out, long value) {
		int length = 0;
		// Counts significant bytes, e.g. 0x1234 gives 02 12 34. Zero still takes one byte and is
		// written 01 00. The unsigned shift makes the loop end for negative values too.
		for (long v = value; v != 0; v >>>= 8) {
			length++;
		}
		length = Math.max(length, 1);
		out.write(length);
		for (int i = length - 1; i >= 0; i--) {
			out.write((int) (value >>> (8 * i)) & 0xFF);
		}
	}

	private static void writeValueLength(ByteArrayOutputStream out, int length) {
		// Lengths up to 30 take one byte. From 31 on, the byte 31 is followed by a uintvar, e.g.
		// 40 becomes 1F 28.
		if (length < 31) {
			out.write(length);
		} else {
			out.write(31);
			writeUintvar(out, length);
		}
	}

	private static void writeUintvar(ByteArrayOutputStream out, long value) {
		// Seven bits per byte, high groups first, with the top bit set on all bytes but the last.
		// For example, 300 becomes 82 2C and 0 becomes a single 00.
		int groups = 1;
		for (long v = value >>> 7; v != 0; v >>>= 7) {
			groups++;
		}
		for (int i = groups - 1; i > 0; i--) {
			out.write((int) ((value >>> (7 * i)) & 0x7F) | 0x80);
		}
		out.write((int) (value & 0x7F));
	}
}
