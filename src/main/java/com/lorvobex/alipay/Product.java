package com.lorvobex.alipay;

import java.io.Serializable;

/**
 * A product that can be bought with Alipay: name, description, price and member price (yuan), product id.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	public String subject;
	public String body;
	public float price;
	public float vipPrice;
	public String id;

	public Product(String subject, String body, float price, float vipPrice, String id) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.vipPrice = vipPrice;
		this.id = id;
	}
}
