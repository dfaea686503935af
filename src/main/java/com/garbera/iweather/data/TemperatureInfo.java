/*
 * Holds one temperature point along with its neighbours: the current, previous and next
 * temperatures, the low and high values, and first, last and high flags. Unlike the other data
 * classes, it does not implement Serializable. All ints default to 0 and all flags to false.
 */
package com.garbera.iweather.data;

public class TemperatureInfo {
	private boolean first;
	private boolean last;
	private boolean high;
	
	/**
	 * nexttemp and pretemp are plain ints, and nothing here checks them against lowtemp or
	 * hightemp.
	 */
	private int nexttemp;
	private int pretemp;
	private int curtemp;
	
	private int lowtemp;
	private int hightemp;
	public boolean isFirst() {
		return first;
	}
	public boolean isHigh() {
		return high;
	}
	public boolean isLast() {
		return last;
	}
	
	public int getCurtemp() {
		return curtemp;
	}
	
	public int getHightemp() {
		return hightemp;
	}
	public int getLowtemp() {
		return lowtemp;
	}
	public int getNexttemp() {
		return nexttemp;
	}
	public int getPretemp() {
		return pretemp;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
	public void setHigh(boolean high) {
		this.high = high;
	}
	public void setLast(boolean last) {
		this.last = last;
	}
	
	public void setCurtemp(int curtemp) {
		this.curtemp = curtemp;
	}
	
	public void setHightemp(int hightemp) {
		this.hightemp = hightemp;
	}
	public void setLowtemp(int lowtemp) {
		this.lowtemp = lowtemp;
	}
	public void setNexttemp(int nexttemp) {
		this.nexttemp = nexttemp;
	}
	public void setPretemp(int pretemp) {
		this.pretemp = pretemp;
	}
	
	
}
