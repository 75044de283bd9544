/*
 * Android test case that only calls HttpData.queryProblemByKeyword with a fixed keyword and 1,
 * asserting nothing.
 */
package com.car.test;

import android.test.AndroidTestCase;

import com.car.model.HttpData;

public class MyTest extends AndroidTestCase{
	
	public void testHkeyword(){
		HttpData.queryProblemByKeyword("发动机", 1);
	}
	
}
