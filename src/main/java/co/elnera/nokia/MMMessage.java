/*
 * Holds the send-request header values and body parts. MMEncoder reads the package-private fields
 * directly, so outside the package the setters are the only way to fill them. Recipients and parts
 * start as empty lists and are appended in call order, which is also the order they are encoded.
 */
package co.elnera.nokia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// MMS 메시지 (M-Send.req 헤더 값과 파트)
public class MMMessage {

	/**
	 * Byte fields that are never set encode as 0, since the encoder writes each byte as stored.
	 */
	byte version;
	byte messageType;
	String transactionId;
	/**
	 * A null date or subject leaves that header out. A null from makes the encoder ask for the
	 * address to be inserted.
	 */
	Date date;
	String from;
	/**
	 * encodeMessage throws unless at least one recipient and a contentType are present.
	 */
	List<String> to = new ArrayList<String>();
	boolean deliveryReport;
	boolean readReply;
	byte senderVisibility;
	String subject;
	byte messageClass;
	byte priority;
	String contentType;
	List<MMContent> contents = new ArrayList<MMContent>();

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void addToAddress(String address) {
		to.add(address);
	}

	public void setDeliveryReport(boolean deliveryReport) {
		this.deliveryReport = deliveryReport;
	}

	public void setReadReply(boolean readReply) {
		this.readReply = readReply;
	}

	public void setSenderVisibility(byte senderVisibility) {
		this.senderVisibility = senderVisibility;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessageClass(byte messageClass) {
		this.messageClass = messageClass;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addContent(MMContent content) {
		contents.add(content);
	}
}
