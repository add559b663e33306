/*
 * One MMS body part: its bytes, an optional Content-ID and a media type, which the encoder reads
 * directly.
 */
package co.elnera.nokia;

// MMS 메시지의 한 파트 (내용, Content-ID, 타입)
public class MMContent {

	byte[] content = new byte[0];
	String contentId;
	String type;

	/**
	 * Copies length bytes starting at offset, so later changes to buf don't reach the part.
	 */
	public void setContent(byte[] buf, int offset, int length) {
		content = new byte[length];
		System.arraycopy(buf, offset, content, 0, length);
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
