/*
 * Callback interface notified when a calculation starts and again when it finishes.
 */
package com.df.mobilebattery.core.calculation;

public interface CalculationListener {
	public void onStarted();
	
	public void onFinished();
}
