/*
 * Holds one column record with its id, name, type, order, width and recommend flag, mapped by
 * afinal's Table annotation to the SQLite table "column". It is Serializable, so a column can be
 * put into a Bundle whole. Several fields are public as well as having getters and setters, so
 * callers may touch them either way.
 */
package com.neusoft.gydv.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "column")
public class ColumnEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Local row id; the constructor leaves it at 0, and it is separate from the string columnId.
	 */
	private int id;
	private String columnId;
	private String columnName;
	private String columnType;
	public Integer orderId;
	//是否是静态栏目
	public Integer staticColumn;
	private int columnStyle;
	public int columnWidth;//栏目宽度
	public Integer recommend;//栏目是否需要页面上推荐区域
	public Integer getStaticColumn() {
		return staticColumn;
	}

	public void setStaticColumn(Integer staticColumn) {
		this.staticColumn = staticColumn;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
	
	public Integer getRecommend() {
		return recommend;
	}

	public void setRecommend(Integer recommend) {
		this.recommend = recommend;
	}

	/**
	 * Sets only id, name, type, order and recommend; the int arguments are boxed into the Integer
	 * fields, and columnStyle, columnWidth and staticColumn keep their defaults (0 or null).
	 */
	public ColumnEntity(String columnId, String columnName, String columnType,
			int orderId,int recommend) {
		this.columnId = columnId;
		this.columnName = columnName;
		this.columnType = columnType;
		this.orderId = orderId;
		this.recommend = recommend;
	}
	
	/**
	 * Leaves every field at its default; MukeFragment uses it and then sets only the columnId.
	 */
	public ColumnEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public int getColumnStyle() {
		return columnStyle;
	}

	public void setColumnStyle(int columnStyle) {
		this.columnStyle = columnStyle;
	}
	
}
