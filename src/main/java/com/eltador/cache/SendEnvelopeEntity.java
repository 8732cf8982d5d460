/*
 * Describes one envelope file waiting to be sent, and doubles as the comparator for
 * SendEnvelopeManager's priority queue, which is built with a fresh instance. Lower priority
 * values come out of the queue first.
 */
package com.eltador.cache;

import java.util.Comparator;

public class SendEnvelopeEntity implements Comparator<SendEnvelopeEntity> {
	private String envelopeId;
	private String filePath;
	private SendEnvelopeListener listener;
	private int priority;

	public void setListener(SendEnvelopeListener listener) {
		this.listener = listener;
	}
	
	public void setEnvelopeId(String envelopeId) {
		this.envelopeId = envelopeId;
	}
	
	public String getEnvelopeId() {
		return envelopeId;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public int getPriority() {
		return priority;
	}
	
	@Override
	public int compare(SendEnvelopeEntity lhs, SendEnvelopeEntity rhs) {
		return comparePriority(lhs, rhs);
	}

	/**
	 * Subtraction gives ascending order. priority is private with no setter here, so it stays 0
	 * and every pair compares equal.
	 */
	public int comparePriority(SendEnvelopeEntity lhs, SendEnvelopeEntity rhs) {
		return lhs.getPriority() - rhs.getPriority();
	}

	public SendEnvelopeListener getListener() {
		return listener;
	}
}
