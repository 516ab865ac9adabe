/*
 * Pairs a success flag with a message text.
 */
package com.zenreza.calculadorasimetria.domain;

public class StatusMsg {
	public boolean status;
	public String msg;
}
