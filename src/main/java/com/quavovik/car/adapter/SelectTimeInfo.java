/*
 * Holds a time slot value and its status as two package-private ints.
 */
package com.quavovik.car.adapter;

public class SelectTimeInfo {
	 int time  ;  //时间段 
	 int statue ;
}
