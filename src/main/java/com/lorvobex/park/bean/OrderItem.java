/*
 * Order line whose toString gives "resType,resId,name,price,quality", leaving out desc.
 */
package com.lorvobex.park.bean;

public class OrderItem {
	public int resType;
	public String resId;
	public String name;
	public String desc;
	public int price;
	public int quality = 1;
	
	@Override
	public String toString() {
		// Commas in name become backquotes, so the output always has five fields.
		return new StringBuilder()
		.append(resType).append(",")
		.append(resId).append(",")
		.append(name.replace(',', '`')).append(",")
		.append(price).append(",")
		.append(quality)
		.toString();
	}
}
